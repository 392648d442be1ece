/*
 * Subclasses decide in getInputStream where the bytes come from, and may give null.
 */
package jetbrains.jetpass.notification

import java.io.InputStream

/**
 * An icon for notification templates; its content is read only when asked for.
 */
abstract class FMIcon(val mimeType: String) {
    abstract fun getInputStream(): InputStream?
}
