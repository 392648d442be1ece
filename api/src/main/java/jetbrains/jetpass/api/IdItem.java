/*
 * Exposes an item's string id, which the DAO calls take in place of whole objects.
 */
package jetbrains.jetpass.api;

public interface IdItem {
  String getId();
}
