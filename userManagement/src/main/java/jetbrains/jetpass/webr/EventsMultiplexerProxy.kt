/*
 * Adds and removes listeners on the transient store's events multiplexer. Listeners are typed by T
 * for the caller and unchecked-cast to Entity listeners for the multiplexer.
 */
package jetbrains.jetpass.webr

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.entitystore.Entity

/**
 * Adds and removes entity listeners, by entity type name, on the events multiplexer of [store].
 */
class EventsMultiplexerProxy<T>(private val store: TransientEntityStoreImpl) {
    /**
     * The cast is unchecked, so a caller must register under the entity type name whose entities
     * really are T.
     */
    @Suppress("UNCHECKED_CAST")
    fun addListener(entityTypeName: String, listener: IEntityListener<T>) =
        store.eventsMultiplexer.addListener(entityTypeName, listener as IEntityListener<Entity>)

    @Suppress("UNCHECKED_CAST")
    fun removeListener(entityTypeName: String, listener: IEntityListener<T>) =
        store.eventsMultiplexer.removeListener(entityTypeName, listener as IEntityListener<Entity>)
}
