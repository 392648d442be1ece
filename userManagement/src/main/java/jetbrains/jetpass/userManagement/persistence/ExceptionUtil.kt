package jetbrains.jetpass.userManagement.persistence

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException

import kotlinx.dnq.XdEntity

/**
 * Throws [ConstraintsValidationException] wrapping a [UserConstraintValidationException] that points
 * to [XdEntity.entity] if this entity was not removed.
 */
fun XdEntity.throwUserConstraintValidationException(message: String): Nothing =
    throw ConstraintsValidationException(
        if (isRemoved) {
            // For a removed entity, the error carries only the message, with no entity reference.
            UserConstraintValidationException(message)
        } else {
            UserConstraintValidationException(message, entity)
        }
    )
