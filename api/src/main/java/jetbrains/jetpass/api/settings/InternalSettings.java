/*
 * Internal settings, of which only the debug category names are exposed.
 */
package jetbrains.jetpass.api.settings;

import java.util.List;

public interface InternalSettings {
  List<String> getDebugCategories();
}
