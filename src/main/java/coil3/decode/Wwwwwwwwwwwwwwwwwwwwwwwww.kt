package coil3.decode

import okio.BufferedSource

/**
 * Each check takes a MIME type and a source, and none of them reads the source. Only the first one
 * looks at the type, by exact match.
 */
object Wwwwwwwwwwwwwwwwwwwwwwwww {

    /** Returns true if [s] is `image/jpeg`, `image/webp`, `image/heic` or `image/heif`. */
    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(s: String?, source: BufferedSource): Boolean {
        // A null type always gives false. Matching is case-sensitive, so "IMAGE/JPEG" gives false.
        return s != null && (s == "image/jpeg" ||
            s == "image/webp" ||
            s == "image/heic" ||
            s == "image/heif")
    }

    /** Returns true. */
    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(s: String?, source: BufferedSource): Boolean = true

    /** Returns false. */
    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(s: String?, source: BufferedSource): Boolean = false
}
