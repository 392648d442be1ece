/*
 * Declares the contract for building string links and URIs to user profiles, user groups, avatars,
 * project and organization icons, the server base, contact verification, invitations and password
 * restoration, leaving the scheme to implementations.
 */
package jetbrains.jetpass.service.api

import java.net.URI

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup

interface UrlDAO {
    /**
     * Pairs an avatar URI with its id string; getInfo returns it, or null.
     */
    class AvatarInfo(val uri: URI, val id: String)

    fun getUserProfileUrl(user: User?): String

    fun getUserGroupUrl(group: UserGroup?): String

    fun getUserAvatarLink(userId: String, etag: String?, size: Int?, devicePixelRatio: Double?): String

    /**
     * Kotlin overrides cannot redeclare defaults, so callers omitting requireDefault always pass
     * false.
     */
    fun getProjectIconLink(projectId: String, etag: String?, size: Int?, devicePixelRatio: Double?, requireDefault: Boolean = false): String

    fun getOrganizationIconLink(organizationId: String, etag: String?, size: Int?, devicePixelRatio: Double?, requireDefault: Boolean = false): String

    fun getInfo(userId: String, size: Int?, devicePixelRatio: Double?): AvatarInfo?

    fun getDefaultAvatar(name: String, size: Int?, devicePixelRatio: Double?): URI

    fun getEmailAvatar(email: String, size: Int?, devicePixelRatio: Double?): URI

    fun getServiceRelativeUserGroupUri(groupId: String?): String?

    fun getServerBaseUrl(): String

    fun getVerifyContactURL(code: String): URI

    fun getInviteUri(code: String, serviceId: String, userId: String, baseUrl: String?): URI

    fun getPasswordRestoreUri(code: String): URI

    companion object {

        /**
         * Compile-time constant reachable as UrlDAO.DEFAULT_AVATAR_ENTITY_ID without an
         * implementation instance.
         */
        const val DEFAULT_AVATAR_ENTITY_ID = "00000000"
    }
}
