/*
 * Forwards each of the seven activity lifecycle callbacks to the Global method of the same name,
 * passing the same activity and bundle and doing nothing else. Any ordering or filtering of these
 * events is therefore left to Global; these overrides add none.
 */
package com.tormelin.ereader.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tormelin.ereader.Global

/**
 * Hands every activity's lifecycle to Global, which tracks the top activity and the app's
 * foreground state.
 */
class AppBizActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Global.onActivityCreated(activity, savedInstanceState)
    override fun onActivityStarted(activity: Activity) = Global.onActivityStarted(activity)
    override fun onActivityResumed(activity: Activity) = Global.onActivityResumed(activity)
    override fun onActivityPaused(activity: Activity) = Global.onActivityPaused(activity)
    override fun onActivityStopped(activity: Activity) = Global.onActivityStopped(activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Global.onActivitySaveInstanceState(activity, outState)
    override fun onActivityDestroyed(activity: Activity) = Global.onActivityDestroyed(activity)
}
