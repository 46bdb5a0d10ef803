/*
 * Turns a picked image uri into a file path. File uris return their path directly, and others are
 * queried for the MediaStore DATA column. The result is null when there is no row, no cursor or an
 * exception.
 */
package com.tormelin.component.customservice.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * 把相册返回的 uri 转成文件路径（Android Q 以下使用）
 */
object UriPathResolver {

    fun resolvePath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
