/*
 * Robolectric tests that take the app through its first start with the woman button and then check
 * what the start leaves running. They check the daily alarm aimed at LocalPushReceiver, and
 * Firebase data messages turned into notifications whose content intents open the reader or the
 * splash. They also check events that ReportManager routes into Kochava's queue by flag, and the
 * one realtime-activity notification shown on going to the background. Each test begins with
 * StartDriver.runStartPath. All tests share the one StartDriver.server, which the class reads
 * before its first test.
 */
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
import com.kochava.tracker.events.Events
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.report.base.thirdservice.IReportThirdService
import com.tormelin.ereader.report.kochava.ReportKochavaService
import android.os.Looper
import com.google.gson.JsonParser
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.util.AppBizProcessLifecycleObserver
import com.tormelin.stubserver.BookstoreApis
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * After the app's start: the daily reminder is scheduled, a push shows a notification that opens its book, and the
 * report manager the start set up records events in the services their flags name.
 */
@RunWith(RobolectricTestRunner::class)
class PushFromStartTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Only reads the property, so the server exists before the first test begins; the
            // value is not kept.
            StartDriver.server
        }
    }

    @Test
    fun reminderIsScheduledAndAPushNotificationOpensItsBook() {
        // The second argument takes two parameters; both are ignored here.
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The app schedules through its own context (CDApplication.appContext, wrapped for its language).
        val alarms = shadowOf(CDApplication.appContext.getSystemService(AlarmManager::class.java))
        // Scheduling is not done by the time runStartPath returns, so the test polls rather than
        // asserting at once.
        StartDriver.waitFor("the reminder scheduled") { alarms.scheduledAlarms.isNotEmpty() }
        // shadowOf on the alarm's PendingIntent gives back the Intent it wraps, whose component
        // must be the receiver.
        assertEquals(LocalPushReceiver::class.java.name, shadowOf(alarms.scheduledAlarms[0].operation).savedIntent.component?.className)
        // A repeating alarm whose interval is AlarmManager.INTERVAL_DAY, 86 400 000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.scheduledAlarms[0].interval)

        // A real service instance built by Robolectric; onMessageReceived is called directly with
        // a data-only message, as the messaging library would call it.
        Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@push").setData(
                mapOf("msgid" to "m1", "title" to "New chapter", "act" to "ndaction:readonline(bookid=b1&chapterindex=2)")
            ).build()
        )
        // A notification may be posted through either context; distinct() drops the second when
        // both are the same object, so nothing is counted twice.
        fun notifications() = listOf(app, CDApplication.appContext).distinct()
            .flatMap { shadowOf(it.getSystemService(NotificationManager::class.java)).allNotifications }
        StartDriver.waitFor("the notification") { notifications().isNotEmpty() }
        // last() is the newest notification, the one this push posted.
        val shown = notifications().last()
        assertEquals("New chapter", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(ReadBookActivity::class.java.name, opens.component?.className)
        // The reader's intent carries a Serializable ReadIntentionData under "readIntention";
        // bookId and chapterIndex must match the act's bookid=b1 and chapterindex=2.
        val intention = opens.getSerializableExtra("readIntention") as ReadIntentionData
        assertEquals("b1" to 2, intention.bookId to intention.chapterIndex)
    }

    @Test
    fun eachPushNotificationOpensItsOwnBook() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val app = ApplicationProvider.getApplicationContext<Application>()
        fun notifications() = listOf(app, CDApplication.appContext).distinct()
            .flatMap { shadowOf(it.getSystemService(NotificationManager::class.java)).allNotifications }
        // Two plain pushes and two of the new style (push_style), each titled with its book.
        val books = listOf("b1", "b2", "b3", "b4")
        // A local extension: the notification's title as a String.
        fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
        // Keeps only notifications titled with one of the four books, leaving out any others
        // already posted.
        fun shown() = notifications().filter { it.title() in books }
        // Indexes 0 and 1 send plain messages; 2 and 3 add push_style "0". Each message gets its
        // own msgid, e0 to e3.
        books.forEachIndexed { i, book ->
            val style = if (i < 2) emptyMap() else mapOf("push_style" to "0")
            Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("app@push").setData(
                    mapOf("msgid" to "e$i", "title" to book, "act" to "ndaction:readonline(bookid=$book&chapterindex=1)") + style
                ).build()
            )
            // Waiting for each book's notification before sending the next keeps the four from
            // racing.
            StartDriver.waitFor("the notification of $book") { shown().any { it.title() == book } }
        }
        // The map goes from each title to the bookId in its own content intent, so b3's
        // notification must open b3 and not the book of another push.
        val opened = shown().associate {
            it.title() to (shadowOf(it.contentIntent).savedIntent.getSerializableExtra("readIntention") as ReadIntentionData).bookId
        }
        // books.associateWith { it } is {b1=b1, b2=b2, b3=b3, b4=b4}.
        assertEquals(books.associateWith { it }, opened)
    }

    @Test
    fun anyOtherPushOpensItsActionThroughTheSplash() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val nm = shadowOf(CDApplication.appContext.getSystemService(NotificationManager::class.java))
        // The start path may already have posted notifications; counting them first means the wait
        // looks for one more.
        val before = nm.allNotifications.size
        Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@push").setData(mapOf("msgid" to "m2", "act" to "ndaction:tobookdetail(bookid=b1)")).build()
        )
        StartDriver.waitFor("the notification") { nm.allNotifications.size > before }
        val opens = shadowOf(nm.allNotifications.last().contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component?.className)
        // Running the splash with the notification's intent must start MainActivity and then
        // BookDetailActivity, in that order.
        Robolectric.buildActivity(SplashActivity::class.java, opens).setup()
        StartDriver.launchNext(MainActivity::class.java)
        StartDriver.launchNext(BookDetailActivity::class.java)
    }

    @Test
    fun theStartsReportManagerRecordsEventsInTheServicesTheirFlagsName() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // ReaderApplication found the report services through the router.
        assertTrue(ReportManager.kochavaService is ReportKochavaService)
        // A snapshot of the queue before the three events, so only what they add is compared.
        val before = Events.getInstance().queuedEventNames()
        // Of the three calls, only this one must reach Kochava: the second carries only the
        // Facebook flag, and the third has the Kochava flag but a blank event key.
        ReportManager.reportEvent(IReportThirdService.EVENT_KEY_ADD_TO_BOOKSHELF, mapOf("bookId" to "42"), IReportThirdService.FLAG_KOCHAVA_REPORT_ENABLE)
        ReportManager.reportEvent(IReportThirdService.EVENT_KEY_COMMENT, HashMap(), IReportThirdService.FLAG_FACEBOOK_REPORT_ENABLE)
        ReportManager.reportEvent(" ", HashMap(), IReportThirdService.FLAG_KOCHAVA_REPORT_ENABLE)
        // The queue must have grown by exactly one name, EVENT_KEY_ADD_TO_BOOKSHELF.
        assertEquals(before + IReportThirdService.EVENT_KEY_ADD_TO_BOOKSHELF, Events.getInstance().queuedEventNames())
    }

    @Test
    fun goingToTheBackgroundShowsTheRealtimeActivityNotificationOnceADay() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val catalogue = BookstoreApis.CATALOGUE
        // These two catalogue entries exist only for this test; the finally block removes them so
        // other tests share a catalogue without them.
        catalogue.add("realtimeActivityConfig", JsonParser.parseString("""{"LimitCount": 1, "BackstopGuide": 1, "BackstopInterval": 0}"""))
        catalogue.add("realtimeActivityBackstop", JsonParser.parseString("""{"Title": "Coins at half price", "SubTitle": "Today only", "Url": "ndaction:recharge()"}"""))
        try {
            val manager = CDApplication.appContext.getSystemService(NotificationManager::class.java)
            val nm = shadowOf(manager)
            // Clears the notifications left by the start path, so single() sees only what the
            // background step posts.
            manager.cancelAll()
            // Calls the observer's onBackground directly with the main activity instead of moving
            // the process to the background.
            AppBizProcessLifecycleObserver().onBackground(main)
            StartDriver.waitFor("the realtime notification") { nm.allNotifications.isNotEmpty() }
            // single() fails if more than one notification was posted.
            val shown = nm.allNotifications.single()
            assertEquals("Coins at half price", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
            // the day's one was shown: going to the background again shows none
            manager.cancelAll()
            // Runs the backstop check directly, then drains the main looper so anything it would
            // post is posted before asserting that there is none.
            runBlocking { ActivitiesManager.checkRealtimeActivityBackstop() }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(nm.allNotifications.isEmpty())
        } finally {
            catalogue.remove("realtimeActivityConfig")
            catalogue.remove("realtimeActivityBackstop")
        }
    }
}
