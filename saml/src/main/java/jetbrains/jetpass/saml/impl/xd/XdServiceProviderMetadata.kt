/*
 * A stored entity type for a service provider with three required string properties; the name is
 * trimmed on write, while the entity ID and the assertion consumer URL are kept as given.
 */
package jetbrains.jetpass.saml.impl.xd

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp

/** A SAML service provider as its metadata describes it. */
class XdServiceProviderMetadata(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdServiceProviderMetadata>("ServiceProviderMetadata", SpringStoreContainer)

    var name by xdRequiredStringProp(trimmed = true)
    var samlEntityID by xdRequiredStringProp()
    var assertionConsumerUrl by xdRequiredStringProp()
}
