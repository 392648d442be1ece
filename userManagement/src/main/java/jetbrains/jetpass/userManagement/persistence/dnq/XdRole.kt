package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

/**
 * The concrete role type over XdBaseRole, stored as JPRole.
 */
class XdRole(entity: Entity) : XdBaseRole(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdRole>("JPRole")
}
