// Stand-in for the outside entity store library: the errors a flush raises.
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.entitystore.Entity

open class DataIntegrityViolationException(
    message: String,
    val displayMessage: String,
    val entity: Entity?
) : RuntimeException(message)

class UserConstraintValidationException(message: String, entity: Entity? = null) :
    DataIntegrityViolationException(message, message, entity)

/**
 * Takes a single cause here, while the library's exception carries a set of violations.
 */
class ConstraintsValidationException(cause: DataIntegrityViolationException) : RuntimeException(cause.message, cause)
