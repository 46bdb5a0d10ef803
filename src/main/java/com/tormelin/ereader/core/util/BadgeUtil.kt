package com.tormelin.ereader.core.util

import android.app.Notification
import android.content.Context
import android.content.Intent

/**
 * The launcher badge: API 26+ launchers read the count from the notification itself (setNumber);
 * launchers that take a broadcast are told the count here.
 */
object BadgeUtil {
    fun setBadgeCount(context: Context, count: Int, notification: Notification) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
            putExtra("badge_count", count.coerceAtLeast(0))
            putExtra("badge_count_package_name", launcher.packageName)
            putExtra("badge_count_class_name", launcher.className)
        })
    }
}
