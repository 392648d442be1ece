/*
 * A service with a required, trimmed name, an optional key, home URL and icon file, and the
 * default roles it owns as children.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.toDataURI

import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

open class XdService(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdService>("JPService")

    var key by xdStringProp()
    var name by xdRequiredStringProp(trimmed = true)
    var homeUrl by xdStringProp()
    var icon by xdLink0_1(XdFile)
    /**
     * These are children whose parent link is XdDefaultRole.service; the test shows that a role
     * key is unique per service.
     */
    val defaultRoles by xdChildren0_N(XdDefaultRole::service)

    /**
     * The icon as a data URI; null without an icon.
     */
    val iconURI: String? get() = icon?.toDataURI()
}
