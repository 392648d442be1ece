package jetbrains.jetpass.auth.module.ldap.dnq.client.authenticators

/**
 * The name and password of an LDAP bind; both empty for an anonymous bind.
 */
class BindCredentials(val username: String, val password: String)
