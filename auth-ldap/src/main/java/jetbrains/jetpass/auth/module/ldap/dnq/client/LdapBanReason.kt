/*
 * Fixed reasons a directory can refuse an account for, each pairing the status stored on the login
 * with the text of the ban.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client

/**
 * Why the directory no longer accepts an account: the status kept on the user's LDAP credentials
 * and the reason the user is banned with.
 */
class LdapBanReason(val status: String, val banReason: String)

/**
 * Not a value in the data-code map, so the exception's reason never yields it; callers choose it
 * directly.
 */
val LDAP_NO_SUCH_OBJECT = LdapBanReason("NO_SUCH_OBJECT", "Account not found in LDAP")
val AD_ACCOUNT_DISABLED = LdapBanReason("ACCOUNT_DISABLED", "Account is disabled in Active Directory")
val AD_ACCOUNT_EXPIRED = LdapBanReason("ACCOUNT_EXPIRED", "Account has expired in Active Directory")
val AD_ACCOUNT_LOCKED_OUT = LdapBanReason("ACCOUNT_LOCKED_OUT", "Account is locked out in Active Directory")
