// Stand-in for the outside query-language library: how a value of a query field is read and completed.
package jetbrains.gap.filter.query.context.execute

import jetbrains.gap.filter.query.context.NameOption

interface ValuePattern<T> {
    val placeholder: String
    val description: String
    fun matcher(value: String): ValueMatcher<T>
    fun suggest(matchedText: String): Iterable<NameOption>
}

/** [value] is what [matched] text stands for; when nothing matched it only fills the slot. */
class ValueMatcher<T>(val matched: Boolean, val value: T?)
