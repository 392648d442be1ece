/*
 * Adds a mutable name to the id holder, given either to the constructor or later to the setter.
 * The no-argument form leaves the name null.
 */
package jetbrains.jetpass.pojo.api;

/**
 * An id item with a name.
 */
public class NamedItemImpl extends IdItemImpl {
  private String myName;

  public NamedItemImpl() {
  }

  public NamedItemImpl(final String name) {
    setName(name);
  }

  public String getName() {
    return myName;
  }

  public void setName(final String value) {
    myName = value;
  }
}
