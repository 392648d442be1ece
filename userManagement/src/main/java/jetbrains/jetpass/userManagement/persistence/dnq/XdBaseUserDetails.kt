/*
 * Defines the abstract credentials record that ties one XdUser to one XdAuthModule.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * The credentials a user signs in with through one auth module.
 */
abstract class XdBaseUserDetails(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdBaseUserDetails>("JPBaseUserDetails")

    /**
     * These details are children of the user's `details` collection, so they cannot exist without
     * a user.
     */
    var user: XdUser by xdParent(XdUser::details)
    /**
     * The link is required, and CASCADE deletes these details when their auth module is deleted.
     */
    var authModule by xdLink1(XdAuthModule, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Called when a contact taken from these details is flushed.
     */
    open fun onContactBeforeFlush(contact: XdContact) {}
}
