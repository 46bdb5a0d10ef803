/*
 * Drives BillingManager under Robolectric with no Play Store. A recording PayCallback is set on
 * the manager when each test instance is built; it captures the error code, whether a success call
 * came and which purchase it carried. The tests check that launching a purchase fails with an
 * error and stores nothing, that a purchased order listed in pendingItems is delivered and saved
 * against its token once, and that a pending purchase is reported without a purchase and keeps its
 * order waiting.
 */
package com.tormelin.component.pay.google

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.Purchase
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.model.LocalPurchaseItem
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.start.StartDriver
import kotlinx.coroutines.async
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
import com.tormelin.component.core.CDComponent
import org.junit.Before

/** Google Play billing with no Play Store: nothing is bought; a purchase the test hands in is logged against its order once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingManagerTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh manager and callback.
     */
    private val billing = BillingManager(app)
    private val answer = object : PayCallback {
        var error: Int? = null
        var delivered = false
        var paid: Purchase? = null
        // Only the code is kept; the message is dropped.
        override fun onError(code: Int, message: String) { error = code }
        // Called with null too, so paid can return to null after a delivery.
        override fun onPurchasePaySuccess(purchase: Purchase?) { delivered = true; paid = purchase }
    }.also { billing.callback = it }

    @Before
    fun setUp() {
        // Runs after the field initialisers, so the manager above is built before the component
        // context is set.
        CDComponent.context = app
    }

    private fun <T> onIo(block: suspend () -> T): T {
        val job = PayUtil.ioLoaderScope.async { block() }
        // Main-looper tasks run only when idled, so the loop keeps idling until the coroutine
        // completes; getCompleted rethrows a failure from the block.
        while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return job.getCompleted()
    }

    /**
     * The token is "tok-" plus the order id, and the order id sits in the profile id field. Raw
     * state 0 is purchased and 4 is pending in Play billing's purchase JSON.
     */
    private fun purchase(order: String, state: Int) = Purchase(
        """{"orderId":"GPA.1","productId":"coin_100","purchaseTime":1,"purchaseState":$state,"purchaseToken":"tok-$order","obfuscatedProfileId":"$order"}""", "sig"
    )

    @Test
    fun withoutThePlayStoreNothingIsBought() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // No Play Store means no billing connection, so the callback gets an error instead of a
        // purchase.
        onIo { billing.launchPurchase(activity, PayRequestItem(1, "coin_100", "11", "0.99", "", "0", "shop", "cd"), PayCreateOrderResult("ord1", "http://pay.test/report")) }
        assertNotNull(answer.error)
        assertFalse(answer.delivered)
        // No record under the would-be token shows the failed launch stored nothing.
        assertNull(BillingDbHolder.instance.getOrderByToken("tok-ord1"))
    }

    @Test
    fun aDeliveredPurchaseIsLoggedAgainstItsOrderOnce() {
        // pendingItems is keyed by order id and must hold the order before its purchase arrives.
        billing.pendingItems["ord2"] = LocalPurchaseItem("inapp", "coin_100", "", "0.99", "ord2", "http://pay.test/report")
        onIo { billing.processPurchases(listOf(purchase("ord2", 0))) }
        assertEquals("tok-ord2", answer.paid?.purchaseToken)
        // The stored row links the purchase token to its order id.
        assertEquals("ord2", BillingDbHolder.instance.getOrderByToken("tok-ord2")?.cdOrderId)
        // delivered again: its order is no longer pending
        onIo { billing.processPurchases(listOf(purchase("ord2", 0))) }
        // paid falls back to null, so the repeat still reaches onPurchasePaySuccess, but with no
        // purchase, since the order has left pendingItems.
        assertNull(answer.paid)
    }

    @Test
    fun aPendingPurchaseKeepsItsOrderWaiting() {
        billing.pendingItems["ord3"] = LocalPurchaseItem("inapp", "coin_100", "", "0.99", "ord3", "http://pay.test/report")
        onIo { billing.processPurchases(listOf(purchase("ord3", 4))) }
        // A success call still comes, but with a null purchase.
        assertTrue(answer.delivered)
        assertNull(answer.paid)
        // The pending purchase neither clears the order from pendingItems nor writes a database
        // row.
        assertTrue(billing.pendingItems.containsKey("ord3"))
        assertNull(BillingDbHolder.instance.getOrderByToken("tok-ord3"))
    }
}
