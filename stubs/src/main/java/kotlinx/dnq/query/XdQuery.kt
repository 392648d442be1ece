// Stand-in for the outside entity DSL library: lazy queries over entities, read in the session
// current when a terminal call runs.
package kotlinx.dnq.query

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdLinkField
import kotlinx.dnq.XdModel
import kotlin.reflect.KProperty1

open class XdQuery<out T : XdEntity>(internal val source: () -> Sequence<T>)

/** The targets of a multiple link (or the children) of [owner]. */
class XdMutableQuery<T : XdEntity> internal constructor(private val owner: XdEntity, private val link: XdLinkField<*>) :
    XdQuery<T>({
        @Suppress("UNCHECKED_CAST")
        link.targets(owner.entity).asSequence().map { XdModel.toXd(it) as T }
    }) {
    private val session get() = owner.entity.store.session()

    fun add(entity: T) {
        val opposite = link.opposite
        if (opposite != null) session.setLink(entity.entity.id, opposite, owner.entity.id, link.name)
        else session.addLink(owner.entity.id, link.name, entity.entity.id)
    }

    fun remove(entity: T) {
        val opposite = link.opposite
        if (opposite != null) session.removeLink(entity.entity.id, opposite, owner.entity.id, link.name)
        else session.removeLink(owner.entity.id, link.name, entity.entity.id)
    }
}

class XdSearchingNode(internal val matches: (XdEntity) -> Boolean)

/** The value of [property] of [entity] as stored (a link gives its target); null when its class has no such field. */
internal fun fieldValue(entity: XdEntity, property: KProperty1<*, *>): Any? =
    XdModel.fieldsOf(entity.javaClass)[property.name]?.raw(entity.entity)

infix fun <R : XdEntity, T> KProperty1<R, T>.eq(value: T?) = XdSearchingNode { fieldValue(it, this) == value }
infix fun <R : XdEntity, T> KProperty1<R, T>.ne(value: T?) = XdSearchingNode { fieldValue(it, this) != value }
infix fun XdSearchingNode.and(other: XdSearchingNode) = XdSearchingNode { matches(it) && other.matches(it) }

fun <T : XdEntity> XdEntityType<T>.query(node: XdSearchingNode): XdQuery<T> = all().query(node)
fun <T : XdEntity> XdQuery<T>.query(node: XdSearchingNode): XdQuery<T> = XdQuery { source().filter { node.matches(it) } }

fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = source()
fun <T : XdEntity> XdQuery<T>.toList(): List<T> = source().toList()
fun <T : XdEntity> XdQuery<T>.any(): Boolean = source().any()
fun <T : XdEntity> XdQuery<T>.none(): Boolean = source().none()
fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = source().firstOrNull()

fun <T : XdEntity, S : XdEntity> XdQuery<T>.mapDistinct(mapping: (T) -> S?): XdQuery<S> =
    XdQuery { source().mapNotNull(mapping).distinct() }

fun <T : XdEntity> XdQuery<T>.exclude(entity: XdEntity): XdQuery<T> = XdQuery { source().filter { it != entity } }

fun <T : XdEntity> XdQuery<T>.sortedBy(property: KProperty1<T, *>): XdQuery<T> = XdQuery {
    @Suppress("UNCHECKED_CAST")
    source().sortedWith { a, b -> compareValues(fieldValue(a, property) as Comparable<Any>?, fieldValue(b, property) as Comparable<Any>?) }
}

/** Removes each of [elements] from this multiple link. */
fun <T : XdEntity> XdMutableQuery<T>.removeAll(elements: Iterable<T>) = elements.forEach { remove(it) }
