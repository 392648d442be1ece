/*
 * Mutable description of a permission: a key, an operation, a service, an entity type, a global
 * flag and two lists linking it to other permissions. The no-argument constructor leaves every
 * field null, and the four-argument one fills key, name, description and operation through the
 * setters. Lists are stored and returned as given, so callers share them.
 */
package jetbrains.jetpass.pojo.api.security;

import java.util.List;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.pojo.api.NamedItemImpl;

public class PermissionImpl extends NamedItemImpl implements Permission {
  private String myKey;
  private String myOperation;
  private Service myService;
  private String myDescription;
  private String myEntityType;
  private Boolean myGlobal;
  private List<Permission> myImpliedPermissions;
  private List<Permission> myDependentPermissions;

  public PermissionImpl() {
  }

  /**
   * The display name goes to the inherited name through setName, so getName returns it; service,
   * entity type, the global flag and both lists remain null.
   */
  public PermissionImpl(final String key, final String displayName, final String description, final String operation) {
    setKey(key);
    setName(displayName);
    setDescription(description);
    setOperation(operation);
  }

  /**
   * Returns the same Boolean as getGlobal, including null when the flag was never set.
   */
  public Boolean isGlobal() {
    return getGlobal();
  }

  @Override
  public String toString() {
    // Prints only id, name and description, so two permissions with different keys or operations
    // can print alike.
    return "Permission{" +
      "id=" + getId() +
      ", name=" + getName() +
      ", description=" + getDescription() +
      '}';
  }

  public String getKey() {
    return myKey;
  }

  public void setKey(final String value) {
    myKey = value;
  }

  public String getOperation() {
    return myOperation;
  }

  public void setOperation(final String value) {
    myOperation = value;
  }

  public Service getService() {
    return myService;
  }

  public void setService(final Service value) {
    myService = value;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(final String value) {
    myDescription = value;
  }

  public String getEntityType() {
    return myEntityType;
  }

  public void setEntityType(final String value) {
    myEntityType = value;
  }

  @Override
  public List<Permission> getImpliedPermissions() {
    return myImpliedPermissions;
  }

  public void setImpliedPermissions(final List<Permission> value) {
    myImpliedPermissions = value;
  }

  public Iterable<? extends Permission> getDependentPermissions() {
    return myDependentPermissions;
  }

  /**
   * The only setter for the dependent list, which getDependentPermissions reads back.
   */
  public void setMyDependentPermissions(final List<Permission> value) {
    myDependentPermissions = value;
  }

  public Boolean getGlobal() {
    return myGlobal;
  }

  public void setGlobal(final Boolean value) {
    myGlobal = value;
  }
}
