/*
 * Lets a query field take a service provider's SAML entity ID as its value. The matcher and the
 * completion suggestions both work on the samlEntityID property of the service provider metadata.
 */
package jetbrains.jetpass.saml.impl.query

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.dao.dnq.query.value.match
import jetbrains.jetpass.dao.dnq.query.value.suggest
import jetbrains.jetpass.saml.impl.xd.XdServiceProviderMetadata

object serviceProviderEntityIdQueryFieldValuePattern : ValuePattern<String> {
    override val placeholder: String = "{serviceProviderEntityId}"

    override val description: String = "Service Provider Entity ID"

    /**
     * Both this matcher and suggest below read samlEntityID, so completions offer the same values
     * this matcher checks.
     */
    override fun matcher(value: String): ValueMatcher<String> =
        XdServiceProviderMetadata.match(value, XdServiceProviderMetadata::samlEntityID)

    override fun suggest(matchedText: String): Iterable<NameOption> =
        XdServiceProviderMetadata.suggest(matchedText) {
            // Completions are listed under the "Service Providers" group label.
            group = "Service Providers"
            byProperty(XdServiceProviderMetadata::samlEntityID)
        }
}
