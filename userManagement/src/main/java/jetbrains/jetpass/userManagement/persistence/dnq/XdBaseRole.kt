/*
 * Stores a role entity whose global flag and key are derived in beforeFlush: global is recomputed
 * from its permissions, and a new role without a key gets one from its name through keyFromName.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import java.util.Locale

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.any
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.none
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.util.isDefined

abstract class XdBaseRole(entity: Entity): XdUUIDObject(entity) {

    companion object: XdUUIDObjectNaturalEntityType<XdBaseRole>("JPBaseRole") {
        // Derives a key from the name; when unique, appends "-N" until no role has that key
        fun keyFromName(name: String, unique: Boolean): String {
            val keyBase = name.replace(' ', '-').toLowerCase(Locale.getDefault())
            var attempt = 0
            var key: String
            do {
                // For example, the name "Big Admin" gives "big-admin"; if an XdRole already holds
                // that key, the next pass tries "big-admin-1".
                key = keyBase + if (attempt > 0) "-$attempt" else ""
                attempt++
                if (!unique) {
                    return key
                }
            } while (XdRole.query(XdRole::key eq key).any())
            return key
        }
    }

    var key by xdRequiredStringProp()
    var name by xdRequiredStringProp(trimmed = true)
    var description by xdStringProp()
    /**
     * Deleting a linked permission removes it from this set instead of blocking the delete.
     */
    val permissions by xdLink0_N(XdPermission, onDeletePolicy = OnDeletePolicy.CLEAR)
    var global by xdBooleanProp()

    override fun beforeFlush() {
        super.beforeFlush()
        // A role is global only when all of its permissions are global
        if (isNew || hasChanges(XdBaseRole::permissions)) {
            // Permissions whose global is false or unset match ne true; a role with no permissions
            // at all passes none() and becomes global.
            global = permissions.query(XdPermission::global ne true).none()
        }

        if (isNew && !isDefined(XdBaseRole::key)) {
            key = keyFromName(name, this is XdRole)
        }
    }
}
