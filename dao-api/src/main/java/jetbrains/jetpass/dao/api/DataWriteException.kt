package jetbrains.jetpass.dao.api

/**
 * A refused write; the code names the reason for callers.
 */
open class DataWriteException(val code: String, message: String) : RuntimeException(message)
