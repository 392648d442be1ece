/*
 * Carries an LDAP failure, together with the Active Directory data code it may hold, and turns
 * that code into a ban reason.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client

import javax.naming.AuthenticationException
import javax.naming.NamingException

/**
 * A failed LDAP sign-in. [code] is the directory's own reason, e.g. Active Directory's "533" from
 * "data 533" in its error message.
 */
class LdapAuthenticationException(message: String, val code: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause) {

    /**
     * Null when there is no code, or for any code besides the three mapped, so only those three
     * give a reason.
     */
    val reason: LdapBanReason? get() = AD_REASONS[code]

    companion object {
        private val AD_REASONS = mapOf(
            "533" to AD_ACCOUNT_DISABLED,
            "701" to AD_ACCOUNT_EXPIRED,
            "775" to AD_ACCOUNT_LOCKED_OUT,
        )
        /**
         * Matches "data" and then hex digits after a word boundary. For "AcceptSecurityContext
         * error, data 533, v3839", group 1 is "533".
         */
        private val AD_DATA_CODE = Regex("""\bdata ([0-9a-fA-F]+)""")

        fun tryParse(ex: NamingException): LdapAuthenticationException? {
            // Null when the message is null or holds no data code, which leaves the choice of a
            // generic error to the caller.
            val code = AD_DATA_CODE.find(ex.message ?: return null)?.groupValues?.get(1) ?: return null
            return LdapAuthenticationException("LDAP refused the request: ${ex.message}", code, ex)
        }

        /**
         * A refusal with a data code keeps that code. Any other refusal gets the generic
         * invalid-credentials message and no code.
         */
        fun bindUserInvalid(ex: AuthenticationException) =
            tryParse(ex) ?: LdapAuthenticationException("Invalid LDAP credentials", cause = ex)

        /**
         * Carries no code, so its reason is always null and it never leads to a ban.
         */
        fun cantGetUser(ex: NamingException) =
            LdapAuthenticationException("Can't get user from LDAP: ${ex.message}", cause = ex)

        /** The directory's code becomes the reason the caller is told. */
        fun convertExceptionCode(ex: LdapAuthenticationException) =
            ex.reason?.let { LdapAuthenticationException(it.banReason, ex.code, ex) } ?: ex
    }
}
