/*
 * A permission that can imply others, giving a graph callers can walk.
 */
package jetbrains.jetpass.api.security;

import java.util.List;

public interface Permission {
  List<Permission> getImpliedPermissions();
}
