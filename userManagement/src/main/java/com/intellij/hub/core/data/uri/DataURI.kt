/*
 * Converts between a mime type with raw bytes and data URI text. The string constructor sends the
 * text through parse, which splits it at the first comma and decodes the data part. dataURI always
 * writes base64 back out, so parsed text that was percent-encoded comes back in a different form.
 */
package com.intellij.hub.core.data.uri

import java.io.InputStream
import org.apache.commons.codec.binary.Base64

/**
 * A `data:<mime type>;base64,<data>` URI: built from a mime type and a stream, or parsed from text.
 */
class DataURI(val mimeType: String, val content: ByteArray) {
    /**
     * Reads the whole stream; an IOException from it reaches the caller.
     */
    constructor(mimeType: String, inputStream: InputStream) : this(mimeType, inputStream.readBytes())

    /**
     * Parses a data URI; text that is not one gives a RuntimeException.
     */
    constructor(dataURI: String) : this(parse(dataURI))

    /**
     * Lets the string constructor hand both results of a single parse call on to the primary
     * constructor.
     */
    private constructor(parsed: Pair<String, ByteArray>) : this(parsed.first, parsed.second)

    val dataURI: String get() = "data:$mimeType;base64," + Base64.encodeBase64String(content)

    private companion object {
        fun parse(text: String): Pair<String, ByteArray> {
            val comma = text.indexOf(',')
            // For "data:,x" the comma is at 5, so it passes and gives an empty mime type. Any
            // ";charset=..." parameter stays part of the mime type.
            require(text.startsWith("data:") && comma > 0) { "Not a data URI" }
            val header = text.substring("data:".length, comma)
            // Only the first comma splits. For "data:text/plain;base64,SGk=" the header is
            // "text/plain;base64" and the data is "SGk=".
            val data = text.substring(comma + 1)
            return if (header.endsWith(";base64")) {
                // An empty data part passes this check and gives no bytes.
                require(Base64.isBase64(data)) { "Invalid base64 data" }
                header.removeSuffix(";base64") to Base64.decodeBase64(data)
            } else {
                // URLDecoder turns '+' into a space and %XX escapes into UTF-8 text, which
                // toByteArray encodes back into UTF-8 bytes. A malformed escape such as "%G1"
                // throws IllegalArgumentException.
                header to java.net.URLDecoder.decode(data, Charsets.UTF_8).toByteArray()
            }
        }
    }
}
