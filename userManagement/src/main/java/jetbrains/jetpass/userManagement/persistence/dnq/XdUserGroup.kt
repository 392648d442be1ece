/*
 * The concrete user-made group type, stored as JPUserGroup.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

class XdUserGroup(entity: Entity) : XdBaseUserGroup(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdUserGroup>("JPUserGroup")
}
