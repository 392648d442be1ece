// Stand-in for the outside entity DSL library: entity classes, their types and the registry of types.
package kotlinx.dnq

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.store.container.StoreContainer
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

abstract class XdEntity(val entity: Entity) {
    val xdId: String get() = entity.id.toString()
    val isNew: Boolean get() = entity.store.threadSession?.isNew(entity.id) == true
    val isRemoved: Boolean get() = entity.store.isRemoved(entity.id)

    open fun delete() = entity.store.session().delete(entity.id)

    /** Called at flush for each new or changed entity. */
    open fun beforeFlush() {}

    override fun equals(other: Any?) = other is XdEntity && other.entity == entity
    override fun hashCode() = entity.hashCode()
    override fun toString() = entity.toString()
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity)

abstract class XdEntityType<T : XdEntity>(val entityType: String, val storeContainer: StoreContainer) {
    init {
        // Registers itself as the companion loads, unlike the library, whose XdModel takes types
        // only through explicit registration or a classpath scan.
        XdModel.register(this)
    }

    /** Lists of fields whose values together are unique among the entities of this type. */
    open val compositeIndices: List<List<KProperty1<T, *>>> get() = emptyList()

    /** The class whose companion this type is (else the type argument given to the type). */
    @Suppress("UNCHECKED_CAST")
    internal val entityClass: Class<T> by lazy {
        (javaClass.enclosingClass?.takeIf { XdEntity::class.java.isAssignableFrom(it) }
            ?: generateSequence<Class<*>>(javaClass) { it.superclass }.map { it.genericSuperclass }
                .filterIsInstance<ParameterizedType>().map { it.actualTypeArguments[0] }.first { it is Class<*> }) as Class<T>
    }

    /** This type's name, then those of its super types. */
    internal val typeChain: List<String> by lazy {
        val superType = generateSequence(entityClass.superclass) { it.superclass }
            .takeWhile { it != XdEntity::class.java }
            .mapNotNull { XdModel.companionOf(it) }
            .firstOrNull()
        listOf(entityType) + (superType?.typeChain ?: emptyList())
    }

    internal val store get() = storeContainer.store as TransientEntityStoreImpl

    fun new(init: T.() -> Unit = {}): T {
        val store = store
        val id = store.session().create(typeChain, entityClass.name)
        @Suppress("UNCHECKED_CAST")
        return (XdModel.toXd(Entity(store, id)) as T).apply(init)
    }

    /** The entities of this type and of its subtypes. */
    @Suppress("UNCHECKED_CAST")
    fun all(): XdQuery<T> = store.let { store ->
        XdQuery {
            store.liveIds().asSequence().filter { entityType in store.read(it)!!.types }
                .map { XdModel.toXd(Entity(store, it)) as T }
        }
    }
}

abstract class XdNaturalEntityType<T : XdEntity>(entityType: String, storeContainer: StoreContainer) :
    XdEntityType<T>(entityType, storeContainer)

abstract class XdEnumEntityType<T : XdEnumEntity>(entityType: String, storeContainer: StoreContainer) :
    XdNaturalEntityType<T>(entityType, storeContainer) {

    internal val enumFields = ArrayList<EnumField<T>>()

    /** A constant entity named after the property; [init] runs on it at every initMetaData. */
    fun enumField(init: T.() -> Unit) = EnumField(this, init)

    internal fun find(name: String) = all().asSequence().firstOrNull { it.entity.store.read(it.entity.id)?.props?.get(ENUM_NAME) == name }

    internal fun initEnumFields() = enumFields.forEach { field ->
        val xd = find(field.name) ?: new { entity.store.session().setProp(entity.id, ENUM_NAME, field.name) }
        field.init(xd)
    }

    class EnumField<T : XdEnumEntity>(private val type: XdEnumEntityType<T>, internal val init: T.() -> Unit) : ReadOnlyProperty<Any?, T> {
        internal lateinit var name: String

        operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): EnumField<T> {
            name = property.name
            type.enumFields += this
            return this
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            type.find(name) ?: throw IllegalStateException("${type.entityType}.$name does not exist before initMetaData")
    }

    private companion object {
        const val ENUM_NAME = "__enumName"
    }
}

object XdModel {
    private val types = ConcurrentHashMap<String, XdEntityType<*>>()
    private val constructors = ConcurrentHashMap<String, Constructor<*>>()
    private val fields = ConcurrentHashMap<Class<*>, MutableMap<String, XdField<*>>>()

    /** The registered entity types by name; a type registers when its companion object loads. */
    val hierarchy: Map<String, XdEntityType<*>> get() = types

    internal fun register(type: XdEntityType<*>) {
        types[type.entityType] = type
    }

    internal fun companionOf(cls: Class<*>): XdEntityType<*>? = cls.declaredFields
        .firstOrNull { Modifier.isStatic(it.modifiers) && XdEntityType::class.java.isAssignableFrom(it.type) }
        ?.apply { isAccessible = true }?.get(null) as XdEntityType<*>?

    /** The entity class instance for [entity], made through its (Entity) constructor. */
    internal fun toXd(entity: Entity): XdEntity {
        val rec = entity.store.read(entity.id) ?: throw IllegalStateException("Entity ${entity.id} does not exist")
        val constructor = constructors.getOrPut(rec.className) {
            val cls = Class.forName(rec.className, true, XdModel::class.java.classLoader)
            cls.getDeclaredConstructor(Entity::class.java).apply { isAccessible = true }
        }
        return constructor.newInstance(entity) as XdEntity
    }

    internal fun registerField(owner: Class<*>, field: XdField<*>) {
        fields.getOrPut(owner) { ConcurrentHashMap() }.putIfAbsent(field.name, field)
    }

    /** The delegated fields of the class of [entity]; they register when an instance is made. */
    internal fun fieldsOf(entity: Entity): Map<String, XdField<*>> = fieldsOf(toXd(entity).javaClass)

    internal fun fieldsOf(cls: Class<*>): Map<String, XdField<*>> = fields[cls] ?: emptyMap()
}
