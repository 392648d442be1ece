/*
 * Kotlin extension overloads for the DAO interfaces that accept domain objects instead of string
 * ids, unwrapping each with getId() and forwarding to the id-based member of the same DAO. The
 * Project overloads add a second hop: they take the project's team and call the ProjectTeam
 * overloads here, which then unwrap ids. The JvmName annotation fixes the class name Java callers
 * use for these top-level functions.
 */
@file:JvmName("DAOExtKt")

package jetbrains.jetpass.dao.api.ext

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.api.authority.AuthorityHolder
import jetbrains.jetpass.api.authority.ProjectTeam
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.api.security.Project
import jetbrains.jetpass.api.security.ProjectRole
import jetbrains.jetpass.dao.api.MutableDAO
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO
import jetbrains.jetpass.dao.api.authority.ProjectTeamDAO
import jetbrains.jetpass.dao.api.authority.UserDAO
import jetbrains.jetpass.dao.api.authority.UserGroupDAO

/**
 * A null successor is forwarded as null to the id-based delete, so how deletion without a
 * successor behaves is decided by that member.
 */
public fun <I : IdItem> MutableDAO<I>.delete(item: I, successor: String? = null): Unit = delete(item.getId(), successor)

public fun <I : IdItem> MutableDAO<I>.delete(item: I): Unit = delete(item.getId())

/**
 * Unlike the overload above, the successor is an item of the same type and is reduced to its id
 * before forwarding.
 */
public fun <I : IdItem> MutableDAO<I>.delete(item: I, successor: I): Unit = delete(item.getId(), successor.getId())

public fun <I : IdItem> MutableDAO<I>.update(target: I, item: I): Unit = update(target.getId(), item)

/**
 * Wraps the varargs as an Iterable and passes null for all six remaining parameters of the member
 * merge.
 */
public fun UserDAO.merge(vararg users: User): User = merge(users.asIterable(), null, null, null, null, null, null)

public fun UserGroupDAO.addUser(group: UserGroup, user: User): User = addUser(group.getId(), user.getId())

public fun UserGroupDAO.removeUser(group: UserGroup, user: User): Unit = removeUser(group.getId(), user.getId())

public fun UserGroupDAO.addSubgroup(parent: UserGroup, child: UserGroup): UserGroup =
        addSubgroup(parent.getId(), child.getId())

/**
 * Detaches child from parent through the member removeSubgroup.
 */
public fun UserGroupDAO.removeGroup(parent: UserGroup, child: UserGroup): Unit =
        removeSubgroup(parent.getId(), child.getId())

public fun UserGroupDAO.merge(vararg groups: UserGroup): UserGroup? =
        merge(groups.asIterable(), null, null, null, null, null, null)

public fun ProjectTeamDAO.includeUser(team: ProjectTeam, user: User): User = includeUser(team.getId(), user.getId())

public fun ProjectTeamDAO.removeUser(team: ProjectTeam, user: User): Unit = removeUser(team.getId(), user.getId())

public fun ProjectTeamDAO.includeGroup(team: ProjectTeam, group: UserGroup): UserGroup =
        includeGroup(team.getId(), group.getId())

public fun ProjectTeamDAO.removeGroup(team: ProjectTeam, group: UserGroup, keepUsers: Boolean = false): Unit =
        removeGroup(team.getId(), group.getId(), keepUsers)

/**
 * The team object is passed through whole; only the varargs are converted to an Iterable for the
 * member absorbGroups.
 */
public fun ProjectTeamDAO.absorbGroups(team: ProjectTeam, absorbMembers: Boolean, vararg groups: UserGroup): ProjectTeam =
        absorbGroups(team, absorbMembers, groups.asIterable())

public fun ProjectTeamDAO.includeUser(project: Project, user: User): User = includeUser(project.getTeam(), user)

public fun ProjectTeamDAO.removeUser(project: Project, user: User): Unit = removeUser(project.getTeam(), user)

public fun ProjectTeamDAO.includeGroup(project: Project, group: UserGroup): UserGroup =
        includeGroup(project.getTeam(), group)

/**
 * No keepUsers argument is given, so the ProjectTeam overload's default of false applies.
 */
public fun ProjectTeamDAO.removeGroup(project: Project, group: UserGroup): Unit = removeGroup(project.getTeam(), group)

public fun ProjectTeamDAO.absorbGroups(project: Project, absorbMembers: Boolean, vararg groups: UserGroup): ProjectTeam =
        absorbGroups(project.getTeam(), absorbMembers, groups.asIterable())

/**
 * The role is handed over as an object, whereas removeRole below passes only its id.
 */
public fun <T : AuthorityHolder> AuthorityHolderDAO<T>.addRole(authorityHolder: T, projectRole: ProjectRole): ProjectRole =
        addRole(authorityHolder.getId(), projectRole)

public fun <T : AuthorityHolder> AuthorityHolderDAO<T>.removeRole(authorityHolder: T, projectRole: ProjectRole): Unit =
        removeRole(authorityHolder.getId(), projectRole.getId())
