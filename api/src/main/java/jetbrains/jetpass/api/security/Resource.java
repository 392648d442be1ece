/*
 * Declares no members; it serves only as a type to refer to.
 */
package jetbrains.jetpass.api.security;

public interface Resource {
}
