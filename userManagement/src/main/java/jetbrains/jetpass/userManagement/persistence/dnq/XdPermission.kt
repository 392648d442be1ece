/*
 * A permission with a required, trimmed key and name and a flag marking it global.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp

class XdPermission(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdPermission>("JPPermission")

    var key by xdRequiredStringProp(trimmed = true)
    var name by xdRequiredStringProp(trimmed = true)
    var global by xdBooleanProp()
}
