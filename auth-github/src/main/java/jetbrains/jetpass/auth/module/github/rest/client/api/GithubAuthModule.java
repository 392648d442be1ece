/*
 * Declares no members; it names the GitHub auth module type for clients.
 */
package jetbrains.jetpass.auth.module.github.rest.client.api;

public interface GithubAuthModule {
}
