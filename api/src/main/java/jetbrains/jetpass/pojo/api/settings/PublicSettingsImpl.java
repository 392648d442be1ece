/*
 * Public-facing server settings: locale, logo, system and login messages, placeholder text, the
 * end-user agreement, installation type, an email verification flag and host service names. Each
 * field is set and read one to one. The string constructor builds its locale through LocaleImpl,
 * which parses the language and region from the string. Getters marked Nullable state that null is
 * expected.
 */
package jetbrains.jetpass.pojo.api.settings;

import jetbrains.jetpass.api.settings.EndUserAgreement;
import jetbrains.jetpass.api.settings.Locale;
import jetbrains.jetpass.api.settings.PublicSettings;

import org.jetbrains.annotations.Nullable;

/**
 * Public server settings
 */
public class PublicSettingsImpl extends SettingsImpl implements PublicSettings {
  private Locale locale;
  private String companyLogo;
  private String systemMessage;
  private Boolean hubMottoHidden;
  private String loginMessage;
  private String loginFieldPlaceholder;
  private EndUserAgreement endUserAgreement;
  private String installationType;
  private Boolean emailVerificationRequired;
  private String hostServiceName;
  private String hostServiceApplicationName;

  public PublicSettingsImpl() {
  }

  /**
   * A string such as "en_US" becomes a LocaleImpl with language "en" and region "US"; a null
   * string fails inside LocaleImpl with a NullPointerException.
   */
  public PublicSettingsImpl(final String locale) {
    setLocale(new LocaleImpl(locale));
  }

  @Nullable
  public Boolean isHubMottoHidden() {
    return getHubMottoHidden();
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(final Locale value) {
    locale = value;
  }

  public String getCompanyLogo() {
    return companyLogo;
  }

  public void setCompanyLogo(final String value) {
    companyLogo = value;
  }

  public String getSystemMessage() {
    return systemMessage;
  }

  public void setSystemMessage(final String value) {
    systemMessage = value;
  }

  public Boolean getHubMottoHidden() {
    return hubMottoHidden;
  }

  public void setHubMottoHidden(Boolean value) {
    hubMottoHidden = value;
  }

  @Nullable
  public String getLoginMessage() {
    return loginMessage;
  }

  public void setLoginMessage(final String loginMessage) {
    this.loginMessage = loginMessage;
  }

  @Nullable
  public String getLoginFieldPlaceholder() {
    return loginFieldPlaceholder;
  }

  public void setLoginFieldPlaceholder(final String loginPlaceholder) {
    this.loginFieldPlaceholder = loginPlaceholder;
  }

  /**
   * Returns the agreement object stored by setEndUserAgreement, shared rather than copied.
   */
  public EndUserAgreement getEndUserAgreement() {
    return endUserAgreement;
  }

  public void setEndUserAgreement(final EndUserAgreement endUserAgreement) {
    this.endUserAgreement = endUserAgreement;
  }

  /**
   * Nullable because the field starts null in both constructors.
   */
  @Nullable
  public String getInstallationType() {
    return installationType;
  }

  public void setInstallationType(final String installationType) {
    this.installationType = installationType;
  }

  /**
   * Returns the boxed flag as stored, which is null when unset.
   */
  public Boolean isEmailVerificationRequired() {
    return emailVerificationRequired;
  }

  public void setEmailVerificationRequired(final Boolean value) {
    emailVerificationRequired = value;
  }

  public String getHostServiceName() {
    return hostServiceName;
  }

  /**
   * Setter for hostServiceName, which getHostServiceName reads back.
   */
  public void setHostService(final String hostServiceName) {
    this.hostServiceName = hostServiceName;
  }

  public String getHostServiceApplicationName() {
    return hostServiceApplicationName;
  }

  public void setHostServiceApplicationName(final String hostServiceApplicationName) {
    this.hostServiceApplicationName = hostServiceApplicationName;
  }
}
