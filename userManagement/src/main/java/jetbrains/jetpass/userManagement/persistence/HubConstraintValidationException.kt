/*
 * Base constraint exception that adds a code, an optional field name and parameters to the
 * integrity-violation message, display text and entity.
 */
package jetbrains.jetpass.userManagement.persistence

import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity

abstract class HubConstraintValidationException(
    val code: String,
    message: String,
    displayMessage: String = message,
    entity: Entity? = null,
    val field: String? = null,
    val parameters: Map<String, String> = emptyMap(),
    cause: Throwable? = null
) : DataIntegrityViolationException(message, displayMessage, entity) {

    init {
        // The cause is not passed to the parent constructor, so it is attached here only when one
        // is given.
        cause?.let { initCause(it) }
    }
}
