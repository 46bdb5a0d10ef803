/*
 * Tracks the most recently created, started and resumed activities through weak references, and
 * keeps a count of started minus stopped activities to decide whether the app is in the
 * background. The onActivity* methods must be fed the matching activity lifecycle events.
 * onActivityStarted and onActivityStopped must come in pairs, so that the count returns to zero
 * exactly when the last visible activity stops. The moves from zero to one and back to zero fire
 * the single registered OnAppProcessVisibleListener. Create and destroy events also set and clear
 * a send id in CDConfigs, keyed by the activity's hash code.
 */
package com.tormelin.ereader

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.ui.activity.SplashActivity
import java.lang.ref.WeakReference

object Global {

    /**
     * Weak references do not keep a destroyed activity alive; once it is collected, get() returns
     * null.
     */
    private var resumedActivityRef: WeakReference<Activity?>? = null
    private var startedActivityRef: WeakReference<Activity?>? = null
    private var createdActivityRef: WeakReference<Activity?>? = null

    /**
     * For example, A starts (1), then B starts (2), then A stops (1) and the app stays in the
     * foreground; only when B stops (0) is it marked background.
     */
    private var activityStartCount: Int = 0

    /**
     * Only one listener is held; a later setOnAppProcessVisibleListener call replaces the earlier
     * one.
     */
    private var onAppProcessVisibleListener: OnAppProcessVisibleListener? = null

    /**
     * 所有Activity都stop后为true，再有Activity start时为false
     */
    private var isAppBackground = false

    /**
     * 主线程handler
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 所有Activity都stop后为true，再有Activity start时为false
     */
    fun isAppInBackground(): Boolean {
        return isAppBackground
    }

    /**
     * Returns null both before any activity has resumed and after the last resumed one has been
     * collected.
     */
    fun getResumedActivity(): Activity? {
        if (resumedActivityRef != null) {
            return resumedActivityRef?.get()
        }
        return null
    }

    /**
     * Nothing clears this on stop, so while the app is in the background it can still return the
     * last started activity until onActivityDestroyed releases it.
     */
    fun getStartedActivity(): Activity? {
        if (startedActivityRef != null) {
            return startedActivityRef?.get()
        }
        return null
    }

    fun onActivityStopped(inActivity: Activity) {
        --activityStartCount
        // Stops that leave other activities started change nothing here.
        if (activityStartCount == 0) {
            //app进入后台
            isAppBackground = true
            onAppProcessVisibleListener?.onBackground(inActivity)
        }
    }

    fun onActivityStarted(inActivity: Activity) {
        ++activityStartCount
        if (activityStartCount == 1) {
            //app进入前台
            isAppBackground = false
            onAppProcessVisibleListener?.onForeground(inActivity)
            // A launch that enters through SplashActivity never fires onForegroundExceptSplash,
            // because the next activity's start makes the count 2, not 1.
            if (inActivity !is SplashActivity) {
                onAppProcessVisibleListener?.onForegroundExceptSplash()
            }
        }
        if (startedActivityRef != null) {
            startedActivityRef?.clear()
        }
        startedActivityRef = WeakReference(inActivity)
    }

    fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    fun onActivityResumed(activity: Activity) {
        if (resumedActivityRef != null) {
            resumedActivityRef?.clear()
        }
        resumedActivityRef = WeakReference(activity)
    }

    fun onActivityPaused(activity: Activity) {}
    fun onActivityDestroyed(activity: Activity) {
        // While any activity is still started, the references survive destroy events.
        if (activityStartCount == 0) {  // 没有已start的Activity时，释放引用 防止内存泄漏
            if (createdActivityRef != null) {
                createdActivityRef?.clear()
                createdActivityRef = null
            }
            if (startedActivityRef != null) {
                startedActivityRef?.clear()
                startedActivityRef = null
            }
            if (resumedActivityRef != null) {
                resumedActivityRef?.clear()
                resumedActivityRef = null
            }
        }
        // Runs for every destroyed activity and uses the same hash-code key under which
        // onActivityCreated registered the send id.
        CDConfigs.tryClearSendId(activity.hashCode().toString())
    }

    fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // A missing intent or extra falls back to an empty string, so trySetSendId always receives
        // a non-null id.
        val sendId = activity.intent?.getStringExtra("sendId") ?: ""
        CDConfigs.trySetSendId(sendId, activity.hashCode().toString())
        if (createdActivityRef != null) {
            createdActivityRef?.clear()
        }
        createdActivityRef = WeakReference(activity)
    }

    fun setOnAppProcessVisibleListener(listener: OnAppProcessVisibleListener) {
        onAppProcessVisibleListener = listener
    }


    /**
     * Receives the foreground and background transitions worked out from activityStartCount.
     */
    interface OnAppProcessVisibleListener {

        /**
         * app 切到了前台 可见
         */
        fun onForeground(activity: Activity)

        /**
         * app 切到了前台 除了splash可见
         */
        fun onForegroundExceptSplash()

        /**
         * app 切到了后台 不可见
         */
        fun onBackground(activity: Activity)
    }

}
