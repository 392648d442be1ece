/*
 * Links a project to a role, together with the holder of that assignment and a team-membership
 * flag, as a plain bean with no checks.
 */
package jetbrains.jetpass.pojo.api.security;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.pojo.api.IdItemImpl;

public class ProjectRoleImpl extends IdItemImpl implements ProjectRole {
  private Project myProject;
  private Role myRole;
  private AuthorityHolder myOwner;
  private Boolean teamMember;

  public ProjectRoleImpl() {
  }

  /**
   * Sets project and role through the setters; owner and teamMember stay null until they are set.
   */
  public ProjectRoleImpl(final Project project, final Role role) {
    setProject(project);
    setRole(role);
  }

  public Project getProject() {
    return myProject;
  }

  public void setProject(final Project value) {
    myProject = value;
  }

  public Role getRole() {
    return myRole;
  }

  public void setRole(final Role value) {
    myRole = value;
  }

  public AuthorityHolder getOwner() {
    return myOwner;
  }

  public void setOwner(final AuthorityHolder value) {
    myOwner = value;
  }

  /**
   * Returns the boxed flag, which is null unless setTeamMember was called, so unboxing it needs a
   * null check.
   */
  public Boolean isTeamMember() {
    return teamMember;
  }

  public void setTeamMember(Boolean teamMember) {
    this.teamMember = teamMember;
  }
}
