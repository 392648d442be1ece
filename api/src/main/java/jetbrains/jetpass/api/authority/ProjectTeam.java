/*
 * A project's team, known by its id; the team DAO changes its members.
 */
package jetbrains.jetpass.api.authority;

import jetbrains.jetpass.api.IdItem;

public interface ProjectTeam extends IdItem {
}
