package com.tormelin.ereader.util

import com.jeremyliao.liveeventbus.LiveEventBus
import permissions.dispatcher.PermissionRequest
import java.net.URLDecoder

/**
 * The app's in-app links, "ndaction:name(key=value&key=value)", as the server sends them.
 */
object NdActionUtil {
    /**
     * Group 1 is the name up to the first "(". The greedy group 2 runs to the last ")", so nested
     * brackets stay in the parameters. The "ndaction:" prefix matches in any case.
     */
    private val pattern = Regex("^ndaction:([^(]+)\\((.*)\\)$", RegexOption.IGNORE_CASE)

    /** Splits a link into its action name and parameters (names lower-cased); null if it is none. */
    fun parseAction(link: String?): NDAction? {
        val m = pattern.find(link?.trim() ?: return null) ?: return null
        val params = m.groupValues[2]
        val map = HashMap<String, String>()
        // Pieces without "=" are dropped, and a value splits at the first "=" only, so "a=b=c"
        // gives a → "b=c". Keys are trimmed and lower-cased; values are URL-decoded, so "+"
        // becomes a space and a malformed "%" escape throws. A repeated key keeps its last value.
        params.split('&').filter { it.contains('=') }.forEach {
            map[it.substringBefore('=').trim().lowercase()] = URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        // The raw parameter string is kept as sent, undecoded. For example,
        // "ndaction:ReadOnline(BookId=12&x)" gives name "readonline" and map {bookid=12}.
        return NDAction(m.groupValues[1].trim().lowercase(), params, map)
    }

    /** Saving a page's picture: the storage permission is asked again right after the rationale. */
    fun savePhotoToAlbumPermissionShowRationale(request: PermissionRequest) = request.proceed()

    /** Without the storage permission nothing is saved; the web page hears that it failed. */
    fun savePhotoToAlbumPermissionDenied() = LiveEventBus.get<Boolean>("webViewSavedToAlbumResult").post(false)

    /**
     * "Never ask again" is answered like a denial.
     */
    fun onNeverAskAgain() = savePhotoToAlbumPermissionDenied()
}
