package com.tormelin.ereader.start

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.stubserver.BookstoreApis
import java.time.Duration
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

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    @Test
    fun firstRunGoesThroughConsentGuestLoginAndGenderToMainAndSwitchesTabs() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        assertTrue(SettingsPreferencesHelper.isAgreedPrivacy())
        // The guest account the server made is the app's user; the gender went to the server.
        val user = UserManager.getUser()!!
        assertEquals(listOf(user.userId), StartDriver.server.userIds())
        assertTrue(UserManager.userSession.isNotBlank())
        assertEquals(2, user.sex)
        assertEquals(2, SettingsPreferencesHelper.getChosenGender())
        // The last tab clicked is the one shown.
        assertTrue(!main.supportFragmentManager.findFragmentByTag("tab3")!!.isHidden)
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab1")!!.isHidden)
        assertTrue(!main.isBookstoreTabSelected() && !main.isBookshelfTabSelected())
    }

    /** Runs [job] with the catalogue's [key] set to [value] (the stand-in's users and config follow it), then sets it back. */
    private fun <T> withCatalogue(key: String, value: Any, off: Any, job: () -> T): T {
        fun set(v: Any) = if (v is Boolean) BookstoreApis.CATALOGUE.addProperty(key, v) else BookstoreApis.CATALOGUE.addProperty(key, v as Number)
        set(value)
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
        StartDriver.waitFor("the campaign float") { float.visibility == View.VISIBLE && float.drawable != null && float.width > 0 }
        StartDriver.screenshot(main.window.decorView, "campaign-float")
        // the me tab scrolled: half the float tucks away, and comes back
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.supportFragmentManager.findFragmentByTag("tab3")!!.requireView().findViewById<View>(R.id.userCenterRootView).scrollTo(0, 40)
        StartDriver.waitFor("the float tucked away") { float.translationX == float.width / 2f }
        StartDriver.screenshot(main.window.decorView, "campaign-float-tucked")
        StartDriver.waitFor("the float back") { float.translationX == 0f }
        // the bookstore's recent-read banner hides it while it shows
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").post(true)
        StartDriver.waitFor("the float hidden") { float.visibility == View.GONE }
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").post(false)
        StartDriver.waitFor("the float again") { float.visibility == View.VISIBLE }
        float.performClick()
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        StartDriver.waitFor("the campaign's book") { detail.findViewById<TextView>(R.id.bookNameView).text == "Letters to the Lighthouse" }
    }

    @Test
    fun aStartWithoutABookOpenedOffersOneToPickAfterTheUnreadSeconds() {
        StartDriver.start()
        withCatalogue("unreadSeconds", 1, 0) {
            val main = StartDriver.start()
            StartDriver.waitFor("the pick-a-book sheet") {
                StartDriver.dialog(main, "pushBookPopupFragment")?.findViewById<TextView>(R.id.type1BookNameView)?.text?.toString() == "The Glass Dragon"
            }
            StartDriver.screenshot(StartDriver.dialog(main, "pushBookPopupFragment")!!.window!!.decorView, "pick-a-book")
        }
    }

    @Test
    fun theMainScreenInFrontResetsThePushBadgeAndShowsThePopupAdOncePerViewModel() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val user = UserManager.getUser()?.userId ?: StartDriver.start().let { UserManager.getUser()!!.userId }
        // the push badge count the server keeps starts again when the main screen shows
        synchronized(StartDriver.server) { StartDriver.server.services.pushUnreadCounts[user] = 3 }
        val popup = mapOf("Id" to 7, "ImgSrc" to BookstoreApis.CATALOGUE.getAsJsonObject("activityAd").get("img").asString, "Href" to "", "Type" to 1)
        StartDriver.server.mainPopups.add(popup)
        try {
            Robolectric.buildActivity(SplashActivity::class.java, StartDriver.launcher()).setup()
            var next: android.content.Intent? = null
            StartDriver.waitFor("the main screen started") { shadowOf(app).nextStartedActivity.also { next = it } != null }
            val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
            StartDriver.waitFor("the badge count reset") { synchronized(StartDriver.server) { StartDriver.server.services.pushUnreadCounts[user] } == 0 }
            fun popups() = ShadowDialog.getShownDialogs().count { it is PopupAdDialog && it.ownerActivity === controller.get() }
            StartDriver.waitFor("the popup ad") { popups() == 1 }
            // the main screen made again does not show it again
            controller.recreate()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(0, popups())
        } finally {
            StartDriver.server.mainPopups.remove(popup)
        }
    }
}
