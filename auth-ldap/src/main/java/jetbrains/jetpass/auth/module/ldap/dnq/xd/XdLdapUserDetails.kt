/*
 * The stored link between a user and their login in one LDAP module. It holds the last refusal
 * status the directory gave that account.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.xd

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserDetails
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObjectNaturalEntityType

import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A user's login in an LDAP auth module, with the last failure status the directory gave the account;
 * it is cleared when the directory accepts the account again.
 */
class XdLdapUserDetails(entity: Entity) : XdBaseUserDetails(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdLdapUserDetails>("JPLdapUserDetails")

    /**
     * Trimmed, so surrounding spaces never reach lookups by login.
     */
    var username by xdRequiredStringProp(trimmed = true)
    /**
     * Holds an LdapBanReason status such as "ACCOUNT_DISABLED", and is null while the directory
     * accepts the account.
     */
    var userStatus by xdStringProp()
}
