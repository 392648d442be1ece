/*
 * Supplies the placeholder, description, matcher and suggestion source for a query value of type
 * XdOrganization. The XdOrganization match and suggest builders are keyed on the organization
 * name.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdOrganization

object organizationQueryFieldValuePattern : ValuePattern<XdOrganization> {
    override val placeholder: String
        get() = "{organization}"

    override val description: String
        get() = "organization id, or name"

    override fun matcher(value: String): ValueMatcher<XdOrganization> {
        // The matcher is configured with byResolve() first and then with the name property, the
        // same two steps as the group pattern.
        return XdOrganization.match(value) {
            byResolve()
            byProperty(XdOrganization::name)
        }
    }

    override fun suggest(matchedText: String): Iterable<NameOption> {
        // Suggestions are listed under "Organizations" with each entry's iconURI. Unlike the group
        // pattern, distinct and sort are not set here.
        return XdOrganization.suggest(matchedText) {
            group = "Organizations"
            getIcon = { it.iconURI }
            byProperty(XdOrganization::name)
        }
    }
}
