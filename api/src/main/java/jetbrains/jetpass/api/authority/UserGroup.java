/*
 * A group of users; it holds roles just as a single user does.
 */
package jetbrains.jetpass.api.authority;

public interface UserGroup extends AuthorityHolder {
}
