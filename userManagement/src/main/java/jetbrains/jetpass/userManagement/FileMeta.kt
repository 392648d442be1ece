package jetbrains.jetpass.userManagement

import java.util.Locale

import javax.imageio.ImageIO

import jetbrains.jetpass.userManagement.persistence.dnq.XdFile

import mu.KLogging

import org.apache.commons.io.FilenameUtils

class FileMeta(file: XdFile) {
    var mimeType: String? = stripMimeTypeSubHeaders(file.mimeType)
        private set

    /**
     * Must stay declared after mimeType, because this initializer reads mimeType, which would
     * still be null if declared later.
     */
    var format: String? = imageWriterFormat
        private set
    var name: String = file.name
        private set

    fun usePngAsDefault() {
        if (format == null) {
            format = "PNG"
            mimeType = "image/png"
            name = FilenameUtils.removeExtension(name) + ".png"
        }
    }

    fun forcePng() {
        format = null
        // Clearing format first makes usePngAsDefault always apply, so "a.gif" is renamed to
        // "a.png".
        usePngAsDefault()
    }

    private val imageWriterFormat: String? get() {
        var writerFormatName: String? = null
        // A local copy lets the nullable var be smart-cast for the ImageIO call.
        val mimeType = mimeType
        if (!mimeType.isNullOrEmpty()) {
            val imageWriters = ImageIO.getImageWritersByMIMEType(mimeType)
            if (imageWriters.hasNext()) {
                val imageWriter = imageWriters.next()
                val formatNames = imageWriter.originatingProvider.formatNames
                if (formatNames.isNotEmpty()) {
                    writerFormatName = formatNames[0]
                }
                // Only the first matching writer is consulted, and it is disposed once its format
                // name has been read.
                imageWriter.dispose()
            }
        }
        return writerFormatName
    }

    companion object : KLogging() {
        var MAX_RESAMPLING_RATIO = 0.05

        fun stripMimeTypeSubHeaders(mimeType: String?): String? {
            if (mimeType == null || mimeType.isEmpty()) {
                return mimeType
            }
            val index = mimeType.indexOf(';')
            // For example, "image/png; charset=x" becomes "image/png".
            return if (index < 0) mimeType else mimeType.substring(0, index)
        }

        fun mimeTypeIsImage(mimeType: String?) =
                (mimeType?.toLowerCase(Locale.getDefault()))?.startsWith("image/") ?: false

    }
}
