/*
 * Lets a query filter field take a role as its value: typed text becomes a matcher over XdRole,
 * and partly typed text yields role names for completion.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole

object roleQueryFieldValuePattern: ValuePattern<XdRole> {
    override val placeholder: String = "{role}"
    override val description: String = "role id or name"
    /**
     * The block registers byResolve plus lookups on the key and name properties as ways a typed
     * value can identify a role.
     */
    override fun matcher(value: String): ValueMatcher<XdRole> = XdRole.match(value) {
        byResolve()
        byProperty(XdRole::key)
        byProperty(XdRole::name)
    }
    override fun suggest(matchedText: String): Iterable<NameOption> = XdRole.suggest(matchedText) {
        group = "Roles"
        byProperty(XdRole::name)
    }
}
