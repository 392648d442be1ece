/*
 * Turns a filter-query value into one project and suggests projects while the value is typed.
 * Matching is declared as resolve, key and name lookups, and suggestions use the key and name
 * properties with an icon.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdProject

object projectQueryFieldValuePattern : ValuePattern<XdProject> {
    override val placeholder: String = "{project}"
    override val description: String = "project id, key, or name"

    override fun matcher(value: String): ValueMatcher<XdProject> = XdProject.match(value) {
        byResolve()
        byProperty(XdProject::key)
        byProperty(XdProject::name)
    }

    override fun suggest(matchedText: String): Iterable<NameOption> {
        return XdProject.suggest(matchedText) {
            group = "Projects"
            // The lambda reads iconURI from its receiver, so each suggestion can carry that
            // project's icon.
            getIcon = { iconURI }
            byProperty(XdProject::key)
            byProperty(XdProject::name)
        }
    }
}
