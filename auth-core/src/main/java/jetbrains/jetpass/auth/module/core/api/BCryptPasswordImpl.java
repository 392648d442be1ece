/*
 * Holds a password record as two mutable strings, a hashed value and an optional old value; the
 * constructors and setters store them, and the getters return them as stored.
 */
package jetbrains.jetpass.auth.module.core.api;

import jetbrains.jetpass.auth.module.core.rest.client.api.BCryptPassword;

public class BCryptPasswordImpl implements BCryptPassword {
  private String myHashedValue;
  private String myOldValue;

  public BCryptPasswordImpl(String hashedValue) {
    setHashedValue(hashedValue);
  }

  /**
   * Fills both fields, whereas the one-argument constructor leaves the old value null.
   */
  public BCryptPasswordImpl(String oldPlainValue, String newHashedValue) {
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
}
