package com.tormelin.ereader.core.util

import android.app.Notification
import android.content.Context
import android.content.Intent

/**
 * The launcher badge: Android 8+ launchers read it from the notification's number; launchers
 * that take the count by broadcast (BADGE_COUNT_UPDATE) are sent it as well.
 */
object BadgeUtil {
    fun setBadgeCount(context: Context, count: Int, notification: Notification) {
        // The number is set before the early return, so the notification carries the count even
        // without a launch activity.
        notification.number = count
        // Without a launch activity no broadcast is sent.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
            putExtra("badge_count", count)
            putExtra("badge_count_package_name", context.packageName)
            putExtra("badge_count_class_name", launcher.className)
        })
    }
}
