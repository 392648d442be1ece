/*
 * Both values can be set again after construction; the old plain value is null when only a new
 * hash is given.
 */
package jetbrains.jetpass.auth.module.core.rest.client.api;

/**
 * A bcrypt password hash, with the old plain value when the password is being changed.
 */
public interface BCryptPassword {
  String getHashedValue();

  void setHashedValue(String value);

  String getOldValue();

  void setOldValue(String value);
}
