package jetbrains.jetpass.notification

/**
 * A user as notification templates see it.
 */
class FMUser(val login: String, val visibleName: String?, val email: String)
