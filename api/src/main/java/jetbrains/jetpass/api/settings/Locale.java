/*
 * Declares no members; the settings implementation exposes its own locale fields.
 */
package jetbrains.jetpass.api.settings;

public interface Locale {
}
