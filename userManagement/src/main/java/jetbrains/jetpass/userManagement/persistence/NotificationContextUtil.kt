/*
 * Converts service and user entities into notification models, using the server base URL when a
 * service has no home URL.
 */
package jetbrains.jetpass.userManagement.persistence

import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.notification.FMIcon
import jetbrains.jetpass.notification.FMService
import jetbrains.jetpass.notification.FMUser
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser

private val urlDAO: UrlDAO by SpringUtils.bean()

fun XdService.asFMService() = FMService(name, homeUrl ?: urlDAO.getServerBaseUrl(), icon?.let { icon ->
    object : FMIcon(icon.mimeType ?: "") {
        // Icon content is read inside a transaction each time the stream is requested, not when
        // the model is built.
        override fun getInputStream() = legacyTransactional { icon.content }
    }
})

fun XdUser.asFMUser(email: String) = FMUser(login, visibleName, email)
