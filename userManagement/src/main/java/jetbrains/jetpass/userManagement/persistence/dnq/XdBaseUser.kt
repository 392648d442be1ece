package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * The abstract user supertype shared by XdUser and XdGuestUser: every user has a required, trimmed
 * login and may have a display name.
 */
abstract class XdBaseUser(entity: Entity) : XdAuthorityHolder(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdBaseUser>("JPBaseUser")

    var login by xdRequiredStringProp(trimmed = true)
    var visibleName by xdStringProp()
}
