/*
 * Parses a query value as a signed Long and offers no completion suggestions.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern

object numberQueryFieldValuePattern : ValuePattern<Long> {
    override val placeholder: String
        get() = "{number}"

    override val description: String
        get() = "integer number"

    override fun matcher(value: String): ValueMatcher<Long> {
        // toLong throws NumberFormatException on blank, decimal or out-of-range text. For example,
        // "42" gives (true, 42), while "4.2" gives (false, 0L), so the 0 carries no meaning when
        // the match fails.
        return try {
            ValueMatcher(true, value.toLong())
        } catch (ex: NumberFormatException) {
            ValueMatcher(false, 0L)
        }
    }

    override fun suggest(matchedText: String): List<NameOption> = emptyList()
}
