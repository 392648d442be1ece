// Stand-in for the outside entity store library: the query engine holds the enforced unique indices.
package jetbrains.exodus.query

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.query.metadata.Index
import jetbrains.exodus.query.metadata.ModelMetaData

/**
 * An empty class in this stub, unlike the entity store library's SortEngine, which sorts query
 * results.
 */
open class SortEngine

open class QueryEngine(val modelMetaData: ModelMetaData, val persistentStore: PersistentEntityStoreImpl) {
    open var sortEngine: SortEngine? = null
    val uniqueKeyIndicesEngine = UniqueKeyIndicesEngine(persistentStore)
}

class UniqueKeyIndicesEngine(private val persistentStore: PersistentEntityStoreImpl) {
    @Volatile
    var indexes: Set<Index> = emptySet()
        private set

    /** Enforces [indexes] from now on; throws, keeping the previous ones, when stored data already breaks one. */
    fun updateUniqueKeyIndices(indexes: Iterable<Index>) {
        val all = indexes.toSet()
        synchronized(persistentStore) {
            for (index in all) {
                val keys = HashSet<List<Any>>()
                for (rec in persistentStore.records.values) {
                    if (index.ownerEntityType !in rec.types) continue
                    val key = rec.indexKey(index.fields) ?: continue
                    if (!keys.add(key)) {
                        val message = "${index.ownerEntityType} ${index.fields} is not unique in the stored data: $key"
                        throw ConstraintsValidationException(DataIntegrityViolationException(message, message, null))
                    }
                }
            }
            this.indexes = all
        }
    }
}
