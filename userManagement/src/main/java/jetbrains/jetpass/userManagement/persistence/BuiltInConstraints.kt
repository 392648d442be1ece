/*
 * Installs the guards that keep the four built-ins from being deleted. Each one is a listener on a
 * single entity type whose beforeRemove always throws an IndestructibleEntityException carrying
 * that type's code. The listeners are subscribed in the constructor, which Spring runs once as a
 * bean during startup. Because the guards sit on the subtypes, deleting an ordinary XdProject,
 * XdService, user or group is not affected.
 */
package jetbrains.jetpass.userManagement.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.dnq.XdAllUsersGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdGlobalProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdGuestUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import jetbrains.jetpass.webr.EventsMultiplexerProxy

import kotlinx.dnq.listener.XdEntityListener

/**
 * Refuses to delete any of the four built-ins: the commit that would delete one fails.
 */
class BuiltInConstraints(eventsMultiplexerProxy: EventsMultiplexerProxy<Entity>) : BaseConstraints(eventsMultiplexerProxy) {
    /**
     * The test checks the four codes in this order: root service, guest user, all-users group,
     * global project.
     */
    init {
        XdRootService.subscribe(object : XdEntityListener<XdRootService> {
            override fun beforeRemove(removed: XdRootService) = throw IndestructibleEntityException.cantDeleteRootService(removed)
        })
        XdGuestUser.subscribe(object : XdEntityListener<XdGuestUser> {
            override fun beforeRemove(removed: XdGuestUser) = throw IndestructibleEntityException.cantDeleteGuestUser(removed)
        })
        XdAllUsersGroup.subscribe(object : XdEntityListener<XdAllUsersGroup> {
            override fun beforeRemove(removed: XdAllUsersGroup) = throw IndestructibleEntityException.cantDeleteAllUsersGroup(removed)
        })
        XdGlobalProject.subscribe(object : XdEntityListener<XdGlobalProject> {
            override fun beforeRemove(removed: XdGlobalProject) = throw IndestructibleEntityException.cantDeleteGlobalProject(removed)
        })
    }
}
