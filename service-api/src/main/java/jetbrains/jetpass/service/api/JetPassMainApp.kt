package jetbrains.jetpass.service.api

/**
 * The running application; the program's start implements it.
 */
interface JetPassMainApp
