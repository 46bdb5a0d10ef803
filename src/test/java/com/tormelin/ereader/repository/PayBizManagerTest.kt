/*
 * Checks two PayBizManager behaviours: which price text formatPrice returns for a pay code, and
 * that paying with the local pay code and no Play Store posts a failure and shows the pay-failed
 * toast. setUp wires the app context, configs, user manager and component before each test, and
 * reading the lazy client points the HTTP layer at a stub server.
 */
package com.tormelin.ereader.repository

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.SkuLocalPriceItem
import com.tormelin.ereader.start.StartDriver
import com.tormelin.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Prices follow the store's local price for Google Play only; paying with no Play Store ends unpaid with the app's message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayBizManagerTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // The server is created on first use with the app key, and the client below is the first
        // to use it.
        val server by lazy { StubServer { CDConfigs.APP_KEY } }
        // Because it is lazy, the init and the header interceptor run once per JVM, however many
        // tests call setUp.
        private val client by lazy {
            CDHttpRequest.init(server.baseUrl(), false)
            CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        }
    }

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The app context is set before the init calls that follow.
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        // The value is not used; the property is read only to trigger the lazy setup.
        client
    }

    @Test
    fun googlePlayPricesShowTheStoresLocalPrice() {
        // The map is filled by the test, so formatPrice can find a local price for coins_550.
        inAppLocalPriceMap["coins_550"] = SkuLocalPriceItem("coins_550", 499, "US$4.99", "€5.49", 5_490_000, "EUR")
        // With the local pay code and an entry in the map, the store's local price replaces the
        // given one.
        assertEquals("€5.49", PayBizManager.formatPrice("coins_550", "US$4.99", code = PayBizManager.PAY_CODE_LOCAL))
        // With pay code 5, the given price comes back unchanged.
        assertEquals("US$4.99", PayBizManager.formatPrice("coins_550", "US$4.99", code = 5))
        // coins_100 has no entry in the map, so the given price is returned.
        assertEquals("US$0.99", PayBizManager.formatPrice("coins_100", "US$0.99", code = PayBizManager.PAY_CODE_LOCAL))
        // When 0f is passed as the third argument, the given price comes back even with the local
        // code.
        assertEquals("US$4.99", PayBizManager.formatPrice("coins_550", "US$4.99", 0f, PayBizManager.PAY_CODE_LOCAL))
    }

    @Test
    fun payingWithoutThePlayStoreEndsUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var failed: LocalRechargeResult? = null
        // The observer stores the failure result as soon as it is posted.
        LiveEventBus.get<LocalRechargeResult>("rechargeFailed").observeForever { failed = it }
        PayBizManager.pay(activity, 0, PayBizManager.PAY_CODE_LOCAL, PayRequestItem(1, "coins_100", "101", "0.99", "", "0", "coinShop", "coin-1"), null)
        // Idling the main looper and sleeping in turns lets work from other threads reach the
        // observer.
        while (failed == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(activity.getString(com.tormelin.app.ereader.R.string.pay_failed), ShadowToast.getTextOfLatestToast())
        // The order coin-1 sent with the failed payment does not query as successful.
        assertFalse(runBlocking { PayBizManager.queryRechargeOrderStatus("coin-1", -1, "", false) }.isSuccess)
    }
}
