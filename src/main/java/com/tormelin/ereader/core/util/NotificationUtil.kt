/*
 * Builds and posts the app's notifications: one custom-layout notification under a fixed id, a
 * plain notification that reports a badge count, and a custom-layout message notification. It also
 * has helpers to open the system settings screen and to ask whether notifications are enabled.
 * Each show method gets the NotificationManager, fills RemoteViews or builder fields, calls
 * ensureChannel so the channel named by getChannelId exists on API 26+, then builds, adds
 * FLAG_AUTO_CANCEL and posts. All notifications go to one channel whose id is the process name
 * from AppUtil and whose name comes from getAppName. The show methods return without posting when
 * the notification service is unavailable.
 */
package com.tormelin.ereader.core.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tormelin.ereader.core.R

object NotificationUtil {

    /**
     * Tries the per-app notification settings screen first, passing the package and uid under both
     * the legacy extra keys and the Settings constants. If starting it throws, it opens the app
     * details screen instead, addressed by a package: URI. An exception from that second start is
     * not caught and reaches the caller.
     */
    fun openNotificationSettings(context: Context) {
        try {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            val intent2 = Intent()
            intent2.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent2.putExtra("package", context.packageName)
            intent2.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent2)
        }
    }

    /**
     * Layout choice depends on pushStyle. 0 selects the standard pair, which shows title and
     * subTitle, and any other value selects the bonus pair, which gets only the title. The cover
     * is hidden in both views when image is null. The action text appears only in the expanded
     * view, and only when button is not blank, so a button of just spaces hides it. Because the id
     * is fixed at 999998, each call replaces the previous notification of this kind.
     */
    fun showLivingActiveNotification(
        context: Context,
        iconResId: Int,
        pushStyle: Int,
        title: String,
        subTitle: String,
        button: String,
        image: Bitmap?,
        targetIntent: Intent,
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val contentViewSmall: RemoteViews
        val contentViewLarge: RemoteViews

        if (pushStyle == 0) {
            contentViewSmall = RemoteViews(context.packageName, R.layout.notification_living_active_small)
            contentViewLarge = RemoteViews(context.packageName, R.layout.notification_living_active)
            contentViewSmall.setTextViewText(R.id.notification_title, title)
            contentViewSmall.setTextViewText(R.id.notification_body, subTitle)
            contentViewLarge.setTextViewText(R.id.notification_title, title)
            contentViewLarge.setTextViewText(R.id.notification_body, subTitle)
            if (image == null) {
                contentViewSmall.setViewVisibility(R.id.cover, View.GONE)
                contentViewLarge.setViewVisibility(R.id.cover, View.GONE)
            } else {
                contentViewSmall.setImageViewBitmap(R.id.cover, image)
                contentViewSmall.setViewVisibility(R.id.cover, View.VISIBLE)
                contentViewLarge.setViewVisibility(R.id.cover, View.VISIBLE)
                contentViewLarge.setImageViewBitmap(R.id.cover, image)
            }
            if (button.isBlank()) {
                contentViewLarge.setViewVisibility(R.id.text_action, View.GONE)
            } else {
                contentViewLarge.setViewVisibility(R.id.text_action, View.VISIBLE)
                contentViewLarge.setTextViewText(R.id.text_action, button)
            }
        } else {
            contentViewSmall = RemoteViews(context.packageName, R.layout.notification_living_active_bonus_small)
            contentViewLarge = RemoteViews(context.packageName, R.layout.notification_living_active_bonus)
            contentViewSmall.setTextViewText(R.id.notification_title, title)
            contentViewLarge.setTextViewText(R.id.notification_title, title)
            if (image == null) {
                contentViewSmall.setViewVisibility(R.id.cover, View.GONE)
                contentViewLarge.setViewVisibility(R.id.cover, View.GONE)
            } else {
                contentViewSmall.setImageViewBitmap(R.id.cover, image)
                contentViewSmall.setViewVisibility(R.id.cover, View.VISIBLE)
                contentViewLarge.setViewVisibility(R.id.cover, View.VISIBLE)
                contentViewLarge.setImageViewBitmap(R.id.cover, image)
            }
            if (button.isBlank()) {
                contentViewLarge.setViewVisibility(R.id.text_action, View.GONE)
            } else {
                contentViewLarge.setViewVisibility(R.id.text_action, View.VISIBLE)
                contentViewLarge.setTextViewText(R.id.text_action, button)
            }
        }

        // The channel must exist before notify on API 26+, or the system drops the notification;
        // creating it again on every call is harmless.
        ensureChannel(context, notificationManager)

        val mBuilder = NotificationCompat.Builder(context, getChannelId(context))
            .setSmallIcon(iconResId)
            .setContentTitle(title)
            .setContentText(subTitle)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(contentViewSmall)
            .setCustomBigContentView(contentViewLarge)
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call whose targetIntent matches by
        // Intent.filterEquals reuses this PendingIntent and overwrites its extras; FLAG_IMMUTABLE
        // meets the API 31+ rule that a mutability flag be given.
        mBuilder.setContentIntent(
            PendingIntent.getActivity(
            context, 0, targetIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ))
        mBuilder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        }
        val notification = mBuilder.build()
        // FLAG_AUTO_CANCEL removes the notification when the user taps it and the content intent
        // fires.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notificationManager.notify(999998, notification)
    }

    /**
     * Posts a plain text notification and passes badgeCount to BadgeUtil. notifyId is both the
     * notification id and the PendingIntent request code. Ids 1 and 2 with equal intents therefore
     * keep separate PendingIntents, while reusing an id replaces both the notification and its
     * PendingIntent extras.
     */
    fun showBadgeNotification(
        context: Context,
        notifyId: Int,
        iconResId: Int,
        tickerText: String,
        contentTitle: String,
        contentText: String,
        targetIntent: Intent,
        badgeCount: Int,
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        ensureChannel(context, notificationManager)

        val builder = NotificationCompat.Builder(context, getChannelId(context))
        builder.setSmallIcon(iconResId)
        builder.setTicker(tickerText)
        builder.setShowWhen(true)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentTitle(contentTitle)
        builder.setContentText(contentText)
        builder.setContentIntent(
            PendingIntent.getActivity(
            context, notifyId, targetIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setNumber is applied only on API 26+; on older versions the count reaches only
            // BadgeUtil.
            builder.setNumber(badgeCount)
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL) // API: 26
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // BadgeUtil gets the notification after the auto-cancel flag is set and before it is
        // posted.
        BadgeUtil.setBadgeCount(context, badgeCount, notification)
        notificationManager.notify(notifyId, notification)
    }

    /**
     * Posts a notification with a collapsed and an expanded custom layout; messageId is both the
     * notification id and the PendingIntent request code, as in showBadgeNotification.
     */
    fun showMessageNotification(
        context: Context,
        messageId: Int,
        iconResId: Int,
        contentTitle: String,
        contentText: String,
        label: String,
        button: String,
        targetIntent: Intent,
        image: Bitmap?,
        image2: Bitmap?,
        pushStyle: Int,
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val contentViewSmall = RemoteViews(context.packageName, R.layout.notification_small)
        val contentViewLarge = RemoteViews(context.packageName, R.layout.notification_large)
        contentViewSmall.setTextViewText(R.id.title, contentTitle)
        contentViewSmall.setTextViewText(R.id.content, contentText)
        contentViewLarge.setTextViewText(R.id.title, contentTitle)
        contentViewLarge.setTextViewText(R.id.content, contentText)
        // This uses isEmpty, unlike the isBlank test in showLivingActiveNotification, so a label
        // of only spaces is still shown.
        if (label.isEmpty()) {
            contentViewSmall.setViewVisibility(R.id.labelView, View.GONE)
            contentViewLarge.setViewVisibility(R.id.labelView, View.GONE)
        } else {
            contentViewSmall.setViewVisibility(R.id.labelView, View.VISIBLE)
            contentViewLarge.setViewVisibility(R.id.labelView, View.VISIBLE)
            contentViewSmall.setTextViewText(R.id.labelView, label)
            contentViewLarge.setTextViewText(R.id.labelView, label)
        }
        // pushStyle 2 puts image at the start of the collapsed view, and any other value puts it
        // at the end; the expanded view always shows it at the end. With pushStyle 2 and both
        // bitmaps, the collapsed view shows image at the start and image2 at the end, while the
        // expanded view shows only image.
        if (image != null) {
            if (pushStyle == 2) {
                contentViewSmall.setImageViewBitmap(R.id.startImageView, image)
                contentViewSmall.setViewVisibility(R.id.startImageView, View.VISIBLE)
            } else {
                contentViewSmall.setImageViewBitmap(R.id.endImageView, image)
                contentViewSmall.setViewVisibility(R.id.endImageView, View.VISIBLE)
            }
            contentViewLarge.setViewVisibility(R.id.endImageView, View.VISIBLE)
            contentViewLarge.setImageViewBitmap(R.id.endImageView, image)
        }
        // image2 is used only for pushStyle 2 and only in the collapsed view; it fills the end
        // slot even when image is null.
        if (image2 != null && pushStyle == 2) {
            contentViewSmall.setImageViewBitmap(R.id.endImageView, image2)
            contentViewSmall.setViewVisibility(R.id.endImageView, View.VISIBLE)
        }
        // Nothing here hides the button when the text is empty, so it keeps the visibility
        // declared in the layout.
        if (button.isNotEmpty()) {
            contentViewLarge.setViewVisibility(R.id.btnView, View.VISIBLE)
            contentViewLarge.setTextViewText(R.id.btnView, button)
        }

        ensureChannel(context, notificationManager)

        val mBuilder = NotificationCompat.Builder(context, getChannelId(context))
            .setSmallIcon(iconResId)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(contentViewSmall)
            .setCustomBigContentView(contentViewLarge)
        mBuilder.setContentIntent(
            PendingIntent.getActivity(
                context, messageId, targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        mBuilder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        }
        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notificationManager.notify(messageId, notification)
    }

    /**
     * Reports the app-level notification switch through the compat library; a blocked channel does
     * not make it return false.
     */
    fun areNotificationsEnabled2(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun getAppName(context: Context): String {
        val name = AppUtil.getAppName(context)
        // A null or empty app name falls back to a fixed string, so the channel always gets a
        // non-empty display name.
        if (name.isNullOrEmpty()) return "WeRead"
        return name
    }

    /**
     * The process name is the channel id, so every notification posted from one process shares one
     * channel.
     */
    fun getChannelId(context: Context) = AppUtil.getProcessName(context)

    /**
     * Does nothing below API 26, where channels do not exist. Re-creating a channel with an
     * existing id keeps the importance the user chose, so repeated calls do not override user
     * settings.
     */
    fun ensureChannel(context: Context, notificationManager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = buildDefaultChannel(context)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Same as ensureChannel, but it looks up the NotificationManager itself, for callers that do
     * not hold one.
     */
    fun createNotificationChannel2(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = buildDefaultChannel(context)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun buildChannel(
        channelId: String,
        name: String,
        importance: Int,
    ): NotificationChannel {
        // Called every time a channel is built, before the channel object is constructed.
        ChannelHelper.prepare()
        val channel = NotificationChannel(channelId, name, importance)
        channel.description = ""
        // Badges are enabled so launcher badges can show for notifications posted to this channel.
        channel.setShowBadge(true)
        return channel
    }

    /**
     * IMPORTANCE_DEFAULT plays a sound but shows no heads-up popup; the id and name are the same
     * ones the show methods use.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun buildDefaultChannel(context: Context) = buildChannel(getChannelId(context), getAppName(context), NotificationManager.IMPORTANCE_DEFAULT)
}
