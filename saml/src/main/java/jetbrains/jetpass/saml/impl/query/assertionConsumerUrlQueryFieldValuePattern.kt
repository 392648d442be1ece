/*
 * Lets a query field take a service provider's assertion consumer URL as its value. The matcher
 * filters service provider metadata on that URL, and suggest offers completions built from the
 * same property, so what is suggested and what is matched come from one field.
 */
package jetbrains.jetpass.saml.impl.query

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.dao.dnq.query.value.match
import jetbrains.jetpass.dao.dnq.query.value.suggest
import jetbrains.jetpass.saml.impl.xd.XdServiceProviderMetadata

object assertionConsumerUrlQueryFieldValuePattern : ValuePattern<String> {
    override val placeholder: String = "{assertionConsumerUrl}"

    override val description: String = "Service Provider assertion consumer URL"

    /**
     * The property reference passed to match picks which metadata field the typed value is checked
     * against.
     */
    override fun matcher(value: String): ValueMatcher<String> =
        XdServiceProviderMetadata.match(value, XdServiceProviderMetadata::assertionConsumerUrl)

    override fun suggest(matchedText: String): Iterable<NameOption> =
        XdServiceProviderMetadata.suggest(matchedText) {
            group = "Service Providers"
            byProperty(XdServiceProviderMetadata::assertionConsumerUrl)
        }
}
