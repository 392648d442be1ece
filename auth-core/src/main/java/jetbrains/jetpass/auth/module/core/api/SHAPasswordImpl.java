/*
 * Holds a password record as three mutable strings (hashed value, old value and salt); the
 * constructors and setters store them, and the getters return them as stored.
 */
package jetbrains.jetpass.auth.module.core.api;

import jetbrains.jetpass.auth.module.core.rest.client.api.SHAPassword;

public class SHAPasswordImpl implements SHAPassword {
  private String myHashedValue;
  private String myOldValue;
  /**
   * Neither constructor sets the salt, so it stays null until setSalt is called.
   */
  private String salt;

  public SHAPasswordImpl(String hashedValue) {
    setHashedValue(hashedValue);
  }

  /**
   * Fills the old and hashed values, whereas the one-argument constructor leaves the old value
   * null.
   */
  public SHAPasswordImpl(String oldPlainValue, String newHashedValue) {
    setOldValue(oldPlainValue);
    setHashedValue(newHashedValue);
  }

  @Override
  public String getHashedValue() {
    return myHashedValue;
  }

  @Override
  public void setHashedValue(String value) {
    myHashedValue = value;
  }

  @Override
  public String getOldValue() {
    return myOldValue;
  }

  @Override
  public void setOldValue(String value) {
    myOldValue = value;
  }

  @Override
  public String getSalt() {
    return salt;
  }

  @Override
  public void setSalt(String salt) {
    this.salt = salt;
  }
}
