// Stand-in for the outside query-language library: one suggested option.
package jetbrains.gap.filter.query.context

data class NameOption(val option: String, val group: String? = null, val icon: String? = null)
