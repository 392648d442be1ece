/*
 * Same shape as the bcrypt password, plus a salt, which has to be stored with the hash so the hash
 * can be checked later.
 */
package jetbrains.jetpass.auth.module.core.rest.client.api;

/**
 * A salted SHA password hash, with the old plain value when the password is being changed.
 */
public interface SHAPassword {
  String getHashedValue();

  void setHashedValue(String value);

  String getOldValue();

  void setOldValue(String value);

  String getSalt();

  void setSalt(String salt);
}
