/*
 * Gives access to the four built-ins and creates them when they are missing.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.none

/**
 * The four built-ins, one of each: the server's own service, the guest user, the group of all users
 * and the global project.
 */
object XdRoots {
    /**
     * Each getter throws a NullPointerException while its built-in is missing, so it can only be
     * used after createMissing has committed.
     */
    val rootService: XdRootService get() = XdRootService.all().firstOrNull()!!
    val guestUser: XdGuestUser get() = XdGuestUser.all().firstOrNull()!!
    val allUsersGroup: XdAllUsersGroup get() = XdAllUsersGroup.all().firstOrNull()!!
    val globalProject: XdGlobalProject get() = XdGlobalProject.all().firstOrNull()!!

    /**
     * Creates those of the four that the store lacks, and returns what it created.
     */
    fun createMissing(): List<XdUUIDObject> = listOfNotNull(
            XdRootService.createIfNone { name = "Security" },
            XdGuestUser.createIfNone { login = "guest" },
            XdAllUsersGroup.createIfNone { name = "All Users" },
            XdGlobalProject.createIfNone { key = "global"; name = "Global" })

    /**
     * A new built-in gets its uuid before init runs, because uuid is required. The function
     * returns null when any entity of the type exists, so listOfNotNull drops it: on a complete
     * store createMissing returns an empty list.
     */
    private fun <T : XdUUIDObject> XdUUIDObjectNaturalEntityType<T>.createIfNone(init: T.() -> Unit) =
            if (all().none()) new { initUUID(); init() } else null
}
