/*
 * Records one dashboard import attempt as a UUID-keyed entity holding its outcome and creation
 * time.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdNullableBooleanProp
import kotlinx.dnq.xdNullableLongProp

class XdDashboardImport(entity: Entity) : XdUUIDObject(entity) {

    companion object : XdUUIDObjectNaturalEntityType<XdDashboardImport>("JPDashboardImport") {
        fun new(isSuccess: Boolean) = new {
            initUUID()
            // The timestamp is wall-clock milliseconds since the epoch, taken when the record is
            // created.
            timestamp = System.currentTimeMillis()
            this.isSuccess = isSuccess
        }
    }

    var isSuccess by xdNullableBooleanProp()
    var timestamp by xdNullableLongProp()
}
