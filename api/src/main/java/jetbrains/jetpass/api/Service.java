/*
 * Marker type with no members; widgets list the services they can reach.
 */
package jetbrains.jetpass.api;

public interface Service {
}
