/*
 * A user merge only; it returns the resulting user, and every argument after the users may be
 * null.
 */
package jetbrains.jetpass.dao.api.authority

import jetbrains.jetpass.api.authority.User

interface UserDAO {
    /**
     * Merges the users into one; each argument left null leaves that part as the merge makes it.
     */
    fun merge(users: Iterable<User>, targetId: String?, login: String?, name: String?, email: String?,
              avatarUrl: String?, fields: String?): User
}
