/*
 * Persistent settings of one LDAP auth module, kept as a store entity through delegated
 * properties. The authenticator reads them inside a transaction.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.xd

import javax.net.ssl.SSLContext

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.dnq.XdAuthModule
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObjectNaturalEntityType

import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A directory users sign in with: where it is, how users are found in it and which of their
 * attributes are read.
 */
class XdLdapAuthModule(entity: Entity) : XdAuthModule(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdLdapAuthModule>("JPLdapAuthModule")

    /** ldap:// or ldaps:// URL of the directory; its entry holds the groups and the domain's lockout settings. */
    var url by xdRequiredStringProp(trimmed = true)
    /** Where users are searched, relative to [url]. */
    var searchBase by xdRequiredStringProp()
    /** User search filter, "%u" standing for the login; without one, [userIdAttributeName] is matched. */
    var filter by xdStringProp()
    /**
     * When both this and the bind password are unset, searches bind anonymously, because the
     * authenticator turns null into empty strings.
     */
    var bindUserName by xdStringProp()
    var bindPassword by xdStringProp()

    /**
     * Without a filter, searches match this attribute against the login. The test sets it to
     * employeeNumber, so the user id read back is "42" rather than the login.
     */
    var userIdAttributeName by xdStringProp()
    var fullNameAttributeName by xdStringProp()
    var emailAttributeName by xdStringProp()
    var jabberAttributeName by xdStringProp()
    var vcsNameAttributeName by xdStringProp()
    var groupsAttributeName by xdStringProp()

    /**
     * These five attributes let the module read an account's directory status. With them set, the
     * test sees disabled, expired and locked accounts refused, and their users banned.
     */
    var accountExpiresAttributeName by xdStringProp()
    var userAccountControlAttributeName by xdStringProp()
    var lockoutTimeAttributeName by xdStringProp()
    var lockoutThresholdAttributeName by xdStringProp()
    var lockoutDurationAttributeName by xdStringProp()
    var userStatusIgnored by xdBooleanProp()

    var referralIgnored by xdBooleanProp()
    /** Milliseconds; 0 leaves the default. */
    var connectionTimeout by xdIntProp()
    var readTimeout by xdIntProp()

    /**
     * The groups the module's users are put in; each mapping is a child whose parent is this
     * module.
     */
    val groupMappings by xdChildren0_N(XdLdapGroupMapping::authModule)

    /**
     * An ldaps URL, in any letter case, gets the JVM default SSL context; any other scheme gets
     * null.
     */
    fun getSSLContext(): SSLContext? = if (url.startsWith("ldaps:", ignoreCase = true)) SSLContext.getDefault() else null
}
