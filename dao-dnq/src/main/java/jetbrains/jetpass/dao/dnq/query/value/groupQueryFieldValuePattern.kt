/*
 * Supplies the placeholder, description, matcher and suggestion source for a query value of type
 * XdBaseUserGroup. Both the matcher and the suggestions are built through the XdBaseUserGroup
 * match and suggest builders, keyed on the group name.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup
import kotlinx.dnq.query.sortedBy

object groupQueryFieldValuePattern : ValuePattern<XdBaseUserGroup> {
    override val placeholder: String
        get() = "{group}"

    override val description: String
        get() = "user group id or name"

    override fun matcher(value: String): ValueMatcher<XdBaseUserGroup> {
        // The matcher is configured with byResolve() first and then with the name property.
        return XdBaseUserGroup.match(value) {
            byResolve()
            byProperty(XdBaseUserGroup::name)
        }
    }

    override fun suggest(matchedText: String): Iterable<NameOption> {
        // Suggestions are listed under the "Groups" heading and carry each group's iconURL. They
        // are ordered by name, and distinct is switched off.
        return XdBaseUserGroup.suggest(matchedText) {
            group = "Groups"
            getIcon = { it.iconURL }
            distinct = false
            sort = { it.sortedBy(XdBaseUserGroup::name) }
            byProperty(XdBaseUserGroup::name)
        }
    }
}
