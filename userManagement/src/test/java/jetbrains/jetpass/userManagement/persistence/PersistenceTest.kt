/*
 * Checks the persistence rules of user-management entities by starting the application on a temp
 * data directory and doing each step in its own new transaction. The tests cover how role keys and
 * the global flag are derived, dashboard constraints and cascading deletes, signing keys surviving
 * a restart, files stored from data URIs and the formats FileMeta reports, the views handed to
 * notifications, and exception codes. The keys test starts the application twice on the same
 * directory, so state must be written to disk between the two runs.
 */
package jetbrains.jetpass.userManagement.persistence

import java.nio.file.Path

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.FileMeta
import jetbrains.jetpass.userManagement.UserManagementApp
import jetbrains.jetpass.userManagement.persistence.dnq.*
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey

import kotlinx.dnq.query.none

import org.apache.commons.codec.binary.Base64
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class PersistenceTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Extra arguments follow the data directory, as in the baseUrl test.
     */
    private fun started(vararg args: String, block: () -> Unit) = UserManagementApp.start("--data=$dir", *args).use { block() }

    private fun <T> tx(block: () -> T) = legacyTransactional(isNew = true, block)

    private fun newUser(login: String) = tx { XdUser.new { initUUID(); this.login = login } }

    /**
     * Builds a base64 data URI. For example, image/png with bytes 1, 2, 3 gives
     * "data:image/png;base64,AQID".
     */
    private fun dataURI(mimeType: String, vararg bytes: Byte) = "data:$mimeType;base64," + Base64.encodeBase64String(bytes)

    @Test
    fun `a role gets a key from its name, unique among roles, and is global while all its permissions are`() = started {
        // Each role is created in its own transaction. Repeated names become the slug
        // "project-admin" with -1 and -2 added for later duplicates.
        val keys = List(3) { tx { XdRole.new { initUUID(); name = "Project Admin" } }.key }
        assertEquals(listOf("project-admin", "project-admin-1", "project-admin-2"), keys)
        val service = tx { XdService.new { initUUID(); name = "Tracker" } }
        // The default role is expected to get the bare slug even though an XdRole already holds
        // it.
        assertEquals("project-admin", tx { XdDefaultRole.new(service, null, "Project Admin") }.key)
        assertEquals("Tracker/admin", tx { XdDefaultRole.new(service, "admin", "Admin") }.presentation)

        // Makes one global and one local permission, keyed "true" and "false".
        val (global, local) = tx { listOf(true, false).map { g -> XdPermission.new { initUUID(); key = "$g"; name = "P"; this.global = g } } }
        val role = tx { XdRole.new { initUUID(); key = "r"; name = "R"; permissions.add(global) } }
        assertEquals("r", role.key)
        assertTrue(role.global)
        // Adding a local permission clears the role's global flag, and removing it sets the flag
        // again, so the flag follows the current permission set.
        tx { role.permissions.add(local) }
        assertFalse(role.global)
        tx { role.permissions.remove(local) }
        assertTrue(role.global)
    }

    @Test
    fun `one dashboard permission per principal, dashboards go with their owner`() = started {
        val owner = newUser("owner")
        val other = newUser("other")
        val dashboard = tx { XdDashboard.new("Mine", owner, "{}").also { XdDashboardPermission.new(it, other, XdDashboardPermission.EDIT) } }
        // A second permission for the same dashboard and principal breaks a constraint, and so
        // does a dashboard with a null name.
        assertThrows<ConstraintsValidationException> { tx { XdDashboardPermission.new(dashboard, other, null) } }
        assertThrows<ConstraintsValidationException> { tx { XdDashboard.new(null, owner, "{}") } }
        val import = tx { XdDashboardImport.new(false) }
        assertEquals(false, import.isSuccess)
        assertNotNull(import.timestamp)

        // Deleting the owner must also remove the dashboard and the permission granted to another
        // user.
        tx { owner.delete() }
        assertTrue(tx { XdDashboard.all().none() && XdDashboardPermission.all().none() })
    }

    @Test
    fun `keys sign and verify, updated keys stay after a restart`() {
        val (version, sign) = UserManagementApp.start("--data=$dir").use {
            tx {
                for (key in listOf(XdKey.rsaKey, XdKey.dsaKey)) {
                    val sign = key.sign("message")
                    assertTrue(key.verify("message", sign))
                    assertFalse(key.verify("message!", sign))
                    // Signing a byte array yields raw bytes. Base64-encoding them must give a
                    // signature that the string verify accepts.
                    assertTrue(key.verify("message", Base64.encodeBase64String(key.sign("message".toByteArray()))))
                }
                val key = XdKey.rsaKey
                val (version, sign) = key.version to key.sign("message")
                // updateKeys raises the version by one, and signatures made before it no longer
                // verify.
                key.updateKeys()
                assertEquals(version + 1, key.version)
                assertFalse(key.verify("message", sign))
                // The new version and a signature under the new key leave the transaction, so the
                // second start can check that both persisted.
                key.version to key.sign("message")
            }
        }
        UserManagementApp.start("--data=$dir").use { tx { assertEquals(version, XdKey.rsaKey.version); assertTrue(XdKey.rsaKey.verify("message", sign)) } }
    }

    @Test
    fun `a data URI is kept as a file, and FileMeta makes it a PNG`() = started {
        val uri = dataURI("image/png", 1, 2, 3)
        val file = tx { uri.fromDataURI()!! }
        assertEquals(uri, tx { file.toDataURI() })
        // A string that is not a data URI gives null instead of a file.
        assertNull(tx { "http://localhost/icon.png".fromDataURI() })

        fun meta(mimeType: String) = tx { file.mimeType = mimeType; FileMeta(file) }
        // Parameters after the semicolon are ignored when the format is chosen.
        assertEquals("png", meta("image/png; charset=x").format)
        meta("image/gif").apply {
            usePngAsDefault()
            // usePngAsDefault keeps a recognised image format as it is, and forcePng turns it into
            // PNG with a matching name.
            assertEquals(listOf("gif", "image/gif", "icon.img"), listOf(format, mimeType, name))
            forcePng()
            assertEquals(listOf("PNG", "image/png", "icon.png"), listOf(format, mimeType, name))
        }
        meta("text/plain").apply {
            usePngAsDefault()
            // For a non-image type, usePngAsDefault falls back to PNG.
            assertEquals(listOf("PNG", "image/png", "icon.png"), listOf(format, mimeType, name))
        }
    }

    @Test
    fun `services and users as notifications see them`() = started("--baseUrl=http://localhost:9090/") {
        val service = tx { XdService.new { initUUID(); name = "Tracker"; icon = dataURI("image/gif", 1).fromDataURI() } }
        val fm = tx { service.asFMService() }
        // Without its own homeUrl, the service uses the baseUrl argument with the trailing slash
        // dropped.
        assertEquals(listOf("Tracker", "http://localhost:9090", "image/gif"), listOf(fm.name, fm.homeUrl, fm.icon!!.mimeType))
        tx { service.icon!!.content = byteArrayOf(2).inputStream(); service.homeUrl = "http://localhost/tracker" }
        // The icon of the earlier view returns content written after that view was made.
        assertArrayEquals(byteArrayOf(2), fm.icon!!.getInputStream()!!.readBytes())
        // Once set, the service's own homeUrl replaces the base URL.
        assertEquals("http://localhost/tracker", tx { service.asFMService() }.homeUrl)

        val user = tx { XdUser.new { initUUID(); login = "jo"; visibleName = "Jo" }.asFMUser("jo@example.com") }
        assertEquals(listOf("jo", "Jo", "jo@example.com"), listOf(user.login, user.visibleName, user.email))
    }

    @Test
    fun `error codes`() = started {
        assertEquals(listOf("restore-password-not-changed", "restore-password-invalid-code", "restore-password-expired",
                "restore-password-email-mismatch", "emailVerification-requireVerificationFailed-smtpDisabled",
                "emailVerification-enableSmtpFailed-requireVerificationEnabled"),
                PasswordRestoreException.run { listOf(passwordNotChanged(), invalidCode(), expired(), emailMismatch()).map { it.code } } +
                        EmailVerificationException.run { listOf(smtpSettingsDisabled(), verificationRequired()).map { it.code } })
        val notFound: PasswordRestoreException = PasswordRestoreException.emailNotFound("jo@example.com")
        assertEquals("restore-password-email-not-found", notFound.code)
        assertEquals(mapOf("email" to "jo@example.com"), notFound.parameters)

        val user = newUser("jo")
        // The validation exception wraps a DataIntegrityViolationException, whose message and
        // entity are returned as a pair.
        fun thrown() = (assertThrows<ConstraintsValidationException> { user.throwUserConstraintValidationException("no") }
                .cause as DataIntegrityViolationException).let { it.message to it.entity }
        assertEquals("no" to user.entity, tx { thrown() })
        // After the user is deleted, the wrapped entity is null.
        assertEquals("no" to null, tx { user.delete(); thrown() })
    }
}
