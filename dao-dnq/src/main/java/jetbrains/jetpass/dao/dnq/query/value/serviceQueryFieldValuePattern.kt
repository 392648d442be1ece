/*
 * Lets query filters take a service as a value. The placeholder and description tell users which
 * forms are accepted. `matcher` builds an `XdService` matcher from typed text using the listed
 * strategies. `suggest` offers completions in a "Services" group, each with the service's icon.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdService

object serviceQueryFieldValuePattern : ValuePattern<XdService> {
    override val placeholder: String
        get() = "{service}"

    override val description: String
        get() = "service id, key, name, or home URL"

    override fun matcher(value: String): ValueMatcher<XdService> {
        // Match strategies follow the description: byResolve first, then key, name, then home URL.
        return match(XdService, value) {
            byResolve()
            byProperty(XdService::key)
            byProperty(XdService::name)
            byProperty(XdService::homeUrl)
        }
    }

    override fun suggest(matchedText: String): Iterable<NameOption> {
        return suggest(XdService, matchedText) {
            group = "Services"
            getIcon = { it.iconURI }
            // Completions come from the name only, even though the matcher also accepts key and
            // home URL.
            byProperty(XdService::name)
        }
    }
}
