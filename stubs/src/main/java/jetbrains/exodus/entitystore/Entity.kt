// Stand-in for the outside entity store library: the stored records, kept in one file of a folder.
package jetbrains.exodus.entitystore

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** A handle of a stored entity; what it holds is read in the session current on this thread. */
class Entity(val store: TransientEntityStoreImpl, val id: Long) {
    /** The entity type name, then the names of its super types. */
    internal val types: List<String> get() = store.read(id)?.types.orEmpty()
    val type: String get() = types.firstOrNull() ?: ""

    override fun equals(other: Any?) = other is Entity && other.id == id && other.store === store
    override fun hashCode() = id.hashCode()
    override fun toString() = "$type[$id]"
}

/** One entity: its type chain, the class that wraps it, properties (String, Boolean, Int, Long, ByteArray), links. */
internal class Rec(val id: Long, types: List<String>, val className: String) : Serializable {
    val types = ArrayList(types)
    val props = HashMap<String, Any>()
    val links = HashMap<String, LinkedHashSet<Long>>()

    fun copy() = Rec(id, types, className).also { c ->
        c.props.putAll(props)
        links.forEach { (name, ids) -> c.links[name] = LinkedHashSet(ids) }
    }

    fun isDefined(field: String) = props[field] != null || !links[field].isNullOrEmpty()

    /** Values of the fields of a unique index; null when one of them is not set. */
    fun indexKey(fields: List<String>): List<Any>? =
        fields.map { props[it] ?: links[it]?.takeIf { ids -> ids.isNotEmpty() }?.toList() ?: return null }

    companion object {
        private const val serialVersionUID = 1L
    }
}

interface PersistentEntityStore {
    fun close()
}

/** Committed entities of the folder [location]; every commit rewrites its data file. */
class PersistentEntityStoreImpl(val location: File) : PersistentEntityStore {
    /**
     * Records are kept as one Java-serialized list here, unlike Xodus, which stores data in an
     * append-only log of files.
     */
    private val file = File(location, "entities.bin")
    internal val records = ConcurrentHashMap<Long, Rec>()
    internal val nextId = AtomicLong(1)

    init {
        location.mkdirs()
        if (file.exists()) {
            ObjectInputStream(file.inputStream().buffered()).use { input ->
                nextId.set(input.readLong())
                @Suppress("UNCHECKED_CAST")
                (input.readObject() as List<Rec>).forEach { records[it.id] = it }
            }
        }
    }

    /** Keeps a session's changes: new and removed entities whole, for the others only the fields it changed. */
    @Synchronized
    internal fun apply(own: Map<Long, Rec>, created: Set<Long>, removed: Set<Long>, changes: Map<Long, Set<String>>) {
        for ((id, fields) in changes) {
            val mine = own[id]
            when {
                id in removed -> records.remove(id)
                mine == null -> {}
                id in created -> records[id] = mine
                else -> {
                    val merged = records[id]?.copy() ?: continue
                    for (field in fields) {
                        mine.props[field]?.let { merged.props[field] = it } ?: merged.props.remove(field)
                        mine.links[field]?.let { merged.links[field] = it } ?: merged.links.remove(field)
                    }
                    records[id] = merged
                }
            }
        }
        save()
    }

    private fun save() {
        val tmp = File(location, "entities.tmp")
        ObjectOutputStream(tmp.outputStream().buffered()).use { out ->
            out.writeLong(nextId.get())
            out.writeObject(ArrayList(records.values))
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    /**
     * Does nothing in this stub, whereas the library's close closes the underlying environment.
     */
    override fun close() {}
}
