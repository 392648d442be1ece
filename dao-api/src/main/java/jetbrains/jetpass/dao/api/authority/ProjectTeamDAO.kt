/*
 * Changes a team's membership by ids. Users and groups are added one at a time, or groups in bulk,
 * and the include calls return the member added.
 */
package jetbrains.jetpass.dao.api.authority

import jetbrains.jetpass.api.authority.ProjectTeam
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup

interface ProjectTeamDAO {
    fun includeUser(teamId: String, userId: String): User

    fun removeUser(teamId: String, userId: String)

    fun includeGroup(teamId: String, groupId: String): UserGroup

    /**
     * With keepUsers, the group's users stay in the team on their own.
     */
    fun removeGroup(teamId: String, groupId: String, keepUsers: Boolean)

    /**
     * Puts the groups into the team; with absorbMembers, their members too.
     */
    fun absorbGroups(team: ProjectTeam, absorbMembers: Boolean, groups: Iterable<UserGroup>): ProjectTeam
}
