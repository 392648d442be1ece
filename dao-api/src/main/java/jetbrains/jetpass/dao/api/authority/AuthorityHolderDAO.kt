/*
 * Grants a project role to a user or group by holder id; addRole takes the whole role, but
 * removeRole takes only its id.
 */
package jetbrains.jetpass.dao.api.authority

import jetbrains.jetpass.api.authority.AuthorityHolder
import jetbrains.jetpass.api.security.ProjectRole

/**
 * Grants and takes back the roles of users or groups.
 */
interface AuthorityHolderDAO<T : AuthorityHolder> {
    fun addRole(holderId: String, projectRole: ProjectRole): ProjectRole

    fun removeRole(holderId: String, roleId: String)
}
