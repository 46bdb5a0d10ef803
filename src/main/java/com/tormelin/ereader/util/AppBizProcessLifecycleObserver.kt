/*
 * Reacts to Global's app visibility events: coming to the foreground and going to the background
 * each track an analytics event named with the activity's simple class name. Foreground outside
 * the splash screen hands ad handling to AdManager, and background stops it.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.Global
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.repository.ActivitiesManager
import kotlinx.coroutines.launch

/**
 * The app's process coming to the foreground or going to the background.
 */
class AppBizProcessLifecycleObserver : Global.OnAppProcessVisibleListener {
    override fun onForeground(activity: Activity) {
        SensorsDataHelper.track("AppForeground", activity.javaClass.simpleName)
    }

    override fun onForegroundExceptSplash() {
        AdManager.handleAdWhenOnAppForeground()
    }

    override fun onBackground(activity: Activity) {
        SensorsDataHelper.track("AppBackground", activity.javaClass.simpleName)
        AdManager.stopForegroundAdHandling()
        // The backstop check runs on the global IO scope, so it is not tied to the activity that
        // just went to the background.
        CoroutineUtil.globalIOCoroutineScope.launch { ActivitiesManager.checkRealtimeActivityBackstop() }
    }
}
