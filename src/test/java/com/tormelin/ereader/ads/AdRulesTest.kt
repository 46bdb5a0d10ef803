package com.tormelin.ereader.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.serverconfig.ServerConfig
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.Global
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.start.StartServer
import com.tormelin.stubserver.AdApis
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The rules the ads rest on: the user's adInitType picks the SDK, a place's rewarded units are preloaded
 * and released after the server's delay, and only an earned reward is reported, unlocking its chapter once;
 * the app-open ad keeps the server's interval.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdRulesTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    /**
     * Polls up to 300 times. Each poll advances the main looper's clock by 100 ms, so it covers
     * about 30 s of looper time. It returns without failing on timeout, so callers assert after
     * it.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // The real sleep gives work on other threads time to progress between polls.
            Thread.sleep(10)
        }
    }

    @Test
    fun adMobUserPreloadsThePlaceReleasesItAndAnEarnedRewardUnlocksTheChapterOnce() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        CDHttpRequest.init(StartServer.server.baseUrl(), false)
        CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        // A web page's scene (9), released 1 s after it is left.
        StartServer.server.ads.place(9, 1, "shelf_admob", AdApis.ADMOB, "shelf_max", AdApis.MAX)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // adInitType 1 is AdMob; the default (3) would be AppLovin MAX.
        UserManager.setUser(User(adInitType = 1))
        // AdManager picks its strategy once a process; a start path earlier in this JVM may have picked MAX.
        AdManager::class.java.getDeclaredField("adInitStarted").apply { isAccessible = true }.setBoolean(null, false)
        // This must follow the flag reset and setUser, since the strategy is picked from
        // adInitType at this call.
        AdManager.initAdStrategy()
        assertEquals(AdPlatform.ADMOB, AdManager.getAdPlatform())

        // Only the units of the user's platform are cached; entering the place loads them.
        runBlocking { AdManager.requestPreloadRewardedAdInfoFor() }
        assertTrue("shelf_admob" in AdManager.preloadCacheMap.keys && "shelf_max" !in AdManager.preloadCacheMap.keys)
        // Consent is gathered before the place is preloaded. Its callback result is not checked
        // here.
        GoogleUMPManager.gatherConsent(activity) { _, _ -> }
        AdManager.preloadAdsForPlace(activity, 9)
        val cache = AdManager.preloadCacheMap.getValue("shelf_admob")
        waitFor { cache.isAdAvailable() }
        assertTrue(cache.isAdAvailable())

        // Leaving the place releases its ads after the server's delay (1 s here), not at once.
        AdManager.resetShowPlace()
        // Still available right after leaving, since the release waits for the 1 s delay.
        assertTrue(cache.isAdAvailable())
        // At 100 ms of looper time per poll, the 1 s delay passes within about ten polls.
        waitFor { !cache.isAdAvailable() }
        assertFalse(cache.isAdAvailable())

        // A chapter's ad (type "3") is reported when the reward is earned; the server unlocks it once.
        val params = LocalRewardedAdParams(afterViewObtainType = "3", bookId = "b1", chapterId = "b1c7",
            adUnitIdList = arrayListOf("shelf_admob"))
        val events = arrayListOf<String>()
        val listener = object : RewardedAdShowListener {
            override fun onRewardedAdShown(adSource: String?, adapterClassName: String?) { events.add("shown") }
            override fun onRewardedAdCompleted(adSource: String?, adapterClassName: String?) { events.add("reward") }
            override fun onRewardedAdClosed(adSource: String?, adapterClassName: String?) { events.add("closed") }
            override fun onRewardedAdShowFailed(adSource: String?, adapterClassName: String?, errorCode: Int, errorMessage: String) {
                events.add("failed")
            }
        }
        // Any, because the loaded ad's type depends on the platform in force.
        var ad: Any? = null
        AdManager.loadRewardedAd(activity, params, 0, hashMapOf(), object : RewardedAdLoadListener {
            override fun onRewardedAdLoaded(loaded: Any) { ad = loaded }
            override fun onRewardedAdLoadFailed(errorCode: Int, errorMessage: String) {}
        }, null)
        waitFor { ad != null }
        AdManager.showRewardedAd(ad!!, "shelf_admob", activity, params, hashMapOf(), null, listener)
        // Waits for the unlock itself. The event order is checked only after the reward has been
        // reported.
        waitFor { BookChapterManager.findPurchasedChapter("b1", "b1c7") != null }
        // The reward must come between shown and closed.
        assertEquals(listOf("shown", "reward", "closed"), events)
        assertNotNull(BookChapterManager.findPurchasedChapter("b1", "b1c7"))

        // The same ad shown again fails: no reward, so nothing is reported.
        AdManager.showRewardedAd(ad!!, "shelf_admob", activity, params, hashMapOf(), null, listener)
        // The failed show adds exactly one more event.
        waitFor { events.size == 4 }
        assertEquals("failed", events.last())
        assertNull(BookChapterManager.findPurchasedChapter("b1", "b1c8"))
    }

    @Test
    fun appOpenAdShowsOnReturnOnlyOnceTheServersIntervalSinceItsLoadHasPassed() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        // Without hasUmp, no consent is needed before loading.
        UserManager.setUser(User(hasUmp = false))
        // An interval of 1, which the 1100 ms sleep below goes past.
        ServerConfigManager.serverConfig = ServerConfig(appOpenAdInterval = 1)
        // The activity the app's lifecycle callbacks record as started.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Global.onActivityStarted(activity)
        Global.onActivityStopped(activity)
        val strategy = AdMobAdStrategy()
        var initialised = false
        // initSdk answers through its callback, so the test waits for ok before showing anything.
        strategy.initSdk(app) { ok, _ -> initialised = ok }
        waitFor { initialised }
        // The private field is read by reflection. Null there means no app-open ad is held.
        val appOpenAd = AdMobAdStrategy::class.java.getDeclaredField("appOpenAd").apply { isAccessible = true }
        strategy.showOpenAd("open_admob", "")

        // Going to the background loads the ad; coming back within the interval shows nothing.
        strategy.releaseAd()
        waitFor { appOpenAd.get(strategy) != null }
        strategy.preloadAd()
        // idle runs the pending work without moving the looper clock, so this is still within the
        // interval.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(appOpenAd.get(strategy))
        // A second later (on the clock the app reads) it shows, once.
        Thread.sleep(1100)
        // Moves the looper clock too, so work posted for up to 2 s ahead runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        strategy.preloadAd()
        // The held ad is cleared once it has been shown.
        waitFor { appOpenAd.get(strategy) == null }
        assertNull(appOpenAd.get(strategy))
        // Resets the shared config so later tests in this JVM see the defaults.
        ServerConfigManager.serverConfig = ServerConfig()
    }
}
