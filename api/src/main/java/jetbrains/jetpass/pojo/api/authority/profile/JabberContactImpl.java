/*
 * Immutable pair of an address and a flag, the same shape as the email contact. The boxed flag can
 * be null, which callers must check before unboxing.
 */
package jetbrains.jetpass.pojo.api.authority.profile;

/**
 * A Jabber address and whether it is verified.
 */
public class JabberContactImpl {
  private final String myJabber;
  private final Boolean myVerified;

  public JabberContactImpl(final String jabber, final Boolean verified) {
    myJabber = jabber;
    myVerified = verified;
  }

  public String getJabber() {
    return myJabber;
  }

  public Boolean isVerified() {
    return myVerified;
  }
}
