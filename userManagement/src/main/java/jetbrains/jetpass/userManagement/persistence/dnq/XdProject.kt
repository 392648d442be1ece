/*
 * A project with a required, trimmed key and name, and an icon link keyed by its uuid. The class
 * is open so that XdGlobalProject can extend it.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.spring.SpringUtils

import kotlinx.dnq.xdRequiredStringProp

open class XdProject(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdProject>("JPProject")

    var key by xdRequiredStringProp(trimmed = true)
    var name by xdRequiredStringProp(trimmed = true)

    /**
     * The icon link is built from the uuid only, with the remaining arguments left null.
     */
    val iconURI: String get() = urlDAO.getProjectIconLink(uuid, null, null, null)
}

private val urlDAO: UrlDAO by SpringUtils.bean()
