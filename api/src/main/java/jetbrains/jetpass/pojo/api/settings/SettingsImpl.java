package jetbrains.jetpass.pojo.api.settings;

/**
 * Common base of the settings holders.
 */
public class SettingsImpl {
}
