/*
 * A stored file with a required name, an optional MIME type and its bytes as a blob; XdService
 * uses one as its icon.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A stored file, such as an icon.
 */
class XdFile(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFile>("JPFile", SpringStoreContainer)

    /**
     * Unlike most names here, this one is not trimmed.
     */
    var name by xdRequiredStringProp()
    var mimeType by xdStringProp()
    var content by xdBlobProp()
}
