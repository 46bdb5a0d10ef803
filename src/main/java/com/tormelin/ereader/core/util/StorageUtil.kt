/*
 * Returns absolute paths of standard storage directories; the two external variants return an
 * empty string when the directory is unavailable, such as when shared storage is not mounted.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.os.Environment

object StorageUtil {

    fun getDownloadCachePath(): String = Environment.getDownloadCacheDirectory().absolutePath

    fun getFilesPath(context: Context): String = context.filesDir.absolutePath

    fun getExternalFilesPath(context: Context, type: String? = null): String = context.getExternalFilesDir(type)?.absolutePath ?: ""

    fun getExternalCachePath(context: Context): String = context.externalCacheDir?.absolutePath ?: ""
}
