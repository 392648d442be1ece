/*
 * A log record of one ban change, written by XdUser.beforeFlush.
 */
package jetbrains.jetpass.userManagement.persistence.dnq.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdStringProp

/**
 * A change of a user's ban: the user's uuid, the ban reason after it, when, and who made it.
 */
class XdEvent(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdEvent>("JPEvent", SpringStoreContainer)

    /**
     * The user's uuid is stored as a string, not as a link, so the record stays readable after the
     * user is deleted.
     */
    var user by xdStringProp()
    var banReason by xdStringProp()
    /**
     * This holds epoch milliseconds from System.currentTimeMillis().
     */
    var startedAt by xdNullableLongProp()
    var authorUUID by xdStringProp()
}
