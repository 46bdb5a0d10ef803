/*
 * startLocalPush fetches the config, downloads its images, saves the config as JSON and sets a
 * repeating alarm. Later, handlePush builds the notification only from that saved JSON, so a
 * config must have been saved first. clearLocalPush deletes the saved config and cancels the
 * alarm. Setting and cancelling both use the PendingIntent from alarmIntent, which is how cancel
 * finds the alarm that was set.
 */
package com.tormelin.ereader.repository.biz

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.receiver.LocalPushReceiver
import com.tormelin.ereader.repository.AppCommonRepository
import java.util.Calendar

/**
 * The daily sign-in reminder, a local push: the server's config (localSignPush/getPushConfig) is kept
 * with its pictures, and an alarm at its PushTime (HH:mm, every day) makes LocalPushReceiver show it.
 */
object LocalPushManager {
    /**
     * Serves as the request code for both PendingIntents and as the notification id, so each new
     * reminder replaces the one before it.
     */
    private const val REQUEST_CODE = 7301
    private val prefs by lazy { SharedPrefsHelper(CDApplication.appContext, "localPush") }

    /**
     * Derived from the package name. The broadcast intent for the alarm is given this action.
     */
    fun localPushAction() = CDApplication.appContext.packageName + ".action.LOCAL_PUSH"

    suspend fun startLocalPush() {
        val result = AppCommonRepository.getLocalPushConfig()
        // A failed request or a null value returns early, leaving any earlier saved config and
        // alarm in place.
        val config = (if (result is RequestResult.Success) result.value else null) ?: return
        // Off on the server or turned off by the user (settings: check-in reminder)
        if (!config.isSignInPushOpen || UserManager.getUser()?.isOpenCheckInReminder == false) {
            clearLocalPush()
            return
        }
        val info = config.pushNotificationInfo
        // Images are downloaded before the config is saved, so handlePush can find them at the
        // file paths the info computes.
        if (info.needDownloadBackground()) ReaderHttpRequest.downloadFileSafe(info.backgroundImgUrl, info.getBackgroundImageFilePath())
        if (info.needDownloadRightIcon()) ReaderHttpRequest.downloadFileSafe(info.rightImgUrl, info.getRightImageFilePath())
        // HandlePush reads only this JSON, so the saved copy is what later notifications show.
        prefs.putString("config", GsonUtil.toJson2(config))
        val context = CDApplication.appContext
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Setting an alarm with the same PendingIntent replaces any earlier one. It first fires at
        // nextPushTime and then every INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextPushTime(config.pushTime, System.currentTimeMillis()),
            AlarmManager.INTERVAL_DAY, alarmIntent(context))
    }

    fun clearLocalPush() {
        val context = CDApplication.appContext
        // With the config gone, handlePush returns early even if an alarm still fires.
        prefs.remove("config")
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarmIntent(context))
    }

    /** The next time of day "HH:mm" after now: today, or tomorrow once it has passed. */
    fun nextPushTime(pushTime: String, now: Long): Long {
        // Throws unless pushTime has at least two numeric parts. For example, "8" has one part, so
        // destructuring fails, and the exception leaves startLocalPush. Any parts after the second
        // are ignored.
        val (hour, minute) = pushTime.split(":").map { it.trim().toInt() }
        // Calendar.getInstance uses the device's time zone, so the hour and minute are local time.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // At now 21:00 with "20:30", today's 20:30 has passed, so the result is 20:30 tomorrow. A
        // time exactly equal to now also moves ahead a day.
        if (calendar.timeInMillis <= now) calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.timeInMillis
    }

    /**
     * FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code and intent
     * instead of making a second one.
     */
    private fun alarmIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, REQUEST_CODE, Intent(context, LocalPushReceiver::class.java).setAction(localPushAction()),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /** Shows the kept reminder; tapping it opens the app, which opens the reminder's link (else the server config's default) as a push's act. */
    fun handlePush() {
        val context = CDApplication.appContext
        // Shows nothing when the saved config is missing or reads back as null.
        val config = GsonUtil.fromJson2(prefs.getString("config"), LocalPushConfig::class.java) ?: return
        val info = config.pushNotificationInfo
        // Shows nothing if the package has no launch intent.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.putExtra("msgid", info.id.toString()).putExtra("title", info.title).putExtra("msg", info.subTitle)
            .putExtra("act", info.link.ifBlank { ServerConfigManager.serverConfig.localPushDefaultAction }).putExtra("handleImmediate", true)
        val view = RemoteViews(context.packageName, R.layout.services_local_push)
        view.setTextViewText(R.id.title, info.title)
        view.setTextViewText(R.id.content, info.subTitle)
        try {
            // If the title colour fails to parse, the content colour is skipped too, because both
            // are set inside the same try.
            view.setTextColor(R.id.title, Color.parseColor(info.titleColor))
            view.setTextColor(R.id.content, Color.parseColor(info.subTitleColor))
        } catch (e: IllegalArgumentException) {
            // a colour the platform can't read keeps the layout's colours
        }
        info.getBackgroundImageBitmap()?.let { view.setImageViewBitmap(R.id.services_local_push_background, it) }
        // The right image view is made visible only when its bitmap exists. Otherwise the layout's
        // default visibility stays.
        info.getRightImageBitmap()?.let {
            view.setImageViewBitmap(R.id.endImageView, it)
            view.setViewVisibility(R.id.endImageView, View.VISIBLE)
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is ensured before the builder uses its id.
        NotificationUtil.ensureChannel(context, notificationManager)
        val notification = NotificationCompat.Builder(context, NotificationUtil.getChannelId(context))
            .setSmallIcon(R.drawable.services_notification_icon)
            .setContentTitle(info.title)
            .setContentText(info.subTitle)
            .setCustomContentView(view)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Because the id is the same each time, a new notification replaces the previous one
        // rather than stacking.
        notificationManager.notify(REQUEST_CODE, notification)
    }
}
