package com.tormelin.ereader.core.util

import android.app.Activity
import android.os.Build

object NotchUtil {
    /** Height of the display cutout at the top of the window; 0 without one or before Android 9. */
    @JvmStatic
    fun getNotchHeight(activity: Activity): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        } else 0
}
