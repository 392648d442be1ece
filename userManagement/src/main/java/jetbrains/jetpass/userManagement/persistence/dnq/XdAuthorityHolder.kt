/*
 * The abstract common supertype of users and groups, stored as JPAuthorityHolder.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

/**
 * Users and groups: what roles and dashboards are given to.
 */
abstract class XdAuthorityHolder(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdAuthorityHolder>("JPAuthorityHolder")
}
