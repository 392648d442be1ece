/*
 * Checks that both password implementations put the first of two constructor arguments into the
 * old value and the last into the hash. It also checks that the one-argument forms leave the old
 * value null.
 */
package jetbrains.jetpass.auth.module.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PasswordImplTest {
  @Test
  void oldPlainValueIsPairedWithNewHashOnlyByTwoArgumentConstructors() {
    BCryptPasswordImpl bcrypt = new BCryptPasswordImpl("old", "new");
    SHAPasswordImpl sha = new SHAPasswordImpl("old", "new");
    BCryptPasswordImpl bcryptHashOnly = new BCryptPasswordImpl("new");
    SHAPasswordImpl shaHashOnly = new SHAPasswordImpl("new");
    // The expected list is read in pairs, an old value and then a hash, in the same order the four
    // objects were built.
    assertEquals(Arrays.asList("old", "new", "old", "new", null, "new", null, "new"), Arrays.asList(
      bcrypt.getOldValue(), bcrypt.getHashedValue(), sha.getOldValue(), sha.getHashedValue(),
      bcryptHashOnly.getOldValue(), bcryptHashOnly.getHashedValue(), shaHashOnly.getOldValue(), shaHashOnly.getHashedValue()));
  }
}
