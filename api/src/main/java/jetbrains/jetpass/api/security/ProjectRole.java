/*
 * A role granted in a project, known by id; authority holders gain and lose it.
 */
package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.IdItem;

public interface ProjectRole extends IdItem {
}
