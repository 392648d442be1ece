/*
 * Mutable record of a project: key, description, creation time, icon data, archive and global
 * flags, owner, team, organization, dashboard, and lists of resources and roles. Each accessor
 * reads or writes one field with no validation or copying, so the lists and the Calendar are
 * shared with whoever passed them in. Boolean flags are boxed and may be null, and the is-style
 * getters return them unchanged.
 */
package jetbrains.jetpass.pojo.api.security;

import java.util.Calendar;
import java.util.List;

import jetbrains.jetpass.api.authority.ProjectTeam;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.security.Organization;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.pojo.api.NamedItemImpl;

/**
 * Describes project (a resource pool associated with the resources sharing).
 */
public class ProjectImpl extends NamedItemImpl implements Project {
  private String key;
  private String description;
  private Calendar creationTime;
  private String iconUrl;
  private String icon;
  private Boolean defaultIcon;
  private Boolean archived;
  private List<Resource> resources;
  private List<ProjectRole> projectRoles;
  private List<ProjectRole> transitiveProjectRoles;
  private User owner;
  private ProjectTeam team;
  private Boolean myFavorite;
  private Boolean global;
  private String dashboard;
  private Organization organization;

  public ProjectImpl() {
  }

  /**
   * The name goes to the NamedItemImpl constructor and the key goes through setKey; every other
   * field starts null.
   */
  public ProjectImpl(final String key, final String name) {
    super(name);
    setKey(key);
  }

  /**
   * Delegates to getArchived, so both return the same Boolean, which is null when unset.
   */
  public Boolean isArchived() {
    return getArchived();
  }

  public String getKey() {
    return key;
  }

  public void setKey(String value) {
    this.key = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String value) {
    description = value;
  }

  public Calendar getCreationTime() {
    return creationTime;
  }

  /**
   * Stores the Calendar reference itself, so changing the caller's Calendar afterwards also
   * changes this project's creation time.
   */
  public void setCreationTime(final Calendar creationTime) {
    this.creationTime = creationTime;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public void setIconUrl(final String value) {
    iconUrl = value;
  }

  /**
   * Returns the boxed field directly; a caller that unboxes it into a boolean gets a
   * NullPointerException when it was never set.
   */
  public Boolean isDefaultIcon() {
    return defaultIcon;
  }

  public void setDefaultIcon(Boolean defaultIcon) {
    this.defaultIcon = defaultIcon;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public Boolean getArchived() {
    return archived;
  }

  public void setArchived(final Boolean value) {
    archived = value;
  }

  @Override
  public List<Resource> getResources() {
    return resources;
  }

  /**
   * The list is kept by reference, not copied.
   */
  public void setResources(final List<Resource> value) {
    resources = value;
  }

  @Override
  public List<ProjectRole> getProjectRoles() {
    return projectRoles;
  }

  public void setProjectRoles(final List<ProjectRole> value) {
    projectRoles = value;
  }

  @Override
  public List<ProjectRole> getTransitiveProjectRoles() {
    return transitiveProjectRoles;
  }

  /**
   * Held apart from projectRoles; nothing here derives one list from the other, so each must be
   * set on its own.
   */
  public void setTransitiveProjectRoles(final List<ProjectRole> value) {
    transitiveProjectRoles = value;
  }

  public User getOwner() {
    return owner;
  }

  public void setOwner(final User value) {
    owner = value;
  }

  public ProjectTeam getTeam() {
    return team;
  }

  public void setTeam(final ProjectTeam value) {
    team = value;
  }

  public Boolean isMyFavorite() {
    return myFavorite;
  }

  public void setMyFavorite(Boolean myFavorite) {
    this.myFavorite = myFavorite;
  }

  public Boolean isGlobal() {
    return global;
  }

  /**
   * The value is read back by isGlobal; this class has no getGlobal.
   */
  public void setGlobal(Boolean isGlobal) {
    this.global = isGlobal;
  }

  public String getDashboard() {
    return dashboard;
  }

  public void setDashboard(String dashboard) {
    this.dashboard = dashboard;
  }

  public Organization getOrganization() {
    return organization;
  }

  public void setOrganization(Organization organization) {
    this.organization = organization;
  }
}
