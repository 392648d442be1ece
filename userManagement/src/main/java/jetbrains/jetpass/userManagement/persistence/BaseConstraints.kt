/*
 * Lets subclasses register and remove typed DNQ entity listeners for one entity type on a shared
 * events multiplexer. Each listener is converted to the legacy listener form before it is handed
 * to the multiplexer.
 */
package jetbrains.jetpass.userManagement.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.webr.EventsMultiplexerProxy

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.asLegacyListener

abstract class BaseConstraints(private val eventsMultiplexerProxy: EventsMultiplexerProxy<Entity>) {
    protected fun <XD : XdEntity> XdEntityType<out XD>.subscribe(listener: XdEntityListener<in XD>) {
        eventsMultiplexerProxy.addListener(entityType, listener.asLegacyListener())
    }

    protected fun <XD : XdEntity> XdEntityType<out XD>.unsubscribe(listener: XdEntityListener<in XD>) {
        eventsMultiplexerProxy.removeListener(entityType, listener.asLegacyListener())
    }
}
