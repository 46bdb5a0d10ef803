/*
 * Tracks activity lifecycle callbacks to know whether the app is in the foreground and which
 * activity was last created, started and resumed. A count of started activities drives the
 * foreground and background transitions reported to a single listener, and activities are held
 * only through weak references. Callers must forward starts and stops in pairs, or the count
 * drifts. Each activity's "sendId" intent extra is also handed to CDConfigs under the activity's
 * hash code, and that key is cleared again on destroy.
 */
package com.tormelin.ereader

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.ui.activity.SplashActivity
import java.lang.ref.WeakReference

object AppLifecycleTracker {

    private var resumedActivity: WeakReference<Activity>? = null

    private var startedActivity: WeakReference<Activity>? = null

    private var creationActivity: WeakReference<Activity>? = null

    private var startedCount = 0

    val mainHandler = Handler(Looper.getMainLooper())

    private var foregroundListener: ForegroundListener? = null

    var inBackground: Boolean = false
        private set

    fun setForegroundListener(listener: ForegroundListener?) {
        this.foregroundListener = listener
    }

    /**
     * A stop that takes the count from 1 to 0 means no activity is visible any more, so the app is
     * marked as in the background.
     */
    fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount == 0) {
            inBackground = true
            foregroundListener?.onBackground()
        }
    }

    fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            inBackground = false
            foregroundListener?.onForeground()
            if (activity !is SplashActivity) {
                foregroundListener?.onActivityReady()
            }
        }
        startedActivity?.clear()
        startedActivity = WeakReference(activity)
    }

    fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    fun onActivityResumed(activity: Activity) {
        resumedActivity?.clear()
        resumedActivity = WeakReference(activity)
    }

    fun onActivityPaused(activity: Activity) {
    }

    fun onActivityDestroyed(activity: Activity) {
        // References are dropped only when nothing is started, so destroying a covered activity
        // keeps the current ones.
        if (startedCount == 0) {
            creationActivity?.clear()
            creationActivity = null

            startedActivity?.clear()
            startedActivity = null

            resumedActivity?.clear()
            resumedActivity = null
        }
        CDConfigs.tryClearSendId(activity.hashCode().toString())
    }

    fun onActivityPreCreated(activity: Activity, bundle: Bundle?) {
        // A missing intent or extra gives an empty sendId.
        val sendId = activity.intent?.getStringExtra("sendId") ?: ""
        CDConfigs.trySetSendId(sendId, activity.hashCode().toString())
        creationActivity?.clear()
        creationActivity = WeakReference(activity)
    }

    val currentStartedActivity: Activity? get() = startedActivity?.get()

    val currentResumedActivity: Activity? get() = resumedActivity?.get()

    interface ForegroundListener {
        fun onForeground()
        fun onBackground()
        fun onActivityReady()
    }
}
