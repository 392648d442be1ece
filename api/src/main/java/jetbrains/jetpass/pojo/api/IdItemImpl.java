/*
 * Mutable id holder behind the plain objects; the getter and setter do no checks at all.
 */
package jetbrains.jetpass.pojo.api;

import jetbrains.jetpass.api.IdItem;

/**
 * Plain holder of an id; it stays null until set.
 */
public class IdItemImpl implements IdItem {
  private String myId;

  public String getId() {
    return myId;
  }

  public void setId(final String value) {
    myId = value;
  }
}
