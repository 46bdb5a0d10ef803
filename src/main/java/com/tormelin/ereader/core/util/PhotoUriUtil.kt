/*
 * Turns a picked photo's Uri into a file path. File Uris give their own path, and content Uris are
 * looked up in the content resolver's DATA column; getRealPathFromUri adds a null check on the
 * Uri.
 */
package com.tormelin.ereader.core.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object PhotoUriUtil {
    /** The file path behind a picked photo's [uri]; null when the provider gives none. */
    fun getRealPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            // A failed query gives null, the same as a cursor with no row.
            null
        }
        else -> null
    }

    fun getRealPathFromUri(context: Context, uri: Uri?): String? = uri?.let { getRealPath(context, it) }
}
