/*
 * Reports an attempt to delete one of the built-in entities: the all-users group, the global
 * project, the guest user or the root service. Each factory builds the exception with a fixed code
 * and message, and the constructor attaches the entity only while it still exists.
 */
package jetbrains.jetpass.userManagement.persistence

import jetbrains.jetpass.userManagement.persistence.dnq.XdAllUsersGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdGlobalProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdGuestUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService

import kotlinx.dnq.XdEntity

class IndestructibleEntityException(
    code: String,
    message: String,
    entity: XdEntity
): HubConstraintValidationException(code, message, entity = entity.takeIf { !it.isRemoved }?.entity) {
    companion object {
        fun cantDeleteAllUsersGroup(xd: XdAllUsersGroup): IndestructibleEntityException {
            return IndestructibleEntityException(
                "indestructible-all-users-group",
                "All Users groups is not allowed to be deleted",
                xd
            )
        }

        fun cantDeleteGlobalProject(xd: XdGlobalProject): IndestructibleEntityException {
            return IndestructibleEntityException(
                "indestructible-global-project",
                "Global project is not allowed to be deleted",
                xd
            )
        }

        fun cantDeleteGuestUser(xd: XdGuestUser): IndestructibleEntityException {
            return IndestructibleEntityException(
                "indestructible-guest-user",
                "Guest user is not allowed to be deleted",
                xd
            )
        }

        fun cantDeleteRootService(xd: XdRootService): IndestructibleEntityException {
            return IndestructibleEntityException(
                "indestructible-root-service",
                "Hub service is not allowed to be deleted",
                xd
            )
        }
    }
}
