/*
 * Checks two behaviors of the plain objects: public settings split a locale string into a language
 * and a region, and roles and permissions keep and print the values they are given.
 */
package jetbrains.jetpass.pojo.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import jetbrains.jetpass.pojo.api.security.PermissionImpl;
import jetbrains.jetpass.pojo.api.security.RoleImpl;
import jetbrains.jetpass.pojo.api.settings.LocaleImpl;
import jetbrains.jetpass.pojo.api.settings.PublicSettingsImpl;
import org.junit.jupiter.api.Test;

class PojoTest {
  @Test
  void settingsLocaleSplitsIntoLanguageAndOptionalRegion() {
    LocaleImpl enUs = (LocaleImpl) new PublicSettingsImpl("en_US").getLocale();
    // With no underscore in the string, the language is the whole string and the region stays
    // null.
    LocaleImpl de = (LocaleImpl) new PublicSettingsImpl("de").getLocale();
    assertEquals(Arrays.asList("en", "US", "de", null),
      Arrays.asList(enUs.getLanguage(), enUs.getRegion(), de.getLanguage(), de.getRegion()));
  }

  @Test
  void roleIsNamedByKeyAndPermissionPrintsIdNameAndDescription() {
    assertEquals("admin", new RoleImpl("admin").getName());
    // The fourth argument, "READ", never shows in toString, which prints only the id, name and
    // description.
    PermissionImpl permission = new PermissionImpl("read", "Read", "Reads items", "READ");
    permission.setId("p1");
    assertEquals("Permission{id=p1, name=Read, description=Reads items}", permission.toString());
  }
}
