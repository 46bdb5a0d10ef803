package com.tormelin.ereader.ads

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.webviewcache.CDJsInterface
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.fragment.ReadPagePopupTaskDialogFragment
import com.tormelin.ereader.util.AppBizProcessLifecycleObserver
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.stubserver.AdApis
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rewarded-ad tasks and the app-open ad, tried from the app's start as a new user. AdManager outlives
 * the tests of this JVM (AdRulesTest picks AdMob): the units are those of the platform in force.
 */
@RunWith(RobolectricTestRunner::class)
class WatchAdTaskTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    private val server get() = StartDriver.server
    /**
     * Unit names carry the platform's suffix, so cache keys match the platform AdManager picked.
     */
    private fun unit(name: String) = name + if (AdManager.getAdPlatform() == AdPlatform.ADMOB) "_admob" else "_max"
    /**
     * Locked on the server, whose threads update points. A user with no entry counts as 0.
     */
    private fun points() = synchronized(server) { server.ads.points[UserManager.getUser()!!.userId] ?: 0 }

    /**
     * Depth-first search that returns the first view of cls it reaches.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), cls) }
        else -> null
    }

    @Test
    fun bookshelfTaskPreloadsWatchesThroughItsPageAndPaysItsBonusOnce() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val before = points()
        // Tab 1 is the bookshelf.
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(1).performClick()
        // Entering the bookshelf preloads its place's unit of the user's platform.
        StartDriver.waitFor("the bookshelf ad preloaded") { AdManager.preloadCacheMap[unit("bookshelf_reward")]?.isAdAvailable() == true }
        val icon = main.findViewById<View>(R.id.watchAdTaskView).findViewById<View>(R.id.stateIconView)
        StartDriver.waitFor("the watch-ad task") { icon.isShown }
        icon.performClick()

        // The task's page runs the server's action: the preloaded ad shows, its reward is reported once.
        val page = StartDriver.launchNext(CDWebViewActivity::class.java)
        // The page's url carries the server's action as a query parameter.
        val action = Uri.parse(page.intent.getStringExtra("url")).getQueryParameter("action")
        // The bridge is reached through Robolectric's shadow, and the message is posted as the
        // page itself would post it.
        val bridge = shadowOf(find(page.window.decorView, CDWebView::class.java)!!).getJavascriptInterface(CDWebView.JS_INTERFACE_NAME) as CDJsInterface
        bridge.postMessage(JSONObject().put("action", "ndAction").put("params", JSONObject().put("ndaction", action)).toString())
        val pointView = main.findViewById<TextView>(R.id.pointView)
        StartDriver.waitFor("the bonus offered") { pointView.text.toString() == "+50" }
        // A second click on the icon collects the offered bonus.
        icon.performClick()
        StartDriver.waitFor("the bonus paid") { points() == before + 50 }
        // the card loads its page again: the bonus is no longer offered
        StartDriver.waitFor("the task card reloaded") { pointView.text.toString() == "50" && !icon.isShown }
        // Claiming again fails, and the points stay as they were.
        assertTrue(runBlocking { ActivitiesManager.receiveTaskPointReward(AdApis.SHELF_TASK) } is RequestResult.Error)
        assertEquals(before + 50, points())
    }

    @Test
    fun readerTaskCentreWatchCountsAndEachStepPaysOnce() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val before = points()
        val dialog = ReadPagePopupTaskDialogFragment.newInstance(null)
        dialog.show(main.supportFragmentManager, "readPagePopupTask")
        StartDriver.waitFor("the task page") {
            dialog.view?.findViewById<TextView>(R.id.watchAdTaskContentView)?.text?.isNotEmpty() == true
        }
        dialog.requireView().findViewById<View>(R.id.watchBtn).performClick()
        // The first step pays once its ad was watched, and only once.
        StartDriver.waitFor("the first step paid") {
            // Polls by claiming. Errors before the ad is watched change nothing, and the first
            // success is the one payment.
            runBlocking { ActivitiesManager.receiveTaskPointReward(AdApis.READ_STEP1) } is RequestResult.Success
        }
        assertTrue(runBlocking { ActivitiesManager.receiveTaskPointReward(AdApis.READ_STEP1) } is RequestResult.Error)
        // One ad is not enough for the second step.
        assertTrue(runBlocking { ActivitiesManager.receiveTaskPointReward(AdApis.READ_STEP2) } is RequestResult.Error)
        // Only the first step's 20 points are paid.
        assertEquals(before + 20, points())
    }

    @Test
    fun appOpenAdLoadsInTheBackgroundAndShowsOnReturn() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val observer = AppBizProcessLifecycleObserver()
        // A shown ad's paid event goes to the server's common log.
        fun shown() = synchronized(server) {
            // Counts the paid events logged for the open unit of the platform in force.
            server.services.commonLogs.count { it.get("EventName").asString == "AdMobPainEvent" && it.toString().contains(unit("open")) }
        }
        val before = shown()
        // Going to the background loads the ad, and coming back shows it.
        observer.onBackground(main)
        observer.onForegroundExceptSplash()
        StartDriver.waitFor("the app-open ad shown") { shown() == before + 1 }
    }
}
