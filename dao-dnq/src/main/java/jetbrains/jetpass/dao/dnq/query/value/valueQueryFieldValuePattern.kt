/*
 * Accepts any free text as a query field value: the matcher always wraps the input string as given
 * with a true flag, and no suggestions are ever offered.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern

object valueQueryFieldValuePattern : ValuePattern<String> {
    override val placeholder: String get() = "{value}"
    override val description: String get() = "text"

    override fun matcher(value: String) = ValueMatcher(true, value)

    override fun suggest(matchedText: String) = emptyList<NameOption>()
}
