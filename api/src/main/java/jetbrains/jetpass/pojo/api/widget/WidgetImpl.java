/*
 * Plain mutable state for an identified widget: key, version strings, archive and manifest, flags,
 * related application names, services, capabilities and repository links, all set and read through
 * accessors with no validation. Nothing ties the fields together, so callers decide which to fill
 * and must keep them consistent.
 */
package jetbrains.jetpass.pojo.api.widget;

import java.util.List;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.widget.Widget;
import jetbrains.jetpass.pojo.api.IdItemImpl;

public class WidgetImpl extends IdItemImpl implements Widget {

  private String myKey;
  private String myVersion;
  /**
   * Installed, latest and plain version are kept as separate strings and never compared here, so
   * any update check lies with the caller.
   */
  private String myInstalledVersion;
  private String myLatestVersion;
  private String myArchiveId;
  /**
   * Boolean wrapper rather than boolean, so this and the disabled flag can be null when unset;
   * unboxing that null into a boolean throws NullPointerException.
   */
  private Boolean myInstalledFromRepository;
  private String myManifest;
  private Boolean myDisabled;
  /**
   * Lists are kept by the reference passed in, not copied, so later changes to the caller's list
   * show through the getter.
   */
  private List<String> myApplicationNames;
  private List<Service> myAccessibleServices;
  private List<String> myCapabilities;
  private String repositoryUrl;
  private String myRepositoryIconUrl;

  public String getKey() {
    return myKey;
  }

  public void setKey(String key) {
    myKey = key;
  }

  public String getVersion() {
    return myVersion;
  }

  public void setVersion(String version) {
    myVersion = version;
  }

  public String getInstalledVersion() {
    return myInstalledVersion;
  }

  public void setInstalledVersion(String installedVersion) {
    myInstalledVersion = installedVersion;
  }

  public String getLatestVersion() {
    return myLatestVersion;
  }

  public void setLatestVersion(String latestVersion) {
    myLatestVersion = latestVersion;
  }

  public Boolean isInstalledFromRepository() {
    return myInstalledFromRepository;
  }

  public void setInstalledFromRepository(Boolean installedFromRepository) {
    myInstalledFromRepository = installedFromRepository;
  }

  public String getArchiveId() {
    return myArchiveId;
  }

  public void setArchiveId(String archiveId) {
    myArchiveId = archiveId;
  }

  public String getManifest() {
    return myManifest;
  }

  public void setManifest(String manifest) {
    myManifest = manifest;
  }

  public Boolean isDisabled() {
    return myDisabled;
  }

  public void setDisabled(Boolean disabled) {
    myDisabled = disabled;
  }

  @Override
  public List<String> getApplicationNames() {
    return myApplicationNames;
  }

  public void setApplicationNames(List<String> applicationNames) {
    myApplicationNames = applicationNames;
  }

  /**
   * Returns the list under a wildcard type to match the interface, while the setter takes
   * List<Service>, so callers can read this view but cannot add elements other than null through
   * it without a cast.
   */
  @Override
  public List<? extends Service> getAccessibleServices() {
    return myAccessibleServices;
  }

  public void setAccessibleServices(List<Service> accessibleServices) {
    myAccessibleServices = accessibleServices;
  }

  @Override
  public List<String> getCapabilities() {
    return myCapabilities;
  }

  public void setCapabilities(final List<String> capabilities) {
    myCapabilities = capabilities;
  }

  public String getRepositoryUrl() {
    return repositoryUrl;
  }

  public void setRepositoryUrl(String repositoryUrl) {
    this.repositoryUrl = repositoryUrl;
  }

  public String getRepositoryIconUrl() {
    return myRepositoryIconUrl;
  }

  public void setRepositoryIconUrl(final String iconUrl) {
    this.myRepositoryIconUrl = iconUrl;
  }
}
