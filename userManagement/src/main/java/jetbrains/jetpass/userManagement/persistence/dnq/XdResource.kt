/*
 * A resource with a required, trimmed key and name and an optional home URL.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdResource(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdResource>("JPResource")

    var key by xdRequiredStringProp(trimmed = true)
    var name by xdRequiredStringProp(trimmed = true)
    var homeUrl by xdStringProp()
}
