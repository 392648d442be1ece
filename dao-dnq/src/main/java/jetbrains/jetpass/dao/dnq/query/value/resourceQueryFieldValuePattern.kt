/*
 * Lets a query filter field take a resource as its value: typed text becomes a matcher over
 * XdResource, and partly typed text yields suggestions for completion.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdResource

object resourceQueryFieldValuePattern: ValuePattern<XdResource> {
    override val placeholder: String = "{resource}"
    override val description: String = "resource id, key, name, or home URL"
    /**
     * The block registers byResolve plus three property lookups (key, name and home URL) as ways a
     * typed value can identify a resource.
     */
    override fun matcher(value: String): ValueMatcher<XdResource> = XdResource.match(value) {
        byResolve()
        byProperty(XdResource::key)
        byProperty(XdResource::name)
        byProperty(XdResource::homeUrl)
    }
    /**
     * Only resource names feed suggestions, shown in the Resources group.
     */
    override fun suggest(matchedText: String): Iterable<NameOption> = XdResource.suggest(matchedText) {
        group = "Resources"
        byProperty(XdResource::name)
    }
}
