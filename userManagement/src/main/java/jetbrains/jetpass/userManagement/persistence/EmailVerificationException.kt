/*
 * Signals a write that would leave SMTP settings and required email verification in conflict. Each
 * factory pairs a fixed error code with a message saying which setting must be changed first.
 */
package jetbrains.jetpass.userManagement.persistence

import jetbrains.jetpass.dao.api.DataWriteException

class EmailVerificationException(code: String, message: String) : DataWriteException(code, message) {
    companion object {
        /**
         * Each code names the blocked action and the setting that blocks it: smtpSettingsDisabled
         * uses the first code, and verificationRequired uses the second.
         */
        val REQUIRE_VERIFICATION_FAILED_SMTP_DISABLED_CODE = "emailVerification-requireVerificationFailed-smtpDisabled"
        val SMTP_DISABLE_FAILED_REQUIRE_VERIFICATION_ENABLED_CODE = "emailVerification-enableSmtpFailed-requireVerificationEnabled"

        fun smtpSettingsDisabled() =
                EmailVerificationException(REQUIRE_VERIFICATION_FAILED_SMTP_DISABLED_CODE, "You cannot enable the email verification" +
                        " as the SMTP settings are disabled, enable it first")

        fun verificationRequired() =
                EmailVerificationException(SMTP_DISABLE_FAILED_REQUIRE_VERIFICATION_ENABLED_CODE, "You cannot disable the SMTP notification" +
                        " as the email verification is enabled in the system settings, disable it first.")
    }
}
