// Stand-in for the outside entity store library: the store seen through sessions, and flush listeners.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.metadata.ModelMetaData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface TransientEntityStore {
    val modelMetaData: ModelMetaData?
    val queryEngine: QueryEngine

    /** The innermost open session of this thread. */
    val threadSession: TransientStoreSession?

    /** Runs [block] in a new session and commits it; an exception aborts the session and is rethrown. */
    fun <T> transactional(block: (TransientStoreSession) -> T): T
}

enum class EntityChangeType { ADD, UPDATE, REMOVE }

class TransientEntityChange(val entity: Entity, val changeType: EntityChangeType)

/** Told of a session's changes during flush, before they are kept; a throw stops the flush. */
interface TransientStoreSessionListener {
    fun flushing(session: TransientStoreSession, changes: List<TransientEntityChange>)
}

interface IEntityListener<in T> {
    fun beforeRemove(removed: T) {}
}

/** Hands each change to the listeners added for a type in the changed entity's type chain. */
class EventsMultiplexer : TransientStoreSessionListener {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<IEntityListener<Entity>>>()

    fun addListener(entityType: String, listener: IEntityListener<Entity>) {
        listeners.getOrPut(entityType) { CopyOnWriteArrayList() }.add(listener)
    }

    fun removeListener(entityType: String, listener: IEntityListener<Entity>) {
        listeners[entityType]?.remove(listener)
    }

    override fun flushing(session: TransientStoreSession, changes: List<TransientEntityChange>) {
        for (change in changes) {
            // Only removals reach listeners in this stub; the library's multiplexer also
            // dispatches added and updated entities.
            if (change.changeType != EntityChangeType.REMOVE) continue
            for (type in change.entity.types) {
                listeners[type]?.forEach { it.beforeRemove(change.entity) }
            }
        }
    }
}
