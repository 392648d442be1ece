/*
 * Lets a query field take a user as its value. The matcher accepts text that passes the resolve
 * step or equals a login or visible name, and suggestions for partly typed text are built from
 * logins only.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.gap.filter.query.context.execute.ValuePattern
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser

object userQueryFieldValuePattern : ValuePattern<XdBaseUser> {
    override val placeholder: String get() = "{user}"
    override val description: String get() = "user id, login, or name"

    override fun matcher(value: String): ValueMatcher<XdBaseUser> = XdBaseUser.match(value) {
        byResolve()
        byProperty(XdBaseUser::login)
        byProperty(XdBaseUser::visibleName)
    }

    /**
     * Suggestions use the login alone, fewer criteria than the matcher, and are shown under the
     * "Users" group with a user icon.
     */
    override fun suggest(matchedText: String): Iterable<NameOption> = XdBaseUser.suggest(matchedText) {
        group = "Users"
        withUserIcon()
        byProperty(XdBaseUser::login)
    }
}
