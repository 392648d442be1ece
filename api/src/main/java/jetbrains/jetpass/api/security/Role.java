/*
 * A role, seen only as the list of permissions it grants.
 */
package jetbrains.jetpass.api.security;

import java.util.List;

public interface Role {
  List<Permission> getPermissions();
}
