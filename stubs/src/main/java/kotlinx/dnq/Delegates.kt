// Stand-in for the outside entity DSL library: the delegates that declare properties and links.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.Rec
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** A stored field; it learns its name and registers with the entity class when an instance is made. */
abstract class XdField<V>(internal val required: Boolean) : ReadWriteProperty<XdEntity, V> {
    lateinit var name: String
        internal set

    operator fun provideDelegate(thisRef: XdEntity, property: KProperty<*>): XdField<V> {
        name = property.name
        XdModel.registerField(thisRef.javaClass, this)
        return this
    }

    /** The value as conditions and sorting see it. */
    internal abstract fun raw(entity: Entity): Any?

    internal open fun isMissing(rec: Rec) = !rec.isDefined(name)

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: V) {
        throw UnsupportedOperationException("${property.name} cannot be set")
    }
}

open class XdProp<V>(required: Boolean, private val default: Any?, private val trimmed: Boolean = false) : XdField<V>(required) {
    override fun raw(entity: Entity): Any? = entity.store.read(entity.id)?.props?.get(name) ?: default

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: XdEntity, property: KProperty<*>) = raw(thisRef.entity) as V

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: V) {
        val stored = if (trimmed && value is String) value.trim() else value
        thisRef.entity.store.session().setProp(thisRef.entity.id, name, stored)
    }

    override fun isMissing(rec: Rec) = super.isMissing(rec) || (trimmed && (rec.props[name] as String).isEmpty())
}

class XdBlobProp : XdProp<InputStream?>(false, null) {
    override fun getValue(thisRef: XdEntity, property: KProperty<*>) =
        (raw(thisRef.entity) as ByteArray?)?.let { ByteArrayInputStream(it) }

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: InputStream?) =
        thisRef.entity.store.session().setProp(thisRef.entity.id, name, value?.readBytes())
}

/** A link: single ([multi] false) or multiple; [opposite] names the other side of a parent-children pair. */
class XdLinkField<V>(
    required: Boolean,
    private val multi: Boolean,
    internal val onDelete: OnDeletePolicy,
    internal val onTargetDelete: OnDeletePolicy,
    internal val opposite: String? = null
) : XdField<V>(required) {
    internal fun targets(entity: Entity): List<Entity> =
        entity.store.read(entity.id)?.links?.get(name).orEmpty().map { Entity(entity.store, it) }.filter { !it.store.isRemoved(it.id) }

    override fun raw(entity: Entity): Any? = targets(entity).firstOrNull()?.let { XdModel.toXd(it) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: XdEntity, property: KProperty<*>): V {
        if (multi) return XdMutableQuery<XdEntity>(thisRef, this) as V
        val target = raw(thisRef.entity)
        if (target == null && required) throw IllegalStateException("${thisRef.entity.type}.$name is not set")
        return target as V
    }

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: V) {
        if (multi) super.setValue(thisRef, property, value)
        thisRef.entity.store.session().setLink(thisRef.entity.id, name, (value as XdEntity?)?.entity?.id, opposite)
    }
}

fun xdStringProp() = XdProp<String?>(false, null)
fun xdRequiredStringProp(trimmed: Boolean = false) = XdProp<String>(true, "", trimmed)
fun xdBooleanProp() = XdProp<Boolean>(false, false)
fun xdNullableBooleanProp() = XdProp<Boolean?>(false, null)
fun xdRequiredIntProp() = XdProp<Int>(true, 0)
fun xdIntProp() = XdProp<Int>(false, 0)
fun xdNullableLongProp() = XdProp<Long?>(false, null)

/** A file content: the stream is read into bytes when set; each read gives a new stream. */
fun xdBlobProp() = XdBlobProp()

@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> xdLink0_1(
    entityType: XdEntityType<T>,
    onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
    onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR
) = XdLinkField<T?>(false, false, onDelete, onTargetDelete)

@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> xdLink1(
    entityType: XdEntityType<T>,
    onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
    onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR
) = XdLinkField<T>(true, false, onDelete, onTargetDelete)

/** [onDeletePolicy], when given, is the policy for a deleted target. */
@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> xdLink0_N(
    entityType: XdEntityType<T>,
    onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
    onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
    onDeletePolicy: OnDeletePolicy? = null
) = XdLinkField<XdMutableQuery<T>>(false, true, onDelete, onDeletePolicy ?: onTargetDelete)

/** The required link of a child to its parent; the child is deleted with the parent. */
fun <P : XdEntity, C : XdEntity> xdParent(children: KProperty1<P, XdMutableQuery<C>>) =
    XdLinkField<P>(true, false, OnDeletePolicy.CLEAR, OnDeletePolicy.CASCADE, children.name)

/** The children of a parent, each linked back by [parent]. */
fun <P : XdEntity, C : XdEntity> xdChildren0_N(parent: KProperty1<C, P>) =
    XdLinkField<XdMutableQuery<C>>(false, true, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, parent.name)
