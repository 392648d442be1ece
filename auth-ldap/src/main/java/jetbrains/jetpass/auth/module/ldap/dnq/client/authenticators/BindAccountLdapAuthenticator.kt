/*
 * Searches always run as the module's configured account. A user's password is checked only by a
 * second bind as the entry that was found.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client.authenticators

import jetbrains.jetpass.auth.module.ldap.api.user.details.LdapUserDetailsImpl
import jetbrains.jetpass.auth.module.ldap.dnq.client.LdapAuthenticationException
import jetbrains.jetpass.auth.module.ldap.dnq.xd.XdLdapAuthModule

/**
 * Finds users with the module's bind account (anonymously when none is set) and checks a password
 * by binding as the entry found.
 */
class BindAccountLdapAuthenticator(authSetting: XdLdapAuthModule, useOldUserIdScheme: Boolean) :
    LdapAuthenticator(authSetting, useOldUserIdScheme) {

    /**
     * Ignores the caller's name and password. An unset bind name or password becomes empty, and
     * two empty values bind anonymously.
     */
    override fun getBindCredentials(username: String, password: String) =
        BindCredentials(authSetting.bindUserName ?: "", authSetting.bindPassword ?: "")

    override fun logAuthenticationStart(username: String) {
        logger.info { "Authenticating user $username in auth module ${authSetting.name}" }
    }

    override fun authenticateUser(userCn: String, password: String, username: String): Boolean {
        // a bind with an empty password is anonymous and proves nothing
        if (password.isEmpty()) return false
        try {
            // The context is closed at once, because only the bind's success matters. A null
            // context means the bind failed quietly, so the result is false.
            bindUser(BindCredentials(userCn, password), username)?.close() ?: return false
            return true
        } catch (ex: LdapAuthenticationException) {
            // Only a mapped Active Directory code records a status and a ban; the exception is
            // rethrown either way.
            ex.reason?.let { processInvalidCredentials(username, it.status, it.banReason) }
            throw ex
        }
    }

    override fun getExternalUserDetails(usernameWithDomain: String, password: String): LdapUserDetailsImpl? {
        // Drops a domain prefix, so CORP\jdoe becomes jdoe. A name with no backslash is kept
        // whole.
        val username = usernameWithDomain.substringAfter("\\")
        try {
            // use closes the context even when the search throws; the search results are closed
            // the same way inside it.
            return bindUser(getBindCredentials(username, password), username)?.use { context ->
                val (domainObjAttr, searchResults) = searchForUserAndDomainAttributes(context, username, true)
                val (filter, userSearchResult) = searchResults
                userSearchResult.use { processSearchResults(username, password, filter, it, domainObjAttr, true) }
            }
        } catch (ex: LdapAuthenticationException) {
            // A mapped code replaces the message with the ban reason text the caller sees; other
            // exceptions pass on unchanged.
            throw LdapAuthenticationException.convertExceptionCode(ex)
        }
    }

    /**
     * Binds as the module's account; a null context yields an empty list.
     */
    override fun getGroups(): List<String> =
        bindUser(getBindCredentials("", ""))?.use { getGroups(it) } ?: emptyList()
}
