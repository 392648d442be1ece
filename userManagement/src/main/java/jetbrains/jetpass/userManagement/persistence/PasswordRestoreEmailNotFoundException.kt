/*
 * A restore failure carrying the unmatched email in its message and as the email parameter.
 */
package jetbrains.jetpass.userManagement.persistence

class PasswordRestoreEmailNotFoundException(email: String) : PasswordRestoreException(
        "restore-password-email-not-found",
        "Cannot send password restore email, because no account with email <$email> was found",
        mapOf("email" to email)
)
