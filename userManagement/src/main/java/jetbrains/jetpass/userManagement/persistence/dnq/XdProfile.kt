/*
 * Holds a user's email contacts: the one in use and one waiting for verification. Both are
 * optional links that are cleared when the contact is deleted. setEmailWithoutVerification writes
 * only the in-use contact, creating it on first use, and leaves the pending one as it is.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdParent

/**
 * What a user tells about themselves: the email in use, and one that waits for verification.
 */
class XdProfile(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProfile>("JPProfile", SpringStoreContainer)

    /**
     * The profile is a child in XdUser's profiles, which XdUser.profile reads.
     */
    var user: XdUser by xdParent(XdUser::profiles)
    var email by xdLink0_1(XdEmailContact, onTargetDelete = OnDeletePolicy.CLEAR)
    var unverifiedEmail by xdLink0_1(XdEmailContact, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Puts [email] in use at once, as verified or not, sending no verification; a changed address drops
     * the code sent for the old one.
     */
    fun setEmailWithoutVerification(email: String, verified: Boolean) {
        /**
         * When the profile has no contact yet, a new one is created for the profile's user and
         * linked as the email in use.
         */
        val contact = this.email ?: XdEmailContact.new { user = this@XdProfile.user }.also { this.email = it }
        /**
         * Setting the same address again keeps the contact's verification code; going from one
         * address to another clears it.
         */
        if (contact.isNew || contact.email != email) {
            contact.email = email
            contact.verificationCode = null
        }
        /**
         * The verified flag is written every time, even when the address is unchanged.
         */
        contact.verified = verified
    }
}
