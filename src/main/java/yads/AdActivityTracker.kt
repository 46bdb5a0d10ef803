/*
 * Reports ad dismissal to the listener by watching activity lifecycle events. The first remembered
 * activity is held weakly; checkAdDismissal compares later activities with it and with the shared
 * campaign registry. saveAdState tags that activity's bundle with a random id, and restoreAdState
 * fires the listener when a restored bundle carries the latest id.
 */
package yads

import android.app.Activity
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.UUID

class AdActivityTracker(private val listener: AdDismissListener) : AdActivityObserver, ActivityLifecycleObserver {
    private var activityRef: WeakReference<Activity>? = null
    private var activityId: String? = null

    override fun rememberActivity(activity: Activity) {
        Objects.toString(activity)
        val loggingEnabled = LogConfig.enabled
        // Only the first remembered activity counts; the reference is never reset, even after the
        // activity is collected.
        if (activityRef != null) {
            return
        }
        activityRef = WeakReference(activity)
    }

    override fun checkAdDismissal(activity: Activity) {
        Objects.toString(activity)
        val loggingEnabled = LogConfig.enabled
        // Creates the shared registry once, checking again under the lock so two threads don't
        // both create it.
        val registry = AdCampaignRegistry.instance ?: synchronized(AdCampaignRegistry.lock) {
            AdCampaignRegistry.instance ?: AdCampaignRegistry().also { AdCampaignRegistry.instance = it }
        }
        val campaign = registry.findCampaign(activity)
        val adIsBackground = campaign != null && campaign.isOpeningUrl
        val openedAdFromClick = activity.intent?.getBooleanExtra("monetization_ads_activity_click", false) ?: false
        // && binds tighter than ||: dismiss when this is the remembered activity without a
        // URL-opening campaign, or when a URL-opening campaign's activity was not opened by a
        // click.
        if (activity == activityRef?.get() && !adIsBackground || adIsBackground && !openedAdFromClick) {
            listener.onAdDismissed()
        }
    }

    fun saveAdState(activity: Activity, outState: Bundle?) {
        Objects.toString(activity)
        val loggingEnabled = LogConfig.enabled
        if (outState == null) {
            return
        }
        val currentApp = activity == activityRef?.get()
        if (currentApp) {
            // A new id on every save means only the most recently saved bundle matches on restore.
            activityId = UUID.randomUUID().toString()
            outState.putString("monetization_ads_activity_id", activityId)
        }
    }

    fun restoreAdState(activity: Activity, savedInstanceState: Bundle?) {
        Objects.toString(activity)
        val loggingEnabled = LogConfig.enabled
        if (savedInstanceState == null) {
            return
        }
        val uniqueId = savedInstanceState.getString("monetization_ads_activity_id")
        val idsMatch = uniqueId != null && uniqueId == activityId
        if (idsMatch) {
            listener.onAdDismissed()
        }
    }
}
