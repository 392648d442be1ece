/*
 * Persists one permission string granted to an authority holder on a dashboard, created through
 * the companion factory, which assigns a UUID first. The record is removed when either its
 * dashboard or its principal is deleted.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlin.reflect.KMutableProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

class XdDashboardPermission(entity: Entity) : XdUUIDObject(entity) {

    companion object : XdUUIDObjectNaturalEntityType<XdDashboardPermission>("JPDashboardPermission") {
        val EDIT: String = "EDIT"

        /**
         * The composite index makes each dashboard and principal pair unique across permission
         * records.
         */
        override val compositeIndices: List<List<KMutableProperty1<XdDashboardPermission, out XdUUIDObject>>> = listOf(
            listOf(XdDashboardPermission::reference, XdDashboardPermission::principal)
        )

        fun new(dashboard: XdDashboard?, principal: XdAuthorityHolder?, permission: String?): XdDashboardPermission {
            return new {
                initUUID()
                // A null dashboard or principal leaves that link unset, while the permission is
                // assigned even when it is null.
                if (dashboard != null) this.reference = dashboard
                if (principal != null) this.principal = principal
                this.permission = permission
            }
        }
    }

    var reference: XdDashboard by xdParent(XdDashboard::permissions)

    var principal by xdLink1(XdAuthorityHolder, onTargetDelete = OnDeletePolicy.CASCADE)
    var permission by xdStringProp()
}
