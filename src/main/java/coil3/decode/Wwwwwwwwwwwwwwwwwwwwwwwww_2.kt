/*
 * Answers yes-or-no questions about a MIME type and a buffered source: one method matches four
 * image types, and the other two return fixed answers.
 */
package coil3.decode

import okio.BufferedSource

object Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

    /**
     * Whether the [mimeType] and [source] might contain EXIF metadata.
     */
    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(mimeType: String?, source: BufferedSource): Boolean {
        // The match is exact and case-sensitive, so a null type or "IMAGE/JPEG" gives false.
        return when (mimeType) {
            "image/jpeg", "image/webp", "image/heic", "image/heif" -> true
            else -> false
        }
    }

    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(mimeType: String?, source: BufferedSource) = true

    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(mimeType: String?, source: BufferedSource) = false
}
