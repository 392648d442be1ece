/*
 * The abstract base of entities identified by a string uuid, together with the entity-type base
 * that places such types in the store of the Spring context. The uuid is required, so an entity
 * created without initUUID or its own uuid fails at flush.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import java.util.UUID

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp

/**
 * An entity known by a random uuid, which is its id outside the store; [initUUID] gives it one on creation.
 */
abstract class XdUUIDObject(entity: Entity) : XdEntity(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdUUIDObject>("JPUUIDObject")

    var uuid by xdRequiredStringProp()

    /**
     * Subclasses override this for display; XdEmailContact returns its address.
     */
    open val presentation: String get() = uuid

    fun initUUID() {
        // This gives a random 36-character string of the usual 8-4-4-4-12 hex form.
        uuid = UUID.randomUUID().toString()
    }
}

/**
 * The entity type of a uuid object, kept in the store of the Spring context.
 */
abstract class XdUUIDObjectNaturalEntityType<T : XdUUIDObject>(entityTypeName: String) :
        XdNaturalEntityType<T>(entityTypeName, SpringStoreContainer)
