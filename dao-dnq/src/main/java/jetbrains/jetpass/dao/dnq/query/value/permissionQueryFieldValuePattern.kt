/*
 * Turns a filter-query value into the permissions it names and suggests permission names while the
 * value is typed. matcher runs up to three exact-match queries and stops at the first one that
 * finds anything, and suggest lists matches by name under a "Permissions" group.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdPermission
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query

object permissionQueryFieldValuePattern : ValuePattern<List<XdPermission>> {
    override val placeholder: String = "{permission}"
    override val description: String = "permission id, key, or name"
    override fun matcher(value: String): ValueMatcher<List<XdPermission>> {
        // Look up by name first, then fall back to id, then to key
        var permissions = XdPermission.query(XdPermission::name eq value).asSequence().toList()
        // The uuid property serves as the id, and this query runs only when no permission matched
        // by name.
        if (permissions.isEmpty()) permissions = XdPermission.query(XdPermission::uuid eq value).asSequence().toList()
        if (permissions.isEmpty()) permissions = XdPermission.query(XdPermission::key eq value).asSequence().toList()

        // An unknown value yields a non-matching result holding an empty list, and a name shared
        // by two permissions yields both of them.
        return ValueMatcher(permissions.isNotEmpty(), permissions)
    }

    override fun suggest(matchedText: String): Iterable<NameOption> {
        return XdPermission.suggest(matchedText) {
            group = "Permissions"
            distinct = true
            byProperty(XdPermission::name)
        }
    }
}
