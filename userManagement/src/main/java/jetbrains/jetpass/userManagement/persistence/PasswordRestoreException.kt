/*
 * Password-restore failures reported as constraint validation errors, each with a fixed code, a
 * message and parameters. The companion factories give one instance per failure kind.
 */
package jetbrains.jetpass.userManagement.persistence

open class PasswordRestoreException(
        code: String, message: String, parameters: Map<String, String> = emptyMap()) :
        HubConstraintValidationException(code, message, parameters = parameters) {
    /**
     * Each call builds a new instance; only emailNotFound returns the subclass and carries
     * parameters.
     */
    companion object {
        fun passwordNotChanged() = PasswordRestoreException(
                "restore-password-not-changed",
                "Cannot change password, because the new password is the same as the current one")

        /**
         * Its declared type is the subclass, so callers can catch it apart from other restore
         * failures.
         */
        fun emailNotFound(email: String) = PasswordRestoreEmailNotFoundException(email)

        fun invalidCode() = PasswordRestoreException(
                "restore-password-invalid-code",
                "Cannot change password, because password restore code is not valid")

        fun expired() = PasswordRestoreException(
                "restore-password-expired",
                "Cannot change password, because password restore request has expired")

        fun emailMismatch() = PasswordRestoreException(
                "restore-password-email-mismatch",
                "Cannot change password, because an email address for this user account has been changed")
    }
}
