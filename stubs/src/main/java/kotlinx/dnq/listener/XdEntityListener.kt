// Stand-in for the outside entity DSL library: typed entity listeners and their store-level form.
package kotlinx.dnq.listener

import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel

interface XdEntityListener<in XD : XdEntity> {
    /** Called at flush for a removed entity, before the changes are kept; a throw stops the commit. */
    fun beforeRemove(removed: XD) {}
}

/** The listener as the events multiplexer takes it; equal for the same [XdEntityListener]. */
fun <XD : XdEntity> XdEntityListener<XD>.asLegacyListener(): IEntityListener<Entity> = LegacyListener(this)

private class LegacyListener<XD : XdEntity>(private val listener: XdEntityListener<XD>) : IEntityListener<Entity> {
    @Suppress("UNCHECKED_CAST")
    override fun beforeRemove(removed: Entity) = listener.beforeRemove(XdModel.toXd(removed) as XD)

    override fun equals(other: Any?) = other is LegacyListener<*> && other.listener == listener
    override fun hashCode() = listener.hashCode()
}
