/*
 * Named role with a key, a description and a list of permissions, stored and returned by
 * reference.
 */
package jetbrains.jetpass.pojo.api.security;

import java.util.List;

import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.pojo.api.NamedItemImpl;

public class RoleImpl extends NamedItemImpl implements Role {
  private String myKey;
  private String myDescription;
  private List<Permission> myPermissions;
  private List<String> myAliasIds;

  public RoleImpl() {
  }

  /**
   * The key also serves as the initial name passed to NamedItemImpl; a later setKey or setName
   * call changes one without the other.
   */
  public RoleImpl(final String key) {
    super(key);
    myKey = key;
  }

  /**
   * Chains to the one-argument constructor, so name and key match, then stores the list without
   * copying it.
   */
  public RoleImpl(final String key, final List<Permission> permissions) {
    this(key);
    setPermissions(permissions);
  }

  public String getKey() {
    return myKey;
  }

  public void setKey(final String value) {
    myKey = value;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(final String value) {
    myDescription = value;
  }

  @Override
  public List<Permission> getPermissions() {
    return myPermissions;
  }

  public void setPermissions(final List<Permission> value) {
    myPermissions = value;
  }
}
