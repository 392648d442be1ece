package jetbrains.jetpass.pojo.api.authority.profile;

import jetbrains.jetpass.api.authority.profile.ProfileAttribute;
import jetbrains.jetpass.api.authority.profile.ProfileAttributePrototype;
import jetbrains.jetpass.pojo.api.IdItemImpl;

/**
 * Describes profile's attribute of a user.
 */
public class ProfileAttributeImpl extends IdItemImpl implements ProfileAttribute {

  /**
   * The prototype is not checked against the value; either may be set alone or left null.
   */
  private ProfileAttributePrototype prototype;
  private String value;

  /**
   * Returns prototype of the attribute
   * @return Attribute prototype
   */
  public ProfileAttributePrototype getPrototype() {
    return prototype;
  }

  public void setPrototype(ProfileAttributePrototype prototype) {
    this.prototype = prototype;
  }

  /**
   * Returns value of the attribute
   * @return Attribute value
   */
  public String getValue() {
    return value;
  }

  /**
   * Stored as given, with no validation against the prototype.
   */
  public void setValue(String value) {
    this.value = value;
  }
}
