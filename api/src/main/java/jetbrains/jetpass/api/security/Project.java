/*
 * A project with its resources, its team, and both its direct and transitive project roles.
 */
package jetbrains.jetpass.api.security;

import java.util.List;

import jetbrains.jetpass.api.authority.ProjectTeam;

public interface Project {
  List<Resource> getResources();

  List<ProjectRole> getProjectRoles();

  List<ProjectRole> getTransitiveProjectRoles();

  ProjectTeam getTeam();
}
