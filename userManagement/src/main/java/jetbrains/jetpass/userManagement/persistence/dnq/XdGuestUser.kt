/*
 * The entity type of the built-in guest user, stored as JPGuestUser; XdRoots creates it with login
 * "guest".
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

/**
 * The one user that stands for anyone not signed in; built in, it can't be deleted.
 */
class XdGuestUser(entity: Entity) : XdBaseUser(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdGuestUser>("JPGuestUser")
}
