/*
 * The entity type of the built-in global project, stored as JPGlobalProject; XdRoots creates it
 * with key "global".
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

/**
 * The built-in project that holds what belongs to no other project; it can't be deleted.
 */
class XdGlobalProject(entity: Entity) : XdProject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdGlobalProject>("JPGlobalProject")
}
