/*
 * Links an LDAP auth module to one user group, as a child of the module that points at exactly one
 * group.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.xd

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer
import jetbrains.jetpass.userManagement.persistence.dnq.XdUserGroup

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * A group that the module's users are put in; they leave it when the directory no longer accepts them.
 */
class XdLdapGroupMapping(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdLdapGroupMapping>("JPLdapGroupMapping", SpringStoreContainer)

    /**
     * Paired with the module's groupMappings, so every mapping belongs to exactly one module.
     */
    var authModule: XdLdapAuthModule by xdParent(XdLdapAuthModule::groupMappings)
    /**
     * CASCADE deletes the mapping when its group is deleted, so a mapping never points at a
     * missing group.
     */
    var group by xdLink1(XdUserGroup, onTargetDelete = OnDeletePolicy.CASCADE)
}
