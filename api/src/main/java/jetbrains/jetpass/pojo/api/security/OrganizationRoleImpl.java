/*
 * Plain data holder that ties a role to an organization and to the holder of that assignment, with
 * a getter and setter for each of its three fields and no checks on any of them.
 */
package jetbrains.jetpass.pojo.api.security;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Organization;
import jetbrains.jetpass.api.security.OrganizationRole;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.pojo.api.IdItemImpl;

public class OrganizationRoleImpl extends IdItemImpl implements OrganizationRole {
  private Organization myOrganization;
  private Role myRole;
  private AuthorityHolder myOwner;

  public OrganizationRoleImpl() {
  }

  /**
   * Goes through the setters, so a subclass overriding them sees these calls; the owner stays null
   * until setOwner is called.
   */
  public OrganizationRoleImpl(Organization organization, Role role) {
    setOrganization(organization);
    setRole(role);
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

  public Organization getOrganization() {
    return myOrganization;
  }

  public void setOrganization(Organization organization) {
    myOrganization = organization;
  }
}
