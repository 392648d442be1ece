/*
 * The abstract group supertype, shared by XdUserGroup and XdAllUsersGroup: every group has a
 * required, trimmed name and an optional icon URL.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

abstract class XdBaseUserGroup(entity: Entity) : XdAuthorityHolder(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdBaseUserGroup>("JPBaseUserGroup")

    var name by xdRequiredStringProp(trimmed = true)
    var iconURL by xdStringProp()
}
