/*
 * The entity type of the built-in root service, stored as JPRootService; XdRoots creates it named
 * "Security".
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

/**
 * The built-in service of this server itself; it can't be deleted.
 */
class XdRootService(entity: Entity) : XdService(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdRootService>("JPRootService")
}
