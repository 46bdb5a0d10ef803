/*
 * Checks whether the app holds a permission, choosing the check by the app's target SDK.
 * checkPermission reads targetSdkVersion from the app's own package info and returns a
 * PackageManager or PermissionChecker result code. permissionMinSdks is a shared, mutable map from
 * permission names to the SDK version constant listed beside each one.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.collection.SimpleArrayMap
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

object PermissionUtil {

    @JvmField
    var permissionMinSdks: SimpleArrayMap<String, Int> = SimpleArrayMap<String, Int>(13).apply {
        put("com.android.voicemail.permission.ADD_VOICEMAIL", Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        put("android.permission.READ_CALL_LOG", Build.VERSION_CODES.JELLY_BEAN)
        put("android.permission.READ_EXTERNAL_STORAGE", Build.VERSION_CODES.JELLY_BEAN)
        put("android.permission.WRITE_CALL_LOG", Build.VERSION_CODES.JELLY_BEAN)
        put("android.permission.BODY_SENSORS", Build.VERSION_CODES.KITKAT_WATCH)
        put("android.permission.SYSTEM_ALERT_WINDOW", Build.VERSION_CODES.M)
        put("android.permission.WRITE_SETTINGS", Build.VERSION_CODES.M)
        put("android.permission.READ_PHONE_NUMBERS", Build.VERSION_CODES.O)
        put("android.permission.ANSWER_PHONE_CALLS", Build.VERSION_CODES.O)
        put("android.permission.ACCEPT_HANDOVER", Build.VERSION_CODES.P)
        put("android.permission.ACTIVITY_RECOGNITION", Build.VERSION_CODES.Q) // API: 29
        put("android.permission.ACCESS_MEDIA_LOCATION", Build.VERSION_CODES.Q) // API: 29
        put("android.permission.ACCESS_BACKGROUND_LOCATION", Build.VERSION_CODES.Q) // API: 29
    }

    /**
     * Apps targeting API 23 or higher use ContextCompat.checkSelfPermission, which reflects the
     * runtime grant state. Older targets go through PermissionChecker, which also checks the
     * app-op state, so a permission granted at install but switched off by the user can return
     * PERMISSION_DENIED_APP_OP. A missing applicationInfo counts as target 0 and takes the
     * PermissionChecker path. If reading package info throws, the ContextCompat check is used.
     */
    @Suppress("DEPRECATION")
    fun checkPermission(context: Context, permission: String): Int {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            val targetSdkVersion = packageInfo.applicationInfo?.targetSdkVersion ?: 0

            return when {
                targetSdkVersion >= Build.VERSION_CODES.M -> {
                    ContextCompat.checkSelfPermission(context, permission)
                }
                else -> {
                    PermissionChecker.checkSelfPermission(context, permission)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ContextCompat.checkSelfPermission(context, permission)
        }
    }
}
