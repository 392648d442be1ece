/*
 * Defines a stored role that belongs to one service and is identified by a UUID. The companion
 * creates roles by assigning a UUID, attaching the service and copying only the non-null key and
 * name, logging each creation.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.event.CustomEventHandlerProvider
import jetbrains.jetpass.userManagement.persistence.event.JPDefaultRoleEventHandler
import kotlin.reflect.KMutableProperty1
import kotlinx.dnq.xdParent
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class XdDefaultRole(entity: Entity) : XdBaseRole(entity), CustomEventHandlerProvider<JPDefaultRoleEventHandler> {
    /**
     * Parent side of XdService.defaultRoles, so assigning a service places this role in that
     * service's collection.
     */
    var service: XdService by xdParent(XdService::defaultRoles)

    /**
     * A service named "hub" with key "admin" gives "hub/admin".
     */
    override val presentation: String
        get() = "${service.name}/${key}"

    companion object : XdUUIDObjectNaturalEntityType<XdDefaultRole>("JPDefaultRole") {
        // A default role key is unique within its service
        override val compositeIndices = listOf<List<KMutableProperty1<XdDefaultRole, *>>>(
            listOf(XdDefaultRole::service, XdDefaultRole::key)
        )

        fun new(service: XdService, key: String?, name: String?): XdDefaultRole {
            return new {
                initUUID()
                this.service = service
                // A null key or name is skipped rather than written, so the property keeps
                // whatever value it already had.
                if (key != null) this.key = key
                if (name != null) this.name = name
                logger.info { "new default role: $name [$key]" }
            }
        }
    }
}
