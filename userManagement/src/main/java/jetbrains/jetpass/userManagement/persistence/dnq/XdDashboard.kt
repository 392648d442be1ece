/*
 * Persists a dashboard as a UUID-keyed entity with a required name and JSON body, one owning user,
 * and child per-user entries and permissions.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.link.OnDeletePolicy

class XdDashboard(entity: Entity) : XdUUIDObject(entity) {

    companion object : XdUUIDObjectNaturalEntityType<XdDashboard>("JPDashboard") {
        /**
         * A null name or data leaves that required property unset rather than writing null.
         */
        fun new(name: String?, owner: XdBaseUser, data: String?) = new {
            initUUID()
            if (name != null) this.name = name
            this.owner = owner
            if (data != null) this.json = data
        }
    }

    var name by xdRequiredStringProp()
    /**
     * Deleting the owning user cascades to this dashboard, while deleting the dashboard only
     * clears the link.
     */
    var owner by xdLink1(XdBaseUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CASCADE)
    var json by xdRequiredStringProp()

    val userDashboards by xdChildren0_N(XdUserDashboard::reference)
    val permissions by xdChildren0_N(XdDashboardPermission::reference)
}
