/*
 * Defines the query engine and sort engine for the transient store.
 */
package jetbrains.jetpass.webr

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.SortEngine
import jetbrains.exodus.query.metadata.ModelMetaData

/**
 * The query engine of the transient store; setting [entityStore] makes it that store's engine.
 */
class TransientQueryEngine(modelMetaData: ModelMetaData, persistentStore: PersistentEntityStoreImpl) :
    QueryEngine(modelMetaData, persistentStore) {
    var entityStore: TransientEntityStoreImpl? = null
        set(value) {
            field = value
            // Assigning a store also makes this engine that store's query engine; assigning null
            // leaves the previous store as it was.
            value?.queryEngine = this
        }
}

class TransientSortEngine : SortEngine()
