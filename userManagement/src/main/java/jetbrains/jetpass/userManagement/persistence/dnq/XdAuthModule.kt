/*
 * Defines the abstract entity for a sign-in module, which XdBaseUserDetails links to with
 * cascading delete.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdRequiredStringProp

/**
 * A way to sign in, such as a directory; the credentials of users point at it.
 */
abstract class XdAuthModule(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdAuthModule>("JPAuthModule")

    /**
     * This is required and trimmed, so whitespace around the name is not stored.
     */
    var name by xdRequiredStringProp(trimmed = true)
}
