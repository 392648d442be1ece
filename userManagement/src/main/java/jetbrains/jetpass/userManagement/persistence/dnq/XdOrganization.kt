/*
 * An organization with a required, trimmed name; its icon link comes from UrlDAO and is keyed by
 * its uuid.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.spring.SpringUtils

import kotlinx.dnq.xdRequiredStringProp

class XdOrganization(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdOrganization>("JPOrganization")

    var name by xdRequiredStringProp(trimmed = true)

    /**
     * The icon link is built from the uuid alone, with no size or extra options, and so falls
     * under the configured base URL.
     */
    val iconURI: String get() = urlDAO.getOrganizationIconLink(uuid, null, null, null)
}

/**
 * Private to this file; XdProject has its own.
 */
private val urlDAO: UrlDAO by SpringUtils.bean()
