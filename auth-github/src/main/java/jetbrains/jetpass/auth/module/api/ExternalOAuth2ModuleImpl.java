package jetbrains.jetpass.auth.module.api;

/**
 * Common base of the auth modules that sign users in through an outside OAuth 2.0 provider.
 */
public class ExternalOAuth2ModuleImpl {
}
