/*
 * Models a stored user contact that is confirmed through a one-time code carried in a URL. A
 * contact creates a random code on demand, builds a verify URL around it and hands that URL to a
 * sender given by the caller. The companion's verify later finds the contact by that code and
 * either marks it verified or, for a profile's pending email, promotes it. Before each flush the
 * contact takes its user from its linked details, if any. Subclasses supply the presentation, the
 * sending step and the query of similar contacts.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.webr.DnqUtils
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.any
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp
import mu.KotlinLogging
import org.apache.commons.lang.RandomStringUtils
import java.security.SecureRandom

/**
 * Base class for all user contacts.
 */

abstract class XdContact(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdContact>("JPContact", SpringStoreContainer) {
        /**
         * Verifies previously emitted verification URL with a verification code.
         *
         * @returns the contact that has been verified or `null` if no contact has been found by the code
         */
        fun verify(code: String): XdContact? {
            // A code that matches no contact is logged and yields null.
            val contact = XdContact.query(XdContact::verificationCode eq code).firstOrNull() ?: run {
                logger.debug { "Cannot find contact to verify for the [$code]" }
                return null
            }

            // check if we are verifying the 'unverifiedEmail' contact - then we should promote 'email'
            val contactToVerify = contact.run {
                user.profile.run {
                    // For the profile's pending email, the address becomes the profile email
                    // marked verified, the pending contact is deleted, and the profile's email
                    // contact is returned instead of the one found.
                    if (contact == unverifiedEmail) {
                        contact as XdEmailContact
                        setEmailWithoutVerification(contact.email, true)
                        contact.delete()
                        email!!
                    } else {
                        // Clearing the code makes the same URL unusable, because a second lookup
                        // by that code finds nothing.
                        contact.verified = true
                        contact.verificationCode = null

                        contact
                    }
                }
            }

            logger.debug { "Verified with code [$code] contact \"${contactToVerify.user.login}\" <${contactToVerify.presentation}>" }
            return contactToVerify
        }
    }

    var user by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var verificationCode: String? by xdStringProp()
    var verified by xdBooleanProp()
    var details by xdLink0_1(XdBaseUserDetails, onTargetDelete = OnDeletePolicy.CLEAR)

    abstract val presentation: String

    override fun toString() = presentation

    abstract fun sendVerification()

    protected fun init(user: XdUser?) {
        if (user != null) {
            this.user = user
        }
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // The details' user overrides the contact's user so that both links agree when stored.
        details?.let {
            user = it.user
            it.onContactBeforeFlush(this)
        }
    }

    private fun emitVerificationCode(): String {
        // An existing code is reused, so repeated sends share one URL until verification clears
        // it.
        return verificationCode ?: run {
            // The code has 64 letters and digits drawn from SecureRandom.
            val newVerificationCode = RandomStringUtils.random(64, 0, 0, true, true, null, SecureRandom())
            verificationCode = newVerificationCode

            DnqUtils.currentTransientSession?.flush()

            logger.debug { "Generated verification code for \"${user.login}\" <$presentation>" }
            newVerificationCode
        }
    }

    fun <T> withVerificationURL(send: (url: String) -> T): T {
        // Notes whether this call creates the code, so that only then the session is flushed again
        // after sending.
        val forceAndFlush = verificationCode == null

        val result = send(urlDAO.getVerifyContactURL(emitVerificationCode()).toASCIIString())

        if (forceAndFlush) {
            DnqUtils.currentTransientSession?.flush()
        }

        return result
    }

    protected fun updateVerifiedIfSimilarIsVerified() {
        // Once true, verified stays true; otherwise it becomes true when another similar contact
        // of the same user is already verified.
        verified = verified || similarContacts
                .query((XdContact::user eq user) and (XdContact::verified eq true))
                .exclude(this)
                .any()
    }

    // a contact is abandoned when its details belong to another user,
    // or when it has no details and the user's profile does not list it
    protected fun isAbandonedContact(getContactsByProfile: (XdProfile) -> List<XdContact>): Boolean {
        // A removed contact is never reported as abandoned.
        if (isRemoved) {
            return false
        }

        if (details != null && details?.user != user) {
            return true
        }

        if (details == null && !getContactsByProfile(user.profile).contains(this)) {
            return true
        }

        return false
    }

    abstract protected val similarContacts: XdQuery<XdContact>
}

private val logger = KotlinLogging.logger {}
private val urlDAO by SpringUtils.bean<UrlDAO>()
