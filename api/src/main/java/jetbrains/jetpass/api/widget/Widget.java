/*
 * A widget: the application names it runs in, the services it may reach and its capabilities.
 */
package jetbrains.jetpass.api.widget;

import java.util.List;

import jetbrains.jetpass.api.Service;

public interface Widget {
  List<String> getApplicationNames();

  List<? extends Service> getAccessibleServices();

  List<String> getCapabilities();
}
