/*
 * Mutable result of a directory lookup. Every field starts null, so callers have to check each one
 * before use.
 */
package jetbrains.jetpass.auth.module.ldap.api.user.details

import jetbrains.jetpass.pojo.api.authority.profile.EmailContactImpl
import jetbrains.jetpass.pojo.api.authority.profile.JabberContactImpl

/**
 * Details of a user as read from the directory.
 */
class LdapUserDetailsImpl {
    var userid: String? = null
    var fullName: String? = null
    var email: EmailContactImpl? = null
    var jabber: JabberContactImpl? = null
    var vcsName: String? = null
    var ldapGroupNames: List<String>? = null
    /**
     * Maps an attribute name to its value. The test shows a binary photo stored under its name
     * with a null value, so a present key does not mean a readable value.
     */
    var rawAttributes: Map<String, String?>? = null
    var ldapEmails: List<String>? = null
}
