package com.tormelin.ereader.services

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.push.firebase.CDFirebaseMessagingService
import com.tormelin.ereader.receiver.LocalPushReceiver
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** After the app's start: the daily reminder is scheduled, and a push shows a notification that opens its book. */
@RunWith(RobolectricTestRunner::class)
class PushFromStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    @Test
    fun reminderIsScheduledAndAPushNotificationOpensItsBook() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The app schedules through its own context (CDApplication.appContext, wrapped for its language).
        val alarms = shadowOf(CDApplication.appContext.getSystemService(AlarmManager::class.java))
        StartDriver.waitFor("the reminder scheduled") { alarms.scheduledAlarms.isNotEmpty() }
        assertEquals(LocalPushReceiver::class.java.name, shadowOf(alarms.scheduledAlarms[0].operation).savedIntent.component?.className)
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.scheduledAlarms[0].interval)

        Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@push").setData(
                mapOf("msgid" to "m1", "title" to "New chapter", "act" to "ndaction:readonline(bookid=b1&chapterindex=2)")
            ).build()
        )
        fun notifications() = listOf(app, CDApplication.appContext).distinct()
            .flatMap { shadowOf(it.getSystemService(NotificationManager::class.java)).allNotifications }
        StartDriver.waitFor("the notification") { notifications().isNotEmpty() }
        val shown = notifications().last()
        assertEquals("New chapter", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(ReadBookActivity::class.java.name, opens.component?.className)
        val intention = opens.getSerializableExtra("readIntention") as ReadIntentionData
        assertEquals("b1" to 2, intention.bookId to intention.chapterIndex)
    }

    @Test
    fun anyOtherPushOpensItsActionThroughTheSplash() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val nm = shadowOf(CDApplication.appContext.getSystemService(NotificationManager::class.java))
        val before = nm.allNotifications.size
        Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@push").setData(mapOf("msgid" to "m2", "act" to "ndaction:tobookdetail(bookid=b1)")).build()
        )
        StartDriver.waitFor("the notification") { nm.allNotifications.size > before }
        val opens = shadowOf(nm.allNotifications.last().contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component?.className)
        Robolectric.buildActivity(SplashActivity::class.java, opens).setup()
        StartDriver.launchNext(MainActivity::class.java)
        StartDriver.launchNext(BookDetailActivity::class.java)
    }
}
