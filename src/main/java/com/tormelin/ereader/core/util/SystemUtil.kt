/*
 * Reads the screen-off timeout and the battery level, returning a sentinel value on failure
 * instead of throwing.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.provider.Settings

object SystemUtil {

    fun getScreenOffTimeout(context: Context): Int {
        var duration = 0
        try {
            // The setting is in milliseconds; a missing setting throws, which leaves the result at
            // 0.
            duration = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return duration // 0 is error
    }

    fun getBatteryLevel(context: Context): Int {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        // The level is the raw value, not divided by EXTRA_SCALE.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        intent?.let {
            val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            return level // -1 is error
        }
        return -1
    }
}
