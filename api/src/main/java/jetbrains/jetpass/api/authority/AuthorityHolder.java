package jetbrains.jetpass.api.authority;

import jetbrains.jetpass.api.IdItem;

/**
 * A user or a group: something that can hold roles.
 */
public interface AuthorityHolder extends IdItem {
}
