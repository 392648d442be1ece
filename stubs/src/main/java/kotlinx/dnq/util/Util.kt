// Stand-in for the outside entity DSL library: field state of an entity, and the metadata set-up.
package kotlinx.dnq.util

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.query.metadata.EntityMetaData
import jetbrains.exodus.query.metadata.Index
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdEnumEntityType
import kotlin.reflect.KProperty1

/** Whether [property] has a value, or its link a target. */
fun <R : XdEntity> R.isDefined(property: KProperty1<R, *>): Boolean =
    entity.store.read(entity.id)?.isDefined(property.name) == true

/** Whether [property] was changed in the current session since its last flush. */
fun <R : XdEntity> R.hasChanges(property: KProperty1<R, *>): Boolean =
    entity.store.threadSession?.hasChanges(entity.id, property.name) == true

/**
 * Records each type with its super type and composite indices in the store's metadata, then creates
 * or updates the enum entities, running each enumField block.
 */
fun initMetaData(hierarchy: Map<String, XdEntityType<*>>, store: TransientEntityStore) {
    hierarchy.values.toList().forEach { it.typeChain }
    val types = hierarchy.values.toList()
    val metaData = store.modelMetaData as? ModelMetaDataImpl
    for (type in types) {
        val indexes = type.compositeIndices.map { fields -> Index(type.entityType, fields.map { it.name }) }.toSet()
        metaData?.addEntityMetaData(EntityMetaData(type.entityType, type.typeChain.getOrNull(1), indexes))
    }
    store.transactional { types.filterIsInstance<XdEnumEntityType<*>>().forEach { it.initEnumFields() } }
}
