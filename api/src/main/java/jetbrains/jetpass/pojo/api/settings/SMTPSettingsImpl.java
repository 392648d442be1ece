/*
 * SMTP mail settings: an enabled flag, host, port, protocol, sender and envelope sender addresses,
 * login, password and key store. Each field has a getter and setter with no validation, so a null
 * port or an unset protocol is passed on as it is.
 */
package jetbrains.jetpass.pojo.api.settings;

import jetbrains.jetpass.api.settings.SMTPSettings;
import jetbrains.jetpass.api.ssl.KeyStore;

public class SMTPSettingsImpl extends SettingsImpl implements SMTPSettings {
  private Boolean myEnabled;
  private String myHost;
  private Integer myPort;
  private String myProtocol;
  private String myFrom;
  private String myEnvelopeFrom;
  private String myLogin;
  private String myPassword;
  private KeyStore myKeyStore;

  /**
   * Delegates to getEnabled; both return the same Boolean, which is null when never set.
   */
  public Boolean isEnabled() {
    return getEnabled();
  }

  public Boolean getEnabled() {
    return myEnabled;
  }

  public void setEnabled(final Boolean value) {
    myEnabled = value;
  }

  public String getHost() {
    return myHost;
  }

  public void setHost(final String value) {
    myHost = value;
  }

  public Integer getPort() {
    return myPort;
  }

  /**
   * The boxed Integer accepts null and any int, with no range check against valid port numbers.
   */
  public void setPort(final Integer value) {
    myPort = value;
  }

  public String getProtocol() {
    return myProtocol;
  }

  public void setProtocol(final String value) {
    myProtocol = value;
  }

  public String getFrom() {
    return myFrom;
  }

  public void setFrom(final String value) {
    myFrom = value;
  }

  public String getEnvelopeFrom() {
    return myEnvelopeFrom;
  }

  public void setEnvelopeFrom(String myEnvelopeFrom) {
    this.myEnvelopeFrom = myEnvelopeFrom;
  }

  public String getLogin() {
    return myLogin;
  }

  public void setLogin(final String value) {
    myLogin = value;
  }

  public String getPassword() {
    return myPassword;
  }

  public void setPassword(final String value) {
    myPassword = value;
  }

  public KeyStore getKeyStore() {
    return myKeyStore;
  }

  /**
   * Stores the KeyStore reference that is passed in.
   */
  public void setKeyStore(final KeyStore value) {
    myKeyStore = value;
  }
}
