// Passes alone (-Dtest=PayJourneyTest); in the full suite a later StartPathTest then fails its gender step (modifyInfo after a second start in one JVM). Move back to src/test/java/com/tormelin/ereader/pay once the start path can run twice.
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.CouponActivity
import com.tormelin.ereader.web.CDWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A new user opens the shops from the me tab's recharge button (shop A, B or the recharge center
 * by the server's shop type), picks an item and pays. No Play Store here: every payment ends
 * unpaid with the app's message; a card payment opens the server's pay page and stays unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class PayJourneyTest {
    /**
     * JUnit applies the rule from StartDriver around every test in this class through the property
     * getter.
     */
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the property runs its getter once before any test, so the server exists
            // before the first start path; the value is not kept.
            StartDriver.server
        }
    }

    /**
     * Returns the list once the activity shows one with this id holding at least one child; the
     * also stores it in list when found, and the == true turns a missing view's null into false.
     */
    private fun items(activity: Activity, id: Int): RecyclerView {
        lateinit var list: RecyclerView
        StartDriver.waitFor("the items") {
            activity.findViewById<RecyclerView>(id)?.also { list = it }?.let { it.childCount > 0 } == true
        }
        return list
    }

    /** Clicks, then waits for the pay to end with the app's message. */
    private fun payEndsUnpaid(activity: Activity, click: () -> Unit) {
        // Clears any earlier toast, so the wait below cannot pass on a message left by a previous
        // pay.
        ShadowToast.reset()
        click()
        StartDriver.waitFor("the pay to end") { ShadowToast.getTextOfLatestToast() != null }
        // The pay must end with the pay_failed text and no other toast.
        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The getter reads the server's map on every use, so orders.last() is taken after the latest
     * click rather than when the test started.
     */
    private val orders get() = StartDriver.server.pay.orders.values

    @Test
    fun theShopsAndTheRechargeCenterEndUnpaid() {
        // Runs the start path choosing womanBtn, with a callback that does nothing, and returns
        // the main activity.
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val shop = StartDriver.launchNext(RechargeShopActivity::class.java)
        val coins = items(shop, R.id.coinsRecyclerView)
        // The pack at index 1 of the coin list must produce an order for coins_550.
        payEndsUnpaid(shop) { coins.getChildAt(1).performClick() }
        assertEquals("coins_550", orders.last()["itemId"])

        // the card payment pays on the server's page, and the order stays unpaid
        items(shop, R.id.paymentRecyclerView).getChildAt(1).performClick()
        // The wait compares identity with !==, so it passes only when a new RecyclerView replaces
        // the coin list, not when the old list's rows change.
        StartDriver.waitFor("the card prices") { items(shop, R.id.coinsRecyclerView) !== coins }
        items(shop, R.id.coinsRecyclerView).getChildAt(0).performClick()
        var page: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is stored in page inside the
        // condition.
        StartDriver.waitFor("the pay page") { page = shadowOf(shop).nextStartedActivity; page != null }
        assertEquals(CDWebViewActivity::class.java.name, page!!.component!!.className)
        // The page URL must end with the id of the newest order, the last key in the server's
        // orders map.
        assertTrue(page!!.getStringExtra("url")!!.endsWith("webpay?order=" + StartDriver.server.pay.orders.keys.last()))
        // Opening the page does not mark the order paid.
        assertEquals(false, orders.last()["paid"])

        // With shop type 0 the same recharge button opens RechargeActivity, the recharge center,
        // instead of the shop above.
        UserManager.getUser()!!.userShopType = 0
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val center = StartDriver.launchNext(RechargeActivity::class.java)
        items(center, R.id.coinRecyclerView).getChildAt(2).performClick()
        // After the pack at index 2 is chosen, the Google Pay button places the order for
        // coins_1200.
        payEndsUnpaid(center) { center.findViewById<View>(R.id.googlePayBtn).performClick() }
        assertEquals("coins_1200", orders.last()["itemId"])
    }

    @Test
    fun shopBPaysWithTheCouponPicked() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // Shop type 2 is set before the recharge click, so the button opens CoinShopBActivity.
        UserManager.getUser()!!.userShopType = 2
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val shop = StartDriver.launchNext(CoinShopBActivity::class.java)
        val coins = items(shop, R.id.coinRecyclerView)
        shop.findViewById<View>(R.id.couponGroupView).performClick()
        // Peeking leaves the request in place; its intent is needed to hand the coupon result back
        // below.
        val request = shadowOf(shop).peekNextStartedActivityForResult()
        val coupons = StartDriver.launchNext(CouponActivity::class.java)
        // the US$1.00 coupon, for coin packs from US$9
        items(coupons, R.id.recyclerView).getChildAt(1).findViewById<View>(R.id.contentGroupView).performClick()
        coupons.finish()
        // The coupon screen's result code and intent are delivered to the shop by hand, matched on
        // the original request's intent.
        shadowOf(shop).receiveResult(request.intent, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        payEndsUnpaid(shop) { coins.getChildAt(1).performClick() }
        // The pack at index 1 is ordered with an empty coupon id, so the picked coupon is not
        // applied to it.
        assertEquals(listOf("coins_550", ""), listOf(orders.last()["itemId"], orders.last()["couponId"]))
        payEndsUnpaid(shop) { coins.getChildAt(2).performClick() }
        // The pack at index 2 carries coupon c2, and the pick survives the failed pay before it.
        assertEquals(listOf("coins_1200", "c2"), listOf(orders.last()["itemId"], orders.last()["couponId"]))
    }

    @Test
    fun shopBKeepsTheCouponPickedAfterAnExposureReport() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        UserManager.getUser()!!.userShopType = 2
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val shop = StartDriver.launchNext(CoinShopBActivity::class.java)
        val coins = items(shop, R.id.coinRecyclerView)
        shop.findViewById<View>(R.id.couponGroupView).performClick()
        val request = shadowOf(shop).peekNextStartedActivityForResult()
        val coupons = StartDriver.launchNext(CouponActivity::class.java)
        items(coupons, R.id.recyclerView).getChildAt(1).findViewById<View>(R.id.contentGroupView).performClick()
        coupons.finish()
        shadowOf(shop).receiveResult(request.intent, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        // the server marks the US$9.99 pack seen, and the lists are rebuilt
        shop.applyExposedKeys(listOf("coin_3"))
        // coins still refers to the list found before the rebuild; its child at index 2 must still
        // be ordered with coupon c2.
        payEndsUnpaid(shop) { coins.getChildAt(2).performClick() }
        assertEquals(listOf("coins_1200", "c2"), listOf(orders.last()["itemId"], orders.last()["couponId"]))
    }

    @Test
    fun aCouponShowsTheDayItEnds() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        UserManager.getUser()!!.userShopType = 2
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        StartDriver.launchNext(CoinShopBActivity::class.java).findViewById<View>(R.id.couponGroupView).performClick()
        val coupons = StartDriver.launchNext(CouponActivity::class.java)
        // The first coupon's time label holds the text under test.
        val time = items(coupons, R.id.recyclerView).getChildAt(0).findViewById<TextView>(R.id.timeView)
        // the stand-in's end, "2099-12-31 00:00:00" in UTC, as a day in the device's zone
        val day = DateTimeUtil.convertDateTimeFormat("2099-12-31 00:00:00", true, "yyyy-MM-dd")
        // The label is the valid_until string followed directly by the day, with no separator
        // added.
        assertEquals(coupons.getString(R.string.valid_until) + day, time.text.toString())
    }
}
