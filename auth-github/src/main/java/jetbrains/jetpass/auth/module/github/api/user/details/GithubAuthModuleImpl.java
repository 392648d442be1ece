/*
 * Adds two string settings, scope and allowed organizations, to the external OAuth2 module,
 * exposed through plain getters and setters with no validation.
 */
package jetbrains.jetpass.auth.module.github.api.user.details;

import jetbrains.jetpass.auth.module.api.ExternalOAuth2ModuleImpl;
import jetbrains.jetpass.auth.module.github.rest.client.api.GithubAuthModule;

public class GithubAuthModuleImpl extends ExternalOAuth2ModuleImpl implements GithubAuthModule {

  private String scope;
  /**
   * Stored as one string exactly as set; nothing here splits, trims or checks it, and null stays
   * null.
   */
  private String allowedOrganizations;

  public String getScope() {
    return this.scope;
  }

  public void setScope(String value) {
    this.scope = value;
  }

  public String getAllowedOrganizations() {
    return this.allowedOrganizations;
  }

  public void setAllowedOrganizations(String allowedOrganizations) {
    this.allowedOrganizations = allowedOrganizations;
  }
}
