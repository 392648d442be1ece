/*
 * Stores an email address as a contact of a user and mails the verification link for it. Sending
 * goes through the SMTPSettingsImpl bean from UserManagementConfiguration. It stops early for a
 * contact that is abandoned and when mail is disabled, and otherwise builds one plain-text message
 * inside withVerificationURL. On flush, a new or changed address is compared with the user's other
 * contacts so that an address already verified is not verified twice.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import java.util.Properties

import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeMessage

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer
import jetbrains.jetpass.pojo.api.settings.SMTPSettingsImpl
import jetbrains.jetpass.spring.SpringUtils

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdRequiredStringProp

import mu.KotlinLogging

class XdEmailContact(entity: Entity) : XdContact(entity) {
    companion object : XdNaturalEntityType<XdEmailContact>("JPEmailContact", SpringStoreContainer)

    var email by xdRequiredStringProp(trimmed = true)

    override val presentation: String get() = email

    /**
     * The query matches every email contact with the same address, not only those of this user.
     */
    override val similarContacts: XdQuery<XdContact> get() = XdEmailContact.query(XdEmailContact::email eq email)

    /**
     * Mails the verification link to this address through the configured SMTP server. A contact that
     * neither the user's profile nor its details hold any more gets no mail.
     */
    override fun sendVerification() {
        // The lambda lists the profile contacts that still count: the address in use and the one
        // waiting for verification.
        if (isAbandonedContact { listOfNotNull(it.email, it.unverifiedEmail) }) {
            logger.warn { "No verification for the abandoned contact <$email> of \"${user.login}\"" }
            return
        }
        // Comparing with true treats an unset flag as disabled too.
        if (smtpSettings.enabled != true) {
            logger.warn { "SMTP is not configured, no verification mail sent to <$email>" }
            return
        }
        withVerificationURL { url ->
            val session = Session.getInstance(Properties().apply {
                // Properties holds strings here, so the port is converted; the session reads these
                // two keys.
                this["mail.smtp.host"] = smtpSettings.host
                this["mail.smtp.port"] = smtpSettings.port.toString()
            })
            // Transport.send throws on a failed delivery or a malformed address, and that
            // exception leaves sendVerification.
            Transport.send(MimeMessage(session).apply {
                setFrom(InternetAddress(smtpSettings.from))
                setRecipient(Message.RecipientType.TO, InternetAddress(email))
                subject = "Verify your email address"
                setText("To verify the email address <$email> of \"${user.login}\", open $url\n")
            })
            logger.info { "Sent verification mail to <$email>" }
        }
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // An address this user has verified in another contact needs no verification again.
        if (isNew || hasChanges(XdEmailContact::email)) {
            updateVerifiedIfSimilarIsVerified()
        }
    }
}

/**
 * The bean is found by type; UserManagementConfiguration defines one.
 */
private val smtpSettings: SMTPSettingsImpl by SpringUtils.bean()
private val logger = KotlinLogging.logger {}
