// Stand-in for the outside entity store library: what is known of the entity types.
package jetbrains.exodus.query.metadata

import java.util.concurrent.ConcurrentHashMap

interface ModelMetaData {
    val entitiesMetaData: Iterable<EntityMetaData>
}

class ModelMetaDataImpl : ModelMetaData {
    private val byType = ConcurrentHashMap<String, EntityMetaData>()

    override val entitiesMetaData: Iterable<EntityMetaData> get() = byType.values.toList()

    fun addEntityMetaData(emd: EntityMetaData) {
        byType[emd.type] = emd
    }
}

class EntityMetaData(val type: String, val superType: String?, val indexes: Set<Index>)

/** A unique index: no two entities whose type chain holds [ownerEntityType] share the values of [fields]. */
data class Index(val ownerEntityType: String, val fields: List<String>)
