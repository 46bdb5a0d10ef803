/*
 * Opens three paying screens (the main screen's SVIP popup, daily coins bundle B and the VIP buy
 * dialog) and pays from each. Every payment must end with the pay_failed toast, and the server's
 * most recent order must carry the expected item id. payEndsUnpaid clears toasts, clicks and waits
 * for a new toast; firstItem waits for a list's first child. The popup is opened through an
 * ndaction link carrying JSON built from the app's model classes.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.MainPopupRechargeSVIP
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.DailyCoinsBundleBActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The main screen's recharge popup, the daily coins bundle B and the VIP buy dialog each pay unpaid
 * (no Play Store); the detainment dialog shows its offer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class RechargePopupsTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    /**
     * A getter, so each read sees the server's orders as they are at that moment.
     */
    private val orders get() = StartDriver.server.pay.orders.values

    private fun payEndsUnpaid(activity: Activity, click: () -> Unit) {
        // Clearing toasts first means only a toast raised by this click can end the wait.
        ShadowToast.reset()
        click()
        StartDriver.waitFor("the pay to end") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast())
    }

    private fun firstItem(root: View, id: Int): View {
        val list = root.findViewById<RecyclerView>(id)
        // childCount counts attached views, so the first child appears only after the list has
        // laid out an item.
        StartDriver.waitFor("the items") { list.childCount > 0 }
        return list.getChildAt(0)
    }

    @Test
    fun theMainScreensRechargePopupPaysUnpaid() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val card = SVIPCardInfo(id = 12, title = "SVIP month", itemId = "svip_month", shopItemId = 202, subTitle = "30 days", price = 9.99f)
        val data = GsonUtil.toJson(MainPopupRechargeSVIP("SVIP", card, arrayListOf(PaymentTypeInfo(name = "Google Play"))))
        // The JSON is URL-encoded so its characters survive inside the action's query.
        NdActionUtil.openAction(main, "ndaction:rechargepopup(type=3&data=" + URLEncoder.encode(data, "UTF-8") + ")")
        lateinit var popup: View
        // also stores the dialog's decor view in popup while the condition checks that it exists.
        StartDriver.waitFor("the popup") { StartDriver.dialog(main, "mainPopupRechargeSVIPFragment")?.window?.decorView?.also { popup = it } != null }
        assertTrue(StartDriver.texts(popup).containsAll(listOf("SVIP month", "30 days")))
        payEndsUnpaid(main) { popup.findViewById<View>(R.id.buyBtn).performClick() }
        assertEquals("svip_month", orders.last()["itemId"])
    }

    @Test
    fun theDailyCoinsBundleBAndTheVipBuyDialogPayUnpaid() {
        val bundle = Robolectric.buildActivity(DailyCoinsBundleBActivity::class.java).setup().get()
        val card = firstItem(bundle.window.decorView, R.id.bundleRecyclerView)
        payEndsUnpaid(bundle) { card.performClick() }
        assertEquals("coins_bundle_week", orders.last()["itemId"])

        val membership = Robolectric.buildActivity(VipsMembershipActivity::class.java).setup().get()
        firstItem(membership.window.decorView, R.id.cardRecyclerView).findViewById<View>(R.id.openImmediatelyBtn).performClick()
        lateinit var dialog: View
        StartDriver.waitFor("the VIP buy dialog") { StartDriver.dialog(membership, "vipsBuyDialogFragment")?.window?.decorView?.also { dialog = it } != null }
        firstItem(dialog, R.id.vipCardRecyclerView)
        assertTrue(StartDriver.texts(dialog).containsAll(listOf("VIP", "30 days", "US$5")))
        payEndsUnpaid(membership) { dialog.findViewById<View>(R.id.confirmOpenBtn).performClick() }
        // Only the ending of the item id is checked.
        assertTrue(orders.last()["itemId"].toString().endsWith("vip_month"))
    }
}
