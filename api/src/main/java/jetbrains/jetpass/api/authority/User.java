/*
 * A user: an authority holder, so it has an id and can hold roles.
 */
package jetbrains.jetpass.api.authority;

public interface User extends AuthorityHolder {
}
