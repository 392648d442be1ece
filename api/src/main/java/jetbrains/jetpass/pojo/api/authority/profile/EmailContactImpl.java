/*
 * Immutable pair of an address and a flag. The flag is a boxed Boolean, so null is a third state
 * that callers must handle before unboxing.
 */
package jetbrains.jetpass.pojo.api.authority.profile;

/**
 * An email address and whether it is verified.
 */
public class EmailContactImpl {
  private final String myEmail;
  private final Boolean myVerified;

  public EmailContactImpl(final String email, final Boolean verified) {
    myEmail = email;
    myVerified = verified;
  }

  public String getEmail() {
    return myEmail;
  }

  public Boolean isVerified() {
    return myVerified;
  }
}
