package jetbrains.jetpass.notification

/**
 * A service as notification templates see it.
 */
class FMService(val name: String, val homeUrl: String, val icon: FMIcon?)
