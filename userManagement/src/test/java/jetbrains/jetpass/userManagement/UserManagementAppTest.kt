/*
 * Tests the started app end to end on a fresh temporary data folder per test. It covers migration
 * bookkeeping across two starts on one folder, the uniqueness of default-role keys per service,
 * the links built under the configured base URL, and the refusal to delete built-ins. Each start
 * goes through `use`, so the context is closed even when an assertion fails. The next start on the
 * same folder then sees an existing store.
 */
package jetbrains.jetpass.userManagement

import java.net.URI
import java.nio.file.Path

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.userManagement.persistence.IndestructibleEntityException
import jetbrains.jetpass.userManagement.persistence.dnq.XdAllUsersGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdDefaultRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdGlobalProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdGuestUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey
import jetbrains.jetpass.userManagement.persistence.migration.MigrationContainer

import kotlinx.dnq.query.toList

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class UserManagementAppTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Every start points `data` at the test's folder; extra arguments follow it.
     */
    private fun <T> started(vararg args: String, block: (UserManagementApp) -> T) =
            UserManagementApp.start("--data=$dir", *args).use(block)

    private val UserManagementApp.migrations get() = context.getBean(MigrationContainer::class.java)

    /**
     * The two key versions and public keys come first, then the uuids of each built-in type, so
     * equal results show that nothing was regenerated or duplicated.
     */
    private fun keysAndBuiltIns() = legacyTransactional {
        listOf(XdKey.rsaKey, XdKey.dsaKey).map { it.version to it.publicKeyB64String } +
                listOf(XdRootService, XdGuestUser, XdAllUsersGroup, XdGlobalProject).map { type -> type.all().toList().map { it.uuid } }
    }

    @Test
    fun `a new store records every migration, a second start runs only the repair and keeps keys and built-ins`() {
        // On a new store, every migration is recorded as done and none runs.
        val first = started { app ->
            assertEquals(listOf<String>(), app.migrations.ran)
            assertEquals(app.migrations.migrations.map { it.name }, app.migrations.recorded)
            keysAndBuiltIns()
        }
        // The second start opens the same folder, so it counts as existing: only repair migrations
        // run and nothing new is recorded.
        val second = started { app ->
            assertEquals(app.migrations.migrations.filter { it.repairMigration }.map { it.name }, app.migrations.ran)
            assertEquals(listOf<String>(), app.migrations.recorded)

            legacyTransactional(isNew = true) { XdDefaultRole.new(XdRoots.rootService, "admin", "Admin") }
            // The same key on the same service breaks the unique constraint, and the commit
            // throws.
            assertThrows<ConstraintsValidationException> {
                legacyTransactional(isNew = true) { XdDefaultRole.new(XdRoots.rootService, "admin", "Other admin") }
            }
            // The same key on another service is accepted, which shows that uniqueness is per
            // service.
            legacyTransactional(isNew = true) {
                XdDefaultRole.new(XdService.new { initUUID(); name = "Other" }, "admin", "Admin")
            }
            keysAndBuiltIns()
        }
        // Keys and built-ins survive the restart and the role changes unchanged.
        assertEquals(first, second)
    }

    /**
     * The base URL is given with a trailing slash; the server base URL is expected without it.
     */
    @Test
    fun `every server link is under the base URL`() = started("--baseUrl=http://localhost:9999/sec/") { app ->
        val base = "http://localhost:9999/sec"
        val urls = app.context.getBean(UrlDAO::class.java)
        val user = object : User { override fun getId() = "u1" }
        val group = object : UserGroup { override fun getId() = "g1" }
        // This covers one link of every kind UrlDAO builds; three of them carry the code "c0de".
        val links = listOf(urls.getUserProfileUrl(user), urls.getUserGroupUrl(group),
                urls.getUserAvatarLink("u1", "e", 32, 2.0), urls.getProjectIconLink("p1", null, 16, null, true),
                urls.getOrganizationIconLink("o1", null, null, null, false), urls.getInfo("u1", 32, null)!!.uri,
                urls.getDefaultAvatar("Jo", 32, null), urls.getEmailAvatar("jo@example.com", null, null),
                urls.getVerifyContactURL("c0de"),
                urls.getInviteUri("c0de", "s1", "u1", null), urls.getPasswordRestoreUri("c0de")).map { it.toString() }
        assertEquals(base, urls.getServerBaseUrl())
        links.forEach { assertTrue(it.startsWith("$base/"), it) }
        // No two different inputs may produce the same link.
        assertEquals(links.size, links.toSet().size)
        assertEquals(3, links.count { "c0de" in it })
        // The service-relative group URI, resolved against the base, must give the absolute group
        // URL.
        assertEquals(links[1], URI("$base/").resolve(urls.getServiceRelativeUserGroupUri("g1")!!).toString())
    }

    /**
     * Deletes each built-in in its own transaction and expects an IndestructibleEntityException
     * every time.
     */
    @Test
    fun `built-ins can't be deleted`() = started { _ ->
        val builtIns = legacyTransactional { listOf(XdRoots.rootService, XdRoots.guestUser, XdRoots.allUsersGroup, XdRoots.globalProject) }
        // A failed delete leaves nothing committed, so the next built-in is still deleted against
        // an unchanged store.
        val codes = builtIns.map { builtIn ->
            assertThrows<IndestructibleEntityException> { legacyTransactional(isNew = true) { builtIn.delete() } }.code
        }
        assertEquals(listOf("indestructible-root-service", "indestructible-guest-user",
                "indestructible-all-users-group", "indestructible-global-project"), codes)
        // drop(2) removes the two key entries, leaving one uuid list per built-in type: each type
        // still holds exactly its one original entity.
        assertEquals(keysAndBuiltIns().drop(2), builtIns.map { listOf(it.uuid) })
    }
}
