/*
 * Converts icon images between data-URI strings and stored XdFile entities: a string is parsed
 * into a DataURI whose bytes become a new XdFile, and a file's content stream is encoded back into
 * a data-URI string, with failures logged and returned as null.
 */
package jetbrains.jetpass.userManagement.persistence

import com.intellij.hub.core.data.uri.DataURI
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import jetbrains.jetpass.userManagement.persistence.dnq.XdFile
import kotlinx.dnq.util.isDefined
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

fun DataURI.toPersistentFile(): XdFile? {
    return try {
        ByteArrayInputStream(content).use { inputStream ->
            XdFile.new {
                content = inputStream
                name = "icon.img"
                // The stored file name is fixed, so only the MIME type is carried over from the
                // URI.
                mimeType = this@toPersistentFile.mimeType
            }
        }
    } catch (e: IOException) {
        logger.error(e) { "Failed to save data-uri" }
        null
    }
}

fun InputStream.toDataURI(mimeType: String? = null): String? {
    return try {
        DataURI(mimeType ?: "image/png", this).dataURI
    } catch (e: IOException) {
        logger.error(e) { "Bad icon" }
        null
    }
}

fun XdFile.toDataURI(): String? {
    // An entity whose content was never set yields null instead of a URI.
    val inputStream = if (isDefined(XdFile::content)) content else null
    return inputStream?.toDataURI(mimeType)
}

fun String.fromDataURI(warnIfInvalidDataURI: Boolean = true): XdFile? {
    return try {
        DataURI(this).toPersistentFile()
    } catch (e: RuntimeException) {
        if (warnIfInvalidDataURI) logger.warn("Only data URI is accepted as icon URL", e)
        null
    }
}
