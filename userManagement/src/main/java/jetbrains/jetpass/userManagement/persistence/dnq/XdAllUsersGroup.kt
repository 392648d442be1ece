/*
 * The entity type of the built-in all-users group, stored as JPAllUsersGroup; XdRoots creates
 * exactly one.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

/**
 * The built-in group every user is in; it can't be deleted.
 */
class XdAllUsersGroup(entity: Entity) : XdBaseUserGroup(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdAllUsersGroup>("JPAllUsersGroup")
}
