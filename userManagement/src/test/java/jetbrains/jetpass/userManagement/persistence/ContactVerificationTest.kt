/*
 * Exercises email contact verification end to end against an in-process GreenMail SMTP server on a
 * port picked at runtime. Each test starts the application on the temp data directory with that
 * port as its mail host, and it runs entity work in new transactions through tx. The send helper
 * triggers sendVerification, waits for the resulting message, checks its sender and single
 * recipient, and returns the code taken from the verify link in the body.
 */
package jetbrains.jetpass.userManagement.persistence

import java.nio.file.Path

import com.icegreen.greenmail.junit5.GreenMailExtension
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetup
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.UserManagementApp
import jetbrains.jetpass.userManagement.persistence.dnq.XdContact
import jetbrains.jetpass.userManagement.persistence.dnq.XdEmailContact
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension
import org.junit.jupiter.api.io.TempDir

class ContactVerificationTest {
    @JvmField
    @RegisterExtension
    val mail = GreenMailExtension(ServerSetup(0, "127.0.0.1", "smtp").dynamicPort())

    @TempDir
    lateinit var dir: Path

    private fun started(block: () -> Unit) = UserManagementApp.start("--data=$dir", "--smtp.host=127.0.0.1",
            "--smtp.port=${mail.smtp.port}", "--smtp.from=security@example.com").use { block() }

    private fun <T> tx(block: () -> T) = legacyTransactional(isNew = true, block)

    private fun send(contact: XdContact): String {
        // The new message's index is the count before sending. For example, with one earlier
        // message the helper waits for two in total and reads index 1.
        val count = mail.receivedMessages.size
        tx { contact.sendVerification() }
        assertTrue(mail.waitForIncomingEmail(5000, count + 1))
        val message = mail.receivedMessages[count]
        assertEquals("security@example.com", message.from.single().toString())
        assertEquals((contact as XdEmailContact).email, message.allRecipients.single().toString())
        // The match stops at the first non-word character, so the code is only letters, digits and
        // underscores. The !! fails the test when the body has no link.
        return Regex("http://localhost:8080/verify\\?code=(\\w+)").find(GreenMailUtil.getBody(message))!!.groupValues[1]
    }

    private fun newUser(email: String) = tx {
        XdUser.new { initUUID(); login = "jo" }.apply { profile.setEmailWithoutVerification(email, false) }
    }

    @Test
    fun `the mailed link verifies the contact, its code is reused until then`() = started {
        val contact = tx { newUser("jo@example.com").profile.email!! }
        val code = send(contact)
        // While the contact is unverified, a second send must mail the same code rather than a new
        // one.
        assertEquals(code, send(contact))
        tx {
            assertNull(XdContact.verify("unknown"))
            assertEquals(contact, XdContact.verify(code))
        }
        assertTrue(contact.verified)
        assertNull(contact.verificationCode)
        // Verifying clears the stored code, so using it again finds nothing, and the next send has
        // to issue a fresh code.
        assertNull(tx { XdContact.verify(code) })
        assertNotEquals(code, send(contact))
    }

    @Test
    fun `a verified pending email replaces the profile's one, similar and abandoned contacts`() = started {
        val user = newUser("old@example.com")
        val pending = tx { XdEmailContact.new { this.user = user; email = "new@example.com" }.also { user.profile.unverifiedEmail = it } }
        val code = send(pending)
        val promoted = tx { XdContact.verify(code) as XdEmailContact }
        assertEquals(promoted, tx { user.profile.email })
        assertEquals("new@example.com", promoted.email)
        assertTrue(promoted.verified)
        assertTrue(pending.isRemoved)
        assertNull(tx { user.profile.unverifiedEmail })

        val other = newUser("x@example.com")
        // Creating a contact with an address the user already verified yields a verified contact,
        // while the same address on another user stays unverified.
        val (similar, othersSimilar) = tx { listOf(user, other).map { u -> XdEmailContact.new { this.user = u; email = "new@example.com" } } }
        assertTrue(similar.verified)
        assertFalse(othersSimilar.verified)
        tx { similar.sendVerification() }
        assertNull(similar.verificationCode)
        // Only the earlier verification mail was received, because sending to an already verified
        // contact produces no message and leaves no code.
        assertEquals(1, mail.receivedMessages.size)
    }
}
