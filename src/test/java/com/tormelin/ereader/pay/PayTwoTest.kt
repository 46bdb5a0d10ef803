/*
 * Each test runs the real start path against the shared stub server and then drives the me tab,
 * the bundle screens, the recharge center or the VIP tasks, checking what the screens show and
 * what the server's pay.orders map recorded. The companion points the ereader.serverBaseUrl system
 * property at this class's server before any test and puts the earlier value back after the last
 * one. The @Before step resets the paywall and clears a stale LiveData post before every start.
 * Two helpers support the checks: items waits for a shown, non-empty list, and onScreen gives a
 * view's rectangle in screen coordinates for containment checks.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.DailyCoinsBundleActivity
import com.tormelin.ereader.ui.activity.DailyCoinsBundleBActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.dialog.PayFailedDialog
import com.tormelin.ereader.ui.dialog.RechargeDetainmentDialog
import com.tormelin.stubserver.resetPaywall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * From the start: the me tab's balance and daily coins bundle, the recharge center's card tabs, the VIP tasks (each user starts at
 * the catalogue's 25 coins) and the retention offer after an unpaid order.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class PayTwoTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // Holds the property's value from before this class, or null if none was set;
        // restoreServer reads it.
        private var otherServer: String? = null

        /** This sandbox's server (the start command's graphics mode has a sandbox of its own); the others find theirs again afterwards. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The old value must be read before the set below, or it would be lost.
            otherServer = System.getProperty("ereader.serverBaseUrl")
            System.setProperty("ereader.serverBaseUrl", StartDriver.server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun restoreServer() {
            // Only a value that existed is put back; if none was set, the property keeps pointing
            // at this class's server.
            otherServer?.let { System.setProperty("ereader.serverBaseUrl", it) }
        }
    }

    /**
     * A new balance; and the user's LiveData drops a post an earlier test's main looper never ran (its queue is
     * reset between tests), else it waits on that post forever and the me tab never sees the user again. This
     * start's own post runs first.
     */
    @Before
    fun newBalance() {
        StartDriver.server.resetPaywall()
        // Runs the posts already queued on the main looper before the pending slot is cleared
        // below.
        shadowOf(Looper.getMainLooper()).idle()
        // LiveData.postValue schedules a new runnable only while mPendingData equals the NOT_SET
        // sentinel, so this writes the sentinel back by reflection and the next start's post is
        // delivered.
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }.set(UserManager.userLiveData, notSet)
    }

    private fun items(activity: Activity, id: Int): RecyclerView {
        lateinit var list: RecyclerView
        StartDriver.waitFor("the items") {
            // Unlike a plain childCount check, isShown also rejects lists that are laid out but
            // not visible, such as those on a pager page that is not showing.
            activity.findViewById<RecyclerView>(id)?.also { list = it }?.let { it.isShown && it.childCount > 0 } == true
        }
        return list
    }

    /**
     * Builds a rectangle in screen coordinates from getLocationOnScreen and the view's size; a
     * 200x48 view at (20, 100) gives Rect(20, 100, 220, 148).
     */
    private fun onScreen(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    @Test
    fun theMeTabShowsTheServersBalance() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // The me tab fragment is found by the tag "tab" plus MainActivity.TAB_ME.
        val me = main.supportFragmentManager.findFragmentByTag("tab${MainActivity.TAB_ME}")!!.requireView()
        // The text is waited for rather than asserted at once, so it may still change after the
        // tab is first drawn.
        StartDriver.waitFor("the balance") { me.findViewById<TextView>(R.id.moneyValueView).text.toString() == "25" }
    }

    @Test
    fun theMeTabsBundleRowOpensTheDailyCoinsBundleWhoseOrderEndsUnpaid() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val row = main.findViewById<View>(R.id.dailyCoinsBundleView)
        // The row is clicked only after it is shown, so the click reaches a visible view.
        StartDriver.waitFor("the bundle row") { row.isShown }
        StartDriver.screenshot(main.window.decorView, "pay3-me-bundle-row")
        row.performClick()
        val bundle = StartDriver.launchNext(DailyCoinsBundleActivity::class.java)
        val card = items(bundle, R.id.bundleRecyclerView).getChildAt(0)
        // the buy button has its word, and the white title sits on its card's background
        assertEquals("Buy now", card.findViewById<TextView>(R.id.buyBtn).text.toString())
        val title = card.findViewById<View>(R.id.titleView)
        // A zero-height title would pass the contains check trivially, so the height is checked
        // too; Rect.contains also holds for equal rectangles.
        assertTrue(title.height > 0 && onScreen(card.findViewById(R.id.contentRootView)).contains(onScreen(title)))
        ShadowToast.reset()
        card.findViewById<View>(R.id.buyBtn).performClick()
        StartDriver.waitFor("the pay to end") { ShadowToast.getTextOfLatestToast() != null }
        StartDriver.screenshot(bundle.window.decorView, "pay3-bundle")
        assertEquals(bundle.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast())
        // The newest order must be for the weekly bundle and must not be marked paid.
        assertEquals(listOf("coins_bundle_week", false), StartDriver.server.pay.orders.values.last().let { listOf(it["itemId"], it["paid"]) })
    }

    /** A coin shop B user's bundle screen shows its title, card and payments; a tap on the card's buy makes an order. */
    @Test
    fun aCoinShopBUsersBundleScreenShowsItsCardWhoseOrderEndsUnpaid() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // Shop type 2 is set after the start path has finished, so the bundle row opens the B
        // version of the bundle screen.
        UserManager.getUser()!!.userShopType = 2
        val row = main.findViewById<View>(R.id.dailyCoinsBundleView)
        StartDriver.waitFor("the bundle row") { row.isShown }
        row.performClick()
        val bundle = StartDriver.launchNext(DailyCoinsBundleBActivity::class.java)
        val card = items(bundle, R.id.bundleRecyclerView).getChildAt(0)
        StartDriver.screenshot(bundle.window.decorView, "pay3-bundle-b")
        val title = bundle.findViewById<TextView>(R.id.cardTitleView)
        val total = card.findViewById<TextView>(R.id.totalView)
        // The total is trimmed, so any padding spaces in its text do not matter.
        assertEquals(listOf("Daily coins bundle", "550"), listOf(title.text.toString(), total.text.toString().trim()))
        assertTrue(listOf<View>(title, total, bundle.findViewById(R.id.paymentRecyclerView)).all { it.isShown && it.height > 0 })
        // the card's white buy text sits on its button
        val buy = onScreen(card.findViewById(R.id.buyBtn))
        // The buy text's rectangle must lie inside its button group, so a tap at its center lands
        // on the button.
        assertTrue(onScreen(card.findViewById(R.id.buyBtnGroupView)).contains(buy))
        ShadowToast.reset()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A real down/up pair is sent through the decor view at the center of the buy text, so
            // the tap goes to whichever view handles that point, unlike performClick on a chosen
            // view.
            bundle.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, buy.exactCenterX(), buy.exactCenterY(), 0))
        }
        StartDriver.waitFor("the pay to end") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf("coins_bundle_week", false), StartDriver.server.pay.orders.values.last().let { listOf(it["itemId"], it["paid"]) })
    }

    /** The user's first unpaid order brings the ticket offer; the order made with it, still unpaid, brings the failure dialog, which pays again. */
    @Test
    fun anUnpaidOrderOffersATicketAndThenPayingAgain() {
        // Clearing the map means the single() below sees only the offer made in this test and
        // throws if there is none or more than one.
        StartDriver.server.pay.offered.clear()
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val shop = StartDriver.launchNext(RechargeShopActivity::class.java)
        items(shop, R.id.coinsRecyclerView).getChildAt(1).performClick()
        StartDriver.waitFor("the offer") { (ShadowDialog.getLatestDialog() as? RechargeDetainmentDialog)?.isShowing == true }
        // The first child of the dialog's content frame is the dialog's own layout root, used for
        // the screenshot and the text lookup.
        val offer = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        StartDriver.screenshot(offer, "pay3-offer")
        assertEquals("+110", offer.findViewById<TextView>(R.id.ticket2FourView).text.toString())
        offer.findViewById<View>(R.id.enjoyBtn).performClick()
        StartDriver.waitFor("the failure dialog") { (ShadowDialog.getLatestDialog() as? PayFailedDialog)?.isShowing == true }
        val orders = StartDriver.server.pay.orders.values
        // The order placed from the offer must carry the coins_550 item and the ticket id the
        // server offered, compared as a string.
        assertEquals(listOf("coins_550", StartDriver.server.pay.offered.values.single().toString()), orders.last().let { listOf(it["itemId"], it["ticketId"]) })
        val failed = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        StartDriver.screenshot(failed, "pay3-pay-failed")
        // The order count is taken before paying again, so the wait passes only when exactly one
        // new order has been added.
        val count = orders.size
        failed.findViewById<View>(R.id.payBtn).performClick()
        StartDriver.waitFor("the order paid again") { orders.size == count + 1 }
        assertEquals("coins_550", orders.last()["itemId"])
    }

    @Test
    fun theRechargeCentersCardTabsListTheirCards() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        UserManager.getUser()!!.userShopType = 0
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val center = StartDriver.launchNext(RechargeActivity::class.java)
        val pager = center.findViewById<ViewPager2>(R.id.viewPager)
        // Passing false switches the page at once with no smooth scroll, so the sign card lists
        // can be looked up straight away.
        pager.setCurrentItem(1, false)
        // Each of the two sign card lists on this tab must hold exactly one card.
        assertEquals(1, items(center, R.id.signCardRecyclerView).childCount)
        assertEquals(1, items(center, R.id.plusSignCardRecyclerView).childCount)
        StartDriver.screenshot(center.window.decorView, "pay2-sign-cards")
        pager.setCurrentItem(2, false)
        items(center, R.id.vipCardRecyclerView)
        items(center, R.id.svipCardRecyclerView)
        StartDriver.screenshot(center.window.decorView, "pay2-vip-cards")
        // the VIP tab's user card opens the membership
        center.supportFragmentManager.findFragmentByTag("f2")!!.requireView().findViewById<View>(R.id.userGroupView).performClick()
        StartDriver.launchNext(VipsMembershipActivity::class.java)
    }

    /** A reload whose list holds only the plus card pays for that card, not the sign card of the earlier list. */
    @Test
    fun aSignCardReloadWithOnlyThePlusCardPaysForThePlusCard() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        UserManager.getUser()!!.userShopType = 0
        main.findViewById<View>(R.id.rechargeBtn).performClick()
        val center = StartDriver.launchNext(RechargeActivity::class.java)
        center.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
        items(center, R.id.signCardRecyclerView)
        // "f1" is the fragment on page 1, the sign card tab chosen above.
        val signCards = center.supportFragmentManager.findFragmentByTag("f1") as RechargeSignCardFragment
        // Rebinds the fragment with only the entries whose cardType is 1, as a reload would; the
        // pay button must then buy the card from this list.
        signCards.bindSignCardList(ArrayList(signCards.itemListPage.itemList.filter { it.cardType == 1 }))
        val orders = StartDriver.server.pay.orders.values
        val count = orders.size
        signCards.requireView().findViewById<View>(R.id.googlePayBtn).performClick()
        StartDriver.waitFor("the order") { orders.size == count + 1 }
        assertEquals("plus_sign_card_month", orders.last()["itemId"])
    }

    @Test
    fun aVipTaskListsCatalogueBooksAndCreditsItsReward() {
        // Only the logged-in user the start path leaves behind is needed, not its main activity.
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // The membership screen is built directly rather than reached through the tabs.
        val membership = Robolectric.buildActivity(VipsMembershipActivity::class.java).setup().get()
        val task = membership.findViewById<View>(R.id.rewardTaskView)
        StartDriver.waitFor("the reward task") { task.visibility == View.VISIBLE }
        task.performClick()
        val tasks = StartDriver.launchNext(VipTaskActivity::class.java)
        val first = items(tasks, R.id.bookRecyclerView).getChildAt(0)
        assertEquals(listOf("The Clockmaker's Alibi", "Lin Hao"),
            listOf(first.findViewById<TextView>(R.id.bookNameView).text.toString(), first.findViewById<TextView>(R.id.authorView).text.toString()))
        StartDriver.screenshot(tasks.window.decorView, "pay2-vip-tasks")
        first.findViewById<View>(R.id.collectRewardBtn).performClick()
        // The task's button text changing to has_collected marks the reward as collected.
        StartDriver.waitFor("the reward collected") {
            items(tasks, R.id.bookRecyclerView).getChildAt(0).findViewById<TextView>(R.id.collectRewardBtn).text == tasks.getString(R.string.has_collected)
        }
        // autoLogin runs to completion on this thread and loads the user again, so money shows the
        // server's balance after the reward.
        runBlocking { UserRepository.getInstance().autoLogin(true) }
        // 45 is the starting 25 coins plus 20 credited by this task.
        assertEquals(45, UserManager.getUser()!!.money)
    }
}
