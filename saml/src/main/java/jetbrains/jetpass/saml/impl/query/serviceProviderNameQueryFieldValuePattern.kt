/*
 * Lets a query field take a service provider's name as its value. The matcher and the completion
 * suggestions both work on the name property of the service provider metadata.
 */
package jetbrains.jetpass.saml.impl.query

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.dao.dnq.query.value.match
import jetbrains.jetpass.dao.dnq.query.value.suggest
import jetbrains.jetpass.saml.impl.xd.XdServiceProviderMetadata

object serviceProviderNameQueryFieldValuePattern : ValuePattern<String> {

    override val placeholder: String = "{serviceProviderName}"

    override val description: String = "Service Provider Name"

    /**
     * The property reference passed to match picks which metadata field the typed value is checked
     * against.
     */
    override fun matcher(value: String): ValueMatcher<String> =
        XdServiceProviderMetadata.match(value, XdServiceProviderMetadata::name)

    override fun suggest(matchedText: String): Iterable<NameOption> =
        XdServiceProviderMetadata.suggest(matchedText) {
            // Completions are listed under the "Service Providers" group label.
            group = "Service Providers"
            byProperty(XdServiceProviderMetadata::name)
        }
}
