/*
 * Builds two subfolder paths under the app cache directory. It only returns the paths and does not
 * create the folders.
 */
package com.tormelin.component.customservice.util

import android.content.Context
import java.io.File

/**
 * 客服用到的目录：发送的图片复制到 getCacheDir，拍照写到 getDir
 */
object CacheDirProvider {

    fun getCacheDir(context: Context): String = File(context.cacheDir, "cdc_cs_pictures").absolutePath

    fun getDir(context: Context): String = File(context.cacheDir, "cdc_cs_camera").absolutePath
}
