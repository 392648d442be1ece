/*
 * Lets query filters take a project team as a value. `matcher` resolves the text or compares it
 * with the project name. `suggest` offers name-based completions with icons, grouped under
 * "Project Teams".
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdProject
import kotlinx.dnq.query.sortedBy

object teamQueryFiledValuePattern : ValuePattern<XdProject> {
    override val placeholder: String
        get() = "{team}"

    override val description: String
        get() = "project id or name"

    override fun matcher(value: String): ValueMatcher<XdProject> {
        return match(XdProject, value) {
            byResolve()
            byProperty(XdProject::name)
        }
    }

    override fun suggest(matchedText: String): Iterable<NameOption> {
        return suggest(XdProject, matchedText) {
            group = "Project Teams"
            getIcon = { it.iconURI }
            // Suggestions are sorted by project name before they are shown; the service pattern
            // sets no such ordering.
            sort = { it.sortedBy(XdProject::name) }
            byProperty(XdProject::name)
        }
    }
}
