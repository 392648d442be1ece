/*
 * Manages group membership and nesting by ids, and merges groups. Unlike the user merge, the group
 * merge may return null.
 */
package jetbrains.jetpass.dao.api.authority

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup

interface UserGroupDAO {
    fun addUser(groupId: String, userId: String): User

    fun removeUser(groupId: String, userId: String)

    /**
     * Parent and child are both group ids; the call returns a group.
     */
    fun addSubgroup(parentId: String, childId: String): UserGroup

    fun removeSubgroup(parentId: String, childId: String)

    /**
     * Merges the groups into one; each argument left null leaves that part as the merge makes it.
     */
    fun merge(groups: Iterable<UserGroup>, targetId: String?, name: String?, description: String?,
              iconUrl: String?, parentId: String?, fields: String?): UserGroup?
}
