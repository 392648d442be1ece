/*
 * Starts the application on a temporary data folder, creates one entity of each kind inside one
 * transaction, and checks every query field value pattern. For each one it checks matching by uuid
 * and by each searchable property, a miss on an unknown value, and the suggestion list for a
 * prefix with its group and icons. The patterns read the entities created in the same open
 * transaction.
 */
package jetbrains.jetpass.dao.dnq.query.value

import java.io.File
import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.userManagement.UserManagementApp
import jetbrains.jetpass.userManagement.persistence.dnq.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ValuePatternsTest {
    @TempDir
    lateinit var dir: File

    /** Each value must match [expected]; an unknown value matches nothing. */
    private fun ValuePattern<*>.matches(expected: Any, vararg values: String) {
        // Each value is asserted separately, with the value itself as the failure message, so a
        // failure names the spelling that did not resolve.
        for (v in values) matcher(v).let { assertTrue(it.matched, v); assertEquals(expected, it.value, v) }
        // The placeholder serves only as the message; every pattern must reject unknown, which no
        // created entity uses.
        assertFalse(matcher("unknown").matched, placeholder)
    }

    @Test
    fun `patterns match by id and their properties and suggest values starting with the text`() = UserManagementApp.start("--data=$dir").use { app ->
        val urls = app.context.getBean(UrlDAO::class.java)
        legacyTransactional {
            // Gamma2 is created before Gamma1, so the expected suggestion order Gamma1, Gamma2
            // shows that the pattern sorts rather than keeping creation order.
            val g2 = XdUserGroup.new { initUUID(); name = "Gamma2"; iconURL = "g2.png" }
            val g1 = XdUserGroup.new { initUUID(); name = "Gamma1"; iconURL = "g1.png" }
            val o = XdOrganization.new { initUUID(); name = "Orga" }
            val p = XdProject.new { initUUID(); key = "PKEY"; name = "Pname" }
            val p2 = XdProject.new { initUUID(); key = "QK"; name = "Pa" }
            val r = XdResource.new { initUUID(); key = "rkey"; name = "Rname"; homeUrl = "http://r" }
            val l = XdRole.new { initUUID(); key = "lkey"; name = "Lname" }
            val s = XdService.new { initUUID(); key = "skey"; name = "Sname"; homeUrl = "http://s" }
            val u = XdUser.new { initUUID(); login = "ulogin"; visibleName = "Uname" }
            // Two permissions share the name Perm and the third has the key Perm, so a name match
            // and a key match compete for the same text.
            val (a, b, c) = listOf("Perm" to "k1", "Perm" to "k2", "Write" to "Perm").map { (n, k) ->
                XdPermission.new { initUUID(); name = n; key = k }
            }

            groupQueryFieldValuePattern.matches(g1, g1.uuid, "Gamma1")
            organizationQueryFieldValuePattern.matches(o, o.uuid, "Orga")
            projectQueryFieldValuePattern.matches(p, p.uuid, "PKEY", "Pname")
            teamQueryFiledValuePattern.matches(p, p.uuid, "Pname")
            resourceQueryFieldValuePattern.matches(r, r.uuid, "rkey", "Rname", "http://r")
            roleQueryFieldValuePattern.matches(l, l.uuid, "lkey", "Lname")
            serviceQueryFieldValuePattern.matches(s, s.uuid, "skey", "Sname", "http://s")
            userQueryFieldValuePattern.matches(u, u.uuid, "ulogin", "Uname")
            // Name first: the permission keyed "Perm" is hidden by the two named so.
            permissionQueryFieldValuePattern.matches(listOf(a, b), "Perm")
            permissionQueryFieldValuePattern.matches(listOf(c), c.uuid, "Write")
            // A key held by a single permission still yields a list, so permission patterns return
            // lists even for one match.
            assertEquals(listOf(b), permissionQueryFieldValuePattern.matcher("k2").value)
            assertEquals(42L, numberQueryFieldValuePattern.matcher("42").value)
            // Only whole numbers parse; 4.2 is rejected rather than cut down to 4.
            assertFalse(numberQueryFieldValuePattern.matcher("4.2").matched)
            assertEquals("any text", valueQueryFieldValuePattern.matcher("any text").value)

            fun options(group: String, vararg o: Pair<String, String?>) = o.map { NameOption(it.first, group, it.second) }
            // The expected lists fix both order and content. Resources and roles suggest only
            // names, even though rkey and lkey share the prefix; projects offer both key and name
            // of each project; teams list Pa before Pname; and the three permissions collapse into
            // one Perm entry.
            mapOf(
                groupQueryFieldValuePattern.suggest("gam") to options("Groups", "Gamma1" to "g1.png", "Gamma2" to "g2.png"),
                organizationQueryFieldValuePattern.suggest("o") to options("Organizations", "Orga" to o.iconURI),
                projectQueryFieldValuePattern.suggest("p") to options("Projects", "PKEY" to p.iconURI, "Pname" to p.iconURI, "Pa" to p2.iconURI),
                teamQueryFiledValuePattern.suggest("P") to options("Project Teams", "Pa" to p2.iconURI, "Pname" to p.iconURI),
                resourceQueryFieldValuePattern.suggest("r") to options("Resources", "Rname" to null),
                roleQueryFieldValuePattern.suggest("L") to options("Roles", "Lname" to null),
                serviceQueryFieldValuePattern.suggest("sn") to options("Services", "Sname" to null),
                userQueryFieldValuePattern.suggest("ul") to options("Users", "ulogin" to urls.getUserAvatarLink(u.uuid, null, null, null)),
                permissionQueryFieldValuePattern.suggest("pe") to options("Permissions", "Perm" to null),
            ).forEach { (actual, expected) -> assertEquals(expected, actual.toList()) }
            // The number pattern never suggests anything, whatever the text.
            assertEquals(emptyList<NameOption>(), numberQueryFieldValuePattern.suggest("1"))
        }
    }
}
