/*
 * Runs the app's start through consent, guest login and gender to the main screen, and checks what
 * that start sets up and shows. That covers the user and gender on the server, the selected tab,
 * analytics, the campaign float, the pick-a-book sheet and the main screen's popup ad. Tests reach
 * state through StartDriver and the shared server, and change the server's catalogue only inside
 * withCatalogue, so the old value is put back afterwards. Activities are built by hand from the
 * intents the app starts.
 */
package com.tormelin.ereader.start

import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.stubserver.BookstoreApis
import java.time.Duration
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Touches the server before any test, so its initialisation is done when the first
            // start runs.
            StartDriver.server
        }
    }

    @Test
    fun firstRunGoesThroughConsentGuestLoginAndGenderToMainAndSwitchesTabs() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        assertTrue(SettingsPreferencesHelper.isAgreedPrivacy())
        // The guest account the server made is the app's user; the gender went to the server.
        val user = UserManager.getUser()!!
        // Exactly one user exists on the server, and it is the app's user.
        assertEquals(listOf(user.userId), StartDriver.server.userIds())
        assertTrue(UserManager.userSession.isNotBlank())
        // Picking the woman button stores gender 2 both on the user and in the settings.
        assertEquals(2, user.sex)
        assertEquals(2, SettingsPreferencesHelper.getChosenGender())
        // The last tab clicked is the one shown.
        assertTrue(!main.supportFragmentManager.findFragmentByTag("tab3")!!.isHidden)
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab1")!!.isHidden)
        assertTrue(!main.isBookstoreTabSelected() && !main.isBookshelfTabSelected())
        // Analytics, started once consent is given, send events over HTTPS.
        StartDriver.waitFor("the analytics SDK") { SensorsDataAPI.sharedInstance().serverUrl != null }
        assertTrue(SensorsDataAPI.sharedInstance().serverUrl.startsWith("https://"))
    }

    /** Runs [job] with the catalogue's [key] set to [value] (the stand-in's users and config follow it), then sets it back. */
    private fun <T> withCatalogue(key: String, value: Any, off: Any, job: () -> T): T {
        // JsonObject.addProperty has separate Boolean and Number overloads, so the value is
        // dispatched by type; any other type fails the cast.
        fun set(v: Any) = if (v is Boolean) BookstoreApis.CATALOGUE.addProperty(key, v) else BookstoreApis.CATALOGUE.addProperty(key, v as Number)
        set(value)
        // The finally block puts the off value back even when job throws, so a failed test leaves
        // the catalogue as it was.
        try {
            return job()
        } finally {
            set(off)
        }
    }

    @Test
    fun campaignFloatShowsItsImageTucksAwayWhileAListScrollsHidesUnderTheRecentReadBannerAndOpensItsLink() = withCatalogue("userActivityAd", true, false) {
        val main = StartDriver.start()
        val float = main.findViewById<ImageView>(R.id.activityAdFloatView)
        // Being visible is not enough: the image must be loaded and the view laid out with a
        // width.
        StartDriver.waitFor("the campaign float") { float.visibility == View.VISIBLE && float.drawable != null && float.width > 0 }
        StartDriver.screenshot(main.window.decorView, "campaign-float")
        // the me tab scrolled: half the float tucks away, and comes back
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(2).performClick()
        // Idles the looper so the tab switch and its fragment are done before the scroll.
        shadowOf(Looper.getMainLooper()).idle()
        main.supportFragmentManager.findFragmentByTag("tab3")!!.requireView().findViewById<View>(R.id.userCenterRootView).scrollTo(0, 40)
        // While the list scrolls, the float moves out by half its width, for example 60 for a view
        // 120 pixels wide, and it returns to 0 afterwards.
        StartDriver.waitFor("the float tucked away") { float.translationX == float.width / 2f }
        StartDriver.screenshot(main.window.decorView, "campaign-float-tucked")
        StartDriver.waitFor("the float back") { float.translationX == 0f }
        // the bookstore's recent-read banner hides it while it shows
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").post(true)
        StartDriver.waitFor("the float hidden") { float.visibility == View.GONE }
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").post(false)
        StartDriver.waitFor("the float again") { float.visibility == View.VISIBLE }
        float.performClick()
        // The float's link opens the detail screen of the campaign's book.
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        StartDriver.waitFor("the campaign's book") { detail.findViewById<TextView>(R.id.bookNameView).text == "Letters to the Lighthouse" }
    }

    @Test
    fun aStartWithoutABookOpenedOffersBooksToPickAfterTheUnreadSeconds() {
        // A first start runs with the catalogue unchanged, so only the second start below sees
        // unreadSeconds set to 1.
        StartDriver.start()
        withCatalogue("unreadSeconds", 1, 0) {
            val main = StartDriver.start()
            // Looked up again on each call, since the sheet's dialog may not exist yet.
            fun sheet() = StartDriver.dialog(main, "pushBookPopupFragment")
            StartDriver.waitFor("the pick-a-book sheet") { sheet()?.findViewById<TextView>(R.id.type2CurrentBookNameView)?.text?.toString() == "The Glass Dragon" }
            StartDriver.screenshot(sheet()!!.window!!.decorView, "pick-a-book")
            // the spinner it showed while its books came is gone
            assertTrue(ShadowDialog.getShownDialogs().none { it is SimpleProgressDialog && it.isShowing })
            // the next book's cover shows beside the current one; a tap on it picks it
            val pager = sheet()!!.findViewById<ViewPager2>(R.id.type2BookViewPager)
            // The first child of ViewPager2 is its inner RecyclerView, which holds the page views.
            val rows = pager.getChildAt(0) as RecyclerView
            // The holder for the item after the current one must exist, so that page is already
            // bound.
            val next = rows.findViewHolderForAdapterPosition(pager.currentItem + 1)!!.itemView
            val carousel = Rect().also { pager.getGlobalVisibleRect(it) }
            // The next cover must be visible and must lie inside the pager's visible rectangle.
            assertTrue(Rect().let { next.findViewById<View>(R.id.bookCoverView).getGlobalVisibleRect(it) && carousel.contains(it) })
            next.findViewById<View>(R.id.bookContainer).performClick()
            StartDriver.waitFor("the second book picked") { sheet()!!.findViewById<TextView>(R.id.type2CurrentBookNameView).text.toString() == "The Clockmaker's Alibi" }
            sheet()!!.findViewById<View>(R.id.continueReadBtn).performClick()
            val reader = StartDriver.launchNext(ReadBookActivity::class.java)
            // The continue button opens the reader on the picked book, b3.
            StartDriver.waitFor("the picked book in the reader") { reader.book?.id == "b3" }
        }
    }

    @Test
    fun theMainScreenInFrontResetsThePushBadgeAndShowsThePopupAdOncePerViewModel() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Uses the signed-in user if there is one, and otherwise runs a start to make one.
        val user = UserManager.getUser()?.userId ?: StartDriver.start().let { UserManager.getUser()!!.userId }
        // the push badge count the server keeps starts again when the main screen shows
        synchronized(StartDriver.server) { StartDriver.server.services.pushUnreadCounts[user] = 3 }
        // The popup takes its image from the catalogue's activityAd entry and has an empty Href.
        val popup = mapOf("Id" to 7, "ImgSrc" to BookstoreApis.CATALOGUE.getAsJsonObject("activityAd").get("img").asString, "Href" to "", "Type" to 1)
        StartDriver.server.mainPopups.add(popup)
        try {
            // The splash screen is built from the launcher intent, and the main screen it starts
            // is taken from the queue and built by hand.
            Robolectric.buildActivity(SplashActivity::class.java, StartDriver.launcher()).setup()
            var next: android.content.Intent? = null
            StartDriver.waitFor("the main screen started") { shadowOf(app).nextStartedActivity.also { next = it } != null }
            val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
            // The badge count, set to 3 above, must drop to 0 once the main screen shows.
            StartDriver.waitFor("the badge count reset") { synchronized(StartDriver.server) { StartDriver.server.services.pushUnreadCounts[user] } == 0 }
            // Counts only the popup ads owned by the activity the controller holds now, so after
            // recreate the old instance's dialog is not counted.
            fun popups() = ShadowDialog.getShownDialogs().count { it is PopupAdDialog && it.ownerActivity === controller.get() }
            StartDriver.waitFor("the popup ad") { popups() == 1 }
            // the main screen made again does not show it again
            controller.recreate()
            // Half a second gives the recreated screen time to show a popup if it were going to.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(0, popups())
        } finally {
            // The popup is removed even when the test fails, so later main screens do not get it.
            StartDriver.server.mainPopups.remove(popup)
        }
    }
}
