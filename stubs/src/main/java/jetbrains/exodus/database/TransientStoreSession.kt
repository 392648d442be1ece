// Stand-in for the outside entity store library: a session keeps its own copies of the entities it
// changes; flush runs the checks and hands the changes to the persistent store.
package jetbrains.exodus.database

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.Rec
import kotlinx.dnq.XdLinkField
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.OnDeletePolicy

class TransientStoreSession internal constructor(val store: TransientEntityStoreImpl) {
    private val persistent = store.persistentStore
    private val own = HashMap<Long, Rec>()
    private val created = HashSet<Long>()
    private val removed = LinkedHashSet<Long>()
    private val changes = LinkedHashMap<Long, MutableSet<String>>()

    internal var isOpened = true
        private set

    internal fun read(id: Long): Rec? = own[id] ?: persistent.records[id]
    internal fun isNew(id: Long) = id in created
    internal fun isRemoved(id: Long) = id in removed || read(id) == null
    internal fun hasChanges(id: Long, field: String) = changes[id]?.contains(field) == true

    internal fun liveIds(): List<Long> =
        (persistent.records.keys + own.keys).filter { it !in removed && read(it) != null }.sorted()

    private fun write(id: Long, field: String?): Rec {
        check(isOpened) { "The session is closed" }
        val rec = own.getOrPut(id) { persistent.records[id]?.copy() ?: throw IllegalStateException("Entity $id is removed") }
        val fields = changes.getOrPut(id) { LinkedHashSet() }
        if (field != null) fields += field
        return rec
    }

    internal fun create(types: List<String>, className: String): Long {
        check(isOpened) { "The session is closed" }
        val id = persistent.nextId.getAndIncrement()
        own[id] = Rec(id, types, className)
        created += id
        changes[id] = LinkedHashSet()
        return id
    }

    internal fun setProp(id: Long, name: String, value: Any?) {
        val rec = write(id, name)
        if (value == null) rec.props.remove(name) else rec.props[name] = value
    }

    internal fun addLink(id: Long, name: String, target: Long, opposite: String? = null) {
        write(id, name).links.getOrPut(name) { LinkedHashSet() } += target
        if (opposite != null) addLink(target, opposite, id)
    }

    internal fun removeLink(id: Long, name: String, target: Long, opposite: String? = null) {
        if (read(id)?.links?.get(name)?.contains(target) == true) write(id, name).links[name]!!.remove(target)
        if (opposite != null) removeLink(target, opposite, id)
    }

    /** Points the single link [name] at [target] (or nowhere), keeping the opposite side in step. */
    internal fun setLink(id: Long, name: String, target: Long?, opposite: String?) {
        read(id)?.links?.get(name)?.toList()?.forEach { if (it != target) removeLink(id, name, it, opposite) }
        if (target != null) addLink(id, name, target, opposite)
    }

    /** Removes at once; links are handled by their delete policies, children are removed too. */
    internal fun delete(id: Long) {
        if (id in removed || read(id) == null) return
        val rec = write(id, null)
        removed += id
        val entity = Entity(store, id)
        val fields = XdModel.fieldsOf(entity)
        for ((name, targets) in rec.links.toList()) {
            val link = fields[name] as? XdLinkField<*>
            for (target in targets.toList()) {
                if (link?.onDelete == OnDeletePolicy.CASCADE) delete(target)
                else if (link?.opposite != null) removeLink(target, link.opposite, id)
            }
        }
        for (other in liveIds()) {
            for ((name, targets) in read(other)!!.links.toList()) {
                if (id !in targets || other in removed) continue
                val link = XdModel.fieldsOf(Entity(store, other))[name] as? XdLinkField<*>
                if (link?.onTargetDelete == OnDeletePolicy.CASCADE) delete(other) else removeLink(other, name, id)
            }
        }
    }

    /** Runs the flush steps and keeps the changes; the session stays open. */
    fun flush() {
        check(isOpened) { "The session is closed" }
        synchronized(persistent) {
            runFlushSteps()
            persistent.apply(own, created, removed, changes)
            own.clear(); created.clear(); removed.clear(); changes.clear()
        }
    }

    internal fun commit() {
        try {
            flush()
        } finally {
            close()
        }
    }

    internal fun abort() = close()

    private fun close() {
        isOpened = false
        store.sessionClosed(this)
    }

    private fun runFlushSteps() {
        val done = HashSet<Long>()
        while (true) {
            val todo = changes.keys.filter { it !in removed && it !in done }
            if (todo.isEmpty()) break
            for (id in todo) {
                done += id
                XdModel.toXd(Entity(store, id)).beforeFlush()
            }
        }
        val events = changes.keys.filterNot { it in created && it in removed }.map {
            val type = when (it) {
                in removed -> EntityChangeType.REMOVE
                in created -> EntityChangeType.ADD
                else -> EntityChangeType.UPDATE
            }
            TransientEntityChange(Entity(store, it), type)
        }
        store.listeners.forEach { it.flushing(this, events) }
        val live = changes.keys.filter { it !in removed }
        for (id in live) {
            val entity = Entity(store, id)
            val rec = read(id)!!
            // Stops at the first missing required field, whereas the library reports all
            // violations found in a flush together.
            XdModel.fieldsOf(entity).values.firstOrNull { it.required && it.isMissing(rec) }?.let {
                throw violation("${entity.type}.${it.name} is required", entity)
            }
        }
        if (TransientStoreUtil.postponeUniqueIndexes || !store.hasQueryEngine) return
        for (index in store.queryEngine.uniqueKeyIndicesEngine.indexes) {
            if (live.none { index.ownerEntityType in read(it)!!.types }) continue
            val seen = HashMap<List<Any>, Long>()
            for (id in liveIds()) {
                val rec = read(id)!!
                if (index.ownerEntityType !in rec.types) continue
                val key = rec.indexKey(index.fields) ?: continue
                val other = seen.put(key, id)
                if (other != null && (id in changes || other in changes)) {
                    throw violation("${index.ownerEntityType} ${index.fields} must be unique", Entity(store, id))
                }
            }
        }
    }

    private fun violation(message: String, entity: Entity) =
        ConstraintsValidationException(DataIntegrityViolationException(message, message, entity))
}
