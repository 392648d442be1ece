/*
 * Checks that the shortcut extensions on the DAO interfaces turn objects into ids and call the
 * right member. A proxy DAO records each call as its name and arguments. The test then compares
 * the whole call log, in order, with the expected list.
 */
package jetbrains.jetpass.dao.api.ext

import java.lang.reflect.Proxy
import jetbrains.jetpass.api.authority.ProjectTeam
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.api.security.ProjectRole
import jetbrains.jetpass.dao.api.MutableDAO
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO
import jetbrains.jetpass.dao.api.authority.ProjectTeamDAO
import jetbrains.jetpass.dao.api.authority.UserDAO
import jetbrains.jetpass.dao.api.authority.UserGroupDAO
import jetbrains.jetpass.pojo.api.security.ProjectImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DAOExtTest {
    /**
     * One class stands for every kind of item, with its key serving as both id and printed form,
     * so the log shows ids directly.
     */
    private class Item(private val key: String) : User, UserGroup, ProjectTeam, ProjectRole {
        override fun getId() = key
        override fun toString() = key
    }

    /**
     * A shared log that every proxy appends to, in call order.
     */
    private val calls = mutableListOf<String>()

    /** A DAO that records each member called, with its arguments (an Iterable as its items). */
    private inline fun <reified T> recordingDAO(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        calls += method.name + args.orEmpty().map { if (it is Iterable<*>) it.toList() else it }.joinToString(",", "(", ")")
        // null serves as the result of every call, since nothing here reads the results.
        null
    } as T

    @Test
    fun `each shortcut reaches the member it names with the ids of the objects given`() {
        // Destructuring gives four items keyed by their letters.
        val (u, g, c, t) = listOf("u", "g", "c", "t").map(::Item)
        val r = Item("r")
        // A project whose team is t, so the project shortcuts have to log t.
        val project = ProjectImpl().apply { team = t }
        recordingDAO<MutableDAO<Item>>().run { delete(u); delete(u, "s"); delete(u, c); update(u, c) }
        recordingDAO<UserDAO>().merge(u, c)
        // removeGroup on a group DAO is expected to reach removeSubgroup.
        recordingDAO<UserGroupDAO>().run { addUser(g, u); removeUser(g, u); addSubgroup(g, c); removeGroup(g, c); merge(g, c) }
        recordingDAO<ProjectTeamDAO>().run {
            // The absorbGroups varargs reach the member as one list, [g, c].
            includeUser(t, u); removeUser(t, u); includeGroup(t, g); removeGroup(t, g, true); absorbGroups(t, true, g, c)
            // The project forms pass the project's team, and removeGroup without keepUsers is
            // expected to log false.
            includeUser(project, u); removeUser(project, u); includeGroup(project, g); removeGroup(project, g); absorbGroups(project, false, g)
        }
        recordingDAO<AuthorityHolderDAO<Item>>().run { addRole(u, r); removeRole(u, r) }
        // Six nulls, one for each merge argument the shortcuts leave unset.
        val nulls = ",null".repeat(6)
        assertEquals(listOf(
            "delete(u)", "delete(u,s)", "delete(u,c)", "update(u,c)", "merge([u, c]$nulls)",
            "addUser(g,u)", "removeUser(g,u)", "addSubgroup(g,c)", "removeSubgroup(g,c)", "merge([g, c]$nulls)",
            "includeUser(t,u)", "removeUser(t,u)", "includeGroup(t,g)", "removeGroup(t,g,true)", "absorbGroups(t,true,[g, c])",
            "includeUser(t,u)", "removeUser(t,u)", "includeGroup(t,g)", "removeGroup(t,g,false)", "absorbGroups(t,false,[g])",
            "addRole(u,r)", "removeRole(u,r)"), calls)
    }
}
