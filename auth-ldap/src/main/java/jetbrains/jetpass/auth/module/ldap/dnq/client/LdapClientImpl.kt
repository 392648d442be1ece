/*
 * Runs each authenticator call inside a legacy transaction, because the authenticator reads the
 * module entity and records statuses and bans on the user's stored login.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client

import jetbrains.jetpass.auth.module.ldap.api.user.details.LdapUserDetailsImpl
import jetbrains.jetpass.auth.module.ldap.dnq.client.authenticators.BindAccountLdapAuthenticator
import jetbrains.jetpass.auth.module.ldap.dnq.client.authenticators.LdapAuthenticator
import jetbrains.jetpass.auth.module.ldap.dnq.xd.XdLdapAuthModule
import jetbrains.jetpass.dnq.legacyTransactional

/**
 * Signs users in through an LDAP auth module and reads users and groups from its directory.
 */
class LdapClientImpl(authModule: XdLdapAuthModule, useOldUserIdScheme: Boolean = false) {
    /**
     * Always the bind-account authenticator. The flag picks the older user id scheme, and the test
     * shows it returns the login instead of the configured id attribute.
     */
    private val authenticator: LdapAuthenticator = BindAccountLdapAuthenticator(authModule, useOldUserIdScheme)

    /**
     * Null when no entry matches, as for the login "j*". A refused bind throws
     * LdapAuthenticationException instead.
     */
    fun authenticate(username: String, password: String): LdapUserDetailsImpl? =
        legacyTransactional { authenticator.authenticate(username, password) }

    /** Reads the user and the account's status without a password, banning the user when the directory no longer accepts it. */
    fun getExternalUserDetails(username: String): LdapUserDetailsImpl? =
        legacyTransactional { authenticator.getExternalUserDetails(username, "") }

    /**
     * All group names the module's bind account can see. An empty list comes back when the bind
     * gives no context.
     */
    fun getGroups(): List<String> = legacyTransactional { authenticator.getGroups() }
}
