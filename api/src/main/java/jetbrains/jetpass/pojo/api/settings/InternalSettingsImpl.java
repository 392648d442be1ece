package jetbrains.jetpass.pojo.api.settings;

import java.util.List;

import jetbrains.jetpass.api.settings.InternalSettings;

/**
 * Server settings
 */
public class InternalSettingsImpl extends SettingsImpl implements InternalSettings {
  /**
   * Integer fields are null until set; no range or sign check is made on any interval.
   */
  private Integer tokenInterval;
  private Integer sessionInterval;
  private Integer rememberMeInterval;
  /**
   * Boxed, so null means "not set" and is distinct from false.
   */
  private Boolean hashAnonymization;
  private String captchaPublicKey;
  /**
   * Held as a plain string in this object, so anything that prints or serializes the object
   * carries it.
   */
  private String captchaPrivateKey;
  /**
   * The list is kept by reference, not copied.
   */
  private List<String> debugCategories;

  /**
   * Session expires in specified number of minutes unless user opts to
   * remember the login
   * @return Session interval in minutes
   */
  public Integer getSessionInterval() {
    return sessionInterval;
  }

  public void setSessionInterval(Integer value) {
    sessionInterval = value;
  }

  /**
   * Session expires in specified number of minutes if user opts to remember the
   * login
   * @return Session interval in minutes
   */
  public Integer getRememberMeInterval() {
    return rememberMeInterval;
  }

  public void setRememberMeInterval(Integer value) {
    rememberMeInterval = value;
  }

  /**
   * Returns true if IP-addresses and user-names in audit log should be replaced
   * with their hashes
   * @return True if IP-s and user-names should be replaced with hashes
   */
  public Boolean isHashAnonymization() {
    return hashAnonymization;
  }

  public void setHashAnonymization(Boolean hashAnonymization) {
    this.hashAnonymization = hashAnonymization;
  }

  /**
   * Returns "Captcha public key"
   * @return Captcha public key as a string
   */
  public String getCaptchaPublicKey() {
    return captchaPublicKey;
  }

  public void setCaptchaPublicKey(String value) {
    captchaPublicKey = value;
  }

  /**
   * Returns "Captcha private key"
   * @return Captcha private key as a string
   */
  public String getCaptchaPrivateKey() {
    return captchaPrivateKey;
  }

  public void setCaptchaPrivateKey(String value) {
    captchaPrivateKey = value;
  }

  /**
   * List of categories for which debug logging should be enabled
   * @return Categories list
   */
  @Override
  public List<String> getDebugCategories() {
    return debugCategories;
  }

  public void setDebugCategories(List<String> debugCategories) {
    this.debugCategories = debugCategories;
  }

	/**
	 * The unit is not stated here, unlike the session intervals, which are in minutes.
	 */
	public Integer getTokenInterval() {
		return tokenInterval;
	}

	public void setTokenInterval(Integer tokenInterval) {
		this.tokenInterval = tokenInterval;
	}
}
