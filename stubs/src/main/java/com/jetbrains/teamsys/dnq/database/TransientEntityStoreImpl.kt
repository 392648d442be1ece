// Stand-in for the outside entity store library: the store the entity classes work through.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.EventsMultiplexer
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.Rec
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.metadata.ModelMetaData
import java.util.concurrent.CopyOnWriteArrayList

class TransientEntityStoreImpl(val persistentStore: PersistentEntityStoreImpl) : TransientEntityStore {
    override var modelMetaData: ModelMetaData? = null
    override lateinit var queryEngine: QueryEngine
    internal val hasQueryEngine get() = this::queryEngine.isInitialized

    val eventsMultiplexer = EventsMultiplexer()
    internal val listeners = CopyOnWriteArrayList<TransientStoreSessionListener>()

    private val sessions = ThreadLocal.withInitial { ArrayDeque<TransientStoreSession>() }

    fun addListener(listener: TransientStoreSessionListener) {
        listeners += listener
    }

    override val threadSession: TransientStoreSession? get() = sessions.get().lastOrNull()

    /** Opens a new session on this thread; it is [threadSession] until it is committed or aborted. */
    private fun beginSession() = TransientStoreSession(this).also { sessions.get().addLast(it) }

    internal fun sessionClosed(session: TransientStoreSession) {
        sessions.get().remove(session)
    }

    override fun <T> transactional(block: (TransientStoreSession) -> T): T {
        val session = beginSession()
        try {
            return block(session).also { session.commit() }
        } catch (e: Throwable) {
            if (session.isOpened) session.abort()
            throw e
        }
    }

    /** The session of this thread for a change; there is none outside a transaction. */
    internal fun session() = threadSession ?: throw IllegalStateException("No transaction is open on this thread")

    internal fun read(id: Long): Rec? = threadSession?.read(id) ?: persistentStore.records[id]
    internal fun isRemoved(id: Long) = threadSession?.isRemoved(id) ?: (persistentStore.records[id] == null)
    internal fun liveIds(): List<Long> = threadSession?.liveIds() ?: persistentStore.records.keys.sorted()

    /**
     * Does nothing in this stub, whereas the library's close shuts the store down and closes its
     * persistent store.
     */
    fun close() {}
}

object TransientStoreUtil {
    /** While true, flush does not check unique indices. */
    @Volatile
    var postponeUniqueIndexes = false
}
