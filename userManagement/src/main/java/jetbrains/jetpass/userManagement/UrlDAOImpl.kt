/*
 * Builds every server link by joining a path to the base URL and appending query parameters, all
 * through link and encode. Ids used as path segments and every parameter value are form-encoded in
 * UTF-8, and parameters whose value is null are left out. The methods that return a URI parse the
 * same text, so a base URL that is not a valid URI makes them throw URISyntaxException.
 */
package jetbrains.jetpass.userManagement

import java.net.URI
import java.net.URLEncoder

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.service.api.UrlDAO

import org.apache.commons.codec.digest.DigestUtils

/**
 * Every link of the server, built under [baseUrl] (a trailing slash is dropped).
 */
class UrlDAOImpl(baseUrl: String) : UrlDAO {
    /**
     * Trims every trailing slash, so "base/hub//" becomes "base/hub" and link never puts two
     * slashes after the base.
     */
    private val baseUrl = baseUrl.trimEnd('/')

    override fun getServerBaseUrl() = baseUrl

    /**
     * A null user, or a user with a null id, gives the list path "users" instead of a profile
     * path.
     */
    override fun getUserProfileUrl(user: User?) = link("users" + (user?.id?.let { "/" + encode(it) } ?: ""))

    override fun getUserGroupUrl(group: UserGroup?) = link("groups" + (group?.id?.let { "/" + encode(it) } ?: ""))

    /**
     * For example, size 32 with a null etag and dpr gives base/api/rest/avatar/<encoded
     * id>?size=32.
     */
    override fun getUserAvatarLink(userId: String, etag: String?, size: Int?, devicePixelRatio: Double?) =
            link("api/rest/avatar/" + encode(userId), "etag" to etag, "size" to size, "dpr" to devicePixelRatio)

    /**
     * takeIf turns false into null, so the link only ever carries "default=true" and never
     * "default=false".
     */
    override fun getProjectIconLink(projectId: String, etag: String?, size: Int?, devicePixelRatio: Double?, requireDefault: Boolean) =
            link("api/rest/projects/${encode(projectId)}/icon", "etag" to etag, "size" to size, "dpr" to devicePixelRatio,
                    "default" to requireDefault.takeIf { it })

    override fun getOrganizationIconLink(organizationId: String, etag: String?, size: Int?, devicePixelRatio: Double?, requireDefault: Boolean) =
            link("api/rest/organizations/${encode(organizationId)}/icon", "etag" to etag, "size" to size, "dpr" to devicePixelRatio,
                    "default" to requireDefault.takeIf { it })

    /**
     * Passes no etag, so the URI holds only size and dpr when they are given.
     */
    override fun getInfo(userId: String, size: Int?, devicePixelRatio: Double?) =
            UrlDAO.AvatarInfo(URI(getUserAvatarLink(userId, null, size, devicePixelRatio)), userId)

    /**
     * The avatar drawn for a name, served under the id reserved for the default avatar.
     */
    override fun getDefaultAvatar(name: String, size: Int?, devicePixelRatio: Double?) =
            URI(link("api/rest/avatar/" + UrlDAO.DEFAULT_AVATAR_ENTITY_ID, "username" to name, "size" to size, "dpr" to devicePixelRatio))

    /**
     * The address itself stays out of the link: only its hash of the trimmed lower case text is in it.
     */
    override fun getEmailAvatar(email: String, size: Int?, devicePixelRatio: Double?) =
            URI(link("api/rest/avatar/email/" + DigestUtils.md5Hex(email.trim().lowercase()), "size" to size, "dpr" to devicePixelRatio))

    /**
     * Relative to the server base URL; null without a group.
     */
    override fun getServiceRelativeUserGroupUri(groupId: String?) = groupId?.let { "groups/" + encode(it) }

    /**
     * The code goes in the query and is encoded there, so characters such as '&' or '=' in it
     * cannot split off another parameter.
     */
    override fun getVerifyContactURL(code: String) = URI(link("verify", "code" to code))

    /**
     * [baseUrl] is where the invited user goes on after accepting, when given.
     */
    override fun getInviteUri(code: String, serviceId: String, userId: String, baseUrl: String?) =
            URI(link("invite", "code" to code, "service" to serviceId, "user" to userId, "redirect_uri" to baseUrl))

    override fun getPasswordRestoreUri(code: String) = URI(link("restore", "code" to code))

    /**
     * Parameters keep the order of the arguments, and each value is turned into text by toString.
     * For example, dpr 1.5 gives "dpr=1.5".
     */
    private fun link(path: String, vararg parameters: Pair<String, Any?>): String {
        // The names are written as given, and only the values are encoded.
        val query = parameters.filter { it.second != null }.joinToString("&") { (name, value) -> name + "=" + encode(value.toString()) }
        // When every value is null, no '?' is added.
        return "$baseUrl/$path" + if (query.isEmpty()) "" else "?$query"
    }

    /**
     * Form encoding turns a space into '+' and '/' into %2F, so an id that contains a slash stays
     * a single path segment.
     */
    private fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8)
}
