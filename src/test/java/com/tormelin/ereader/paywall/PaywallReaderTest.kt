package com.tormelin.ereader.paywall

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.model.ChapterDiscountInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintCView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintView
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.stubserver.rechargeDialogOffering
import com.tormelin.stubserver.resetPaywall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A new user (25 coins: each test starts the stand-in's paid chapters afresh) reads past the free chapters: b1's chapters 1002 and 1003 cost 15 each (both
 * together a fifth less), b6 (6002 costs 10) sells the whole book for 8, b4 (4002 costs 12) has a fixed price of 20.
 */
@RunWith(RobolectricTestRunner::class)
class PaywallReaderTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    /** The app's chapter caches would keep what an earlier test bought. */
    @Before
    fun newUser() {
        StartDriver.server.resetPaywall()
        BookChapterManager.clearChapterMemoryCache()
        for (id in listOf("b1", "b4", "b6")) {
            BookChapterManager.clearChapterPreviewCache(id)
            BookChapterManager.setManualBuy(id, false)
        }
        runBlocking { UserRepository.getInstance().autoLogin(true) }
    }

    private var controller: ActivityController<ReadBookActivity>? = null

    private fun read(bookId: String, chapterIndex: Int): ReadBookActivity = Robolectric.buildActivity(ReadBookActivity::class.java,
        ReadBookActivity.createIntent(ApplicationProvider.getApplicationContext<Application>(), ReadIntentionData(bookId, "", chapterIndex)))
        .also { controller = it }.setup().get()

    /** The reader made again as the system does after a rotation: its state saved, the activity destroyed, a new one created from that state. */
    private fun recreate(): ReadBookActivity {
        val state = Bundle()
        val old = controller!!.pause().stop().saveInstanceState(state).destroy().get()
        return Robolectric.buildActivity(ReadBookActivity::class.java, old.intent).also { controller = it }.setup(state).get()
    }

    private fun ReadBookActivity.page() = findViewById<PageView>(R.id.readPageView).pageLoader?.currentPage

    /** The pay hint of the chapter the reader shows, once laid out. */
    private fun ReadBookActivity.hint(chapterId: String) =
        page()?.payHintLine?.payHintView?.takeIf { book?.getChapterByChapterIndex(book!!.currentChapterIndex)?.chapter?.id == chapterId }

    private fun ReadBookActivity.waitForText(what: String) =
        StartDriver.waitFor(what) { page()?.let { it.payHintLine == null && it.getTxtLines().isNotEmpty() } == true }

    private fun ReadBookActivity.waitForDialog(tag: String) =
        StartDriver.waitFor("the $tag dialog") { supportFragmentManager.findFragmentByTag(tag)?.view != null }

    @Test
    fun coinsUnlockAChapterAndTooFewOpenTheRechargeDialog() {
        val reader = read("b1", 1)
        StartDriver.waitFor("the pay hint of chapter 1002") { reader.hint("1002") != null }
        assertTrue(reader.hint("1002") is ReadPagePayHintView)
        reader.hint("1002")!!.findViewById<View>(R.id.payBtn).performClick()
        reader.waitForText("chapter 1002's text")

        reader.loader!!.setPagePosition(2, 0)
        StartDriver.waitFor("the pay hint of chapter 1003") { reader.hint("1003") != null }
        reader.hint("1003")!!.findViewById<View>(R.id.payBtn).performClick()
        reader.waitForDialog("readPageRecharge")
        assertTrue(reader.hint("1003") != null)
    }

    /** A bundle card still to be reported, as the recharge dialog's pager shows it. */
    private val bundleCard = mapOf("CardId" to 21, "ItemId" to "coins_bundle_week", "ShopItemId" to 301, "Price" to 9.99, "Title" to "Weekly coins",
        "NeedExpose" to true, "CostKey" to "bundle_21")

    /** The recharge dialog as the pay hint's top-up opens it on chapter 1002. */
    private fun ReadBookActivity.rechargeDialog(): View {
        StartDriver.waitFor("the pay hint of chapter 1002") { hint("1002") != null }
        // What the hint's top-up posts.
        LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
        waitForDialog("readPageRecharge")
        return supportFragmentManager.findFragmentByTag("readPageRecharge")!!.view!!
    }

    /** The recharge dialog as the pay hint's top-up opens it, once the exposure of its bundle card is answered. */
    private fun ReadBookActivity.rechargeDialogAfterItsExposure(): View {
        val dialog = rechargeDialog()
        val bundles = dialog.findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).adapter as CoinShopBundleCardBAdapter
        StartDriver.waitFor("the bundle card's exposure answered") { bundles.getItem(0)?.needExpose == false }
        return dialog
    }

    /** Google Play's US$5 minimum hides the SVIP card, which the bundle card's exposure leaves to be reported once Wallet shows it. */
    @Test
    fun anSvipCardHiddenByThePaymentsMinimumIsReportedOnceShown() {
        val shop = mapOf("PageStyle" to 1, "NewChargeBonusList" to listOf(bundleCard),
            "SvipItem" to mapOf("Id" to 12, "ItemId" to "svip_month", "Price" to 1.99, "Title" to "SVIP", "ActLeftTime" to 600, "CostKey" to "svip_12"),
            "PayInfoList" to listOf(mapOf("Code" to 12, "Name" to "Google Play", "MinMoney" to 5), mapOf("Code" to 7, "Name" to "Wallet")))
        StartDriver.server.rechargeDialogOffering(shop) { exposed ->
            val dialog = read("b1", 1).rechargeDialogAfterItsExposure()
            // The payment list lies below the test screen's height, so a tap on Wallet is its item listener.
            val payments = dialog.findViewById<RecyclerView>(R.id.paymentRecyclerView).adapter as BaseQuickAdapter<*, *>
            payments.onItemClickListener.onItemClick(payments, dialog, 1)
            // The card's countdown runs once its exposure is answered.
            val countdown = dialog.findViewById<View>(R.id.svipCardCountdownView)
            val shown = StartDriver.texts(countdown)
            StartDriver.waitFor("the SVIP card's countdown") { StartDriver.texts(countdown) != shown }
            assertEquals(listOf("bundle_21", "svip_12"), exposed)
        }
    }

    /** With no payment method, a coin item sold by card pays on the card's page, also after the bundle card's exposure. */
    @Test
    fun withNoPaymentMethodACoinItemKeepsItsPayCodeAfterAnExposure() {
        val shop = mapOf("PageStyle" to 1, "NewChargeBonusList" to listOf(bundleCard), "PayInfoList" to listOf<Any>(),
            "Items" to listOf(mapOf("Id" to 3, "ItemId" to "coins_1200", "ShopItemId" to 103, "Price" to 9.99, "Title" to "1200 coins", "Code" to 5, "CustomData" to "coin-3")))
        StartDriver.server.rechargeDialogOffering(shop) {
            val reader = read("b1", 1)
            val coins = reader.rechargeDialogAfterItsExposure().findViewById<RecyclerView>(R.id.coinShopRecycleView)
            StartDriver.waitFor("the coin item") { coins.findViewHolderForAdapterPosition(0) != null }
            ShadowToast.reset()
            coins.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            var page: Intent? = null
            StartDriver.waitFor("the pay to start") { page = shadowOf(reader).nextStartedActivity; page != null || ShadowToast.getTextOfLatestToast() != null }
            assertEquals(CDWebViewActivity::class.java.name, page?.component?.className)
        }
    }

    /** An SVIP card with a page style other than 1 stays out of the dialog, also once a coin item's exposure is answered. */
    @Test
    fun aPageOfAnotherStyleKeepsItsSvipCardOutAfterAnExposure() {
        val shop = mapOf("PageStyle" to 2, "PayInfoList" to listOf<Any>(),
            "SvipItem" to mapOf("Id" to 12, "ItemId" to "svip_month", "Price" to 1.99, "Title" to "SVIP", "CostKey" to "svip_12"),
            "Items" to listOf(mapOf("Id" to 3, "ItemId" to "coins_1200", "Price" to 9.99, "Title" to "1200 coins", "NeedExpose" to true, "CostKey" to "coin_3")))
        StartDriver.server.rechargeDialogOffering(shop) {
            val dialog = read("b1", 1).rechargeDialog()
            val list = dialog.findViewById<RecyclerView>(R.id.coinShopRecycleView)
            StartDriver.waitFor("the coin item") { list.adapter?.itemCount ?: 0 > 0 }
            val coins = list.adapter as ReadPageHintRechargeCoinAdapter
            // Back to the reader, as from another app: the dialog reports what it shows.
            controller!!.pause().resume()
            StartDriver.waitFor("the coin item's exposure answered") { coins.data.getOrNull(0)?.needExpose == false }
            assertEquals("", dialog.findViewById<TextView>(R.id.svipCardTitleView).text.toString())
        }
    }

    /** The SVIP card's rule opens over the card's question icon, inside the window. */
    @Test
    fun theSvipRuleOpensAboveItsQuestionIcon() {
        val shop = mapOf("PageStyle" to 1, "PayInfoList" to listOf<Any>(),
            "SvipItem" to mapOf("Id" to 12, "ItemId" to "svip_month", "Price" to 1.99, "Title" to "SVIP", "CostKey" to "svip_12", "RuleText" to "Renews monthly"))
        StartDriver.server.rechargeDialogOffering(shop) {
            val dialog = read("b1", 1).rechargeDialog()
            StartDriver.waitFor("the SVIP card") { dialog.findViewById<TextView>(R.id.svipCardTitleView).text.toString() == "SVIP" }
            val icon = dialog.findViewById<View>(R.id.svipCardQuestionBtn)
            icon.performClick()
            val popup = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow
            val y = (popup.contentView.rootView.layoutParams as WindowManager.LayoutParams).y
            val iconTop = IntArray(2).also { icon.getLocationInWindow(it) }[1]
            assertTrue("popup at $y, icon at $iconTop", y in 0 until iconTop)
        }
    }

    /** The recharge dialog that the system recreates with the reader loads the same book's chapter. */
    @Test
    fun aRecreatedRechargeDialogLoadsTheSameChapter() {
        read("b1", 1).rechargeDialog()
        val again = recreate()
        fun subTitle() = again.supportFragmentManager.findFragmentByTag("readPageRecharge")?.view?.findViewById<TextView>(R.id.subTitleView)?.text?.toString()
        StartDriver.waitFor("the recreated dialog's page or its close") { subTitle() != "" }
        assertEquals("This chapter needs 15 coins", subTitle())
    }

    @Test
    fun bulkBuyUnlocksTheChaptersItNames() {
        val reader = read("b1", 1)
        StartDriver.waitFor("the pay hint of chapter 1002") { reader.hint("1002") != null }
        // What a tap on the hint's package posts.
        LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").post(reader.book!!.getChapterByChapterIndex(1)!!.previewPage!!.discountInfoList[0])
        reader.waitForDialog("bulkBuy")
        StartDriver.waitFor("the packages") { reader.supportFragmentManager.findFragmentByTag("bulkBuy")!!.view!!
            .findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        reader.supportFragmentManager.findFragmentByTag("bulkBuy")!!.view!!.findViewById<View>(R.id.buyBtn).performClick()
        reader.waitForText("chapter 1002's text")
        assertTrue(BookChapterManager.isChapterValid("b1", "1003"))
        assertEquals(1, UserManager.getUser()?.money)
    }

    @Test
    fun aFixedPriceBookShowsTheNewHalfScreen() {
        val reader = read("b4", 1)
        StartDriver.waitFor("the pay hint of chapter 4002") { reader.hint("4002") != null }
        assertTrue(reader.hint("4002") is ReadPagePayHintCView)
        reader.hint("4002")!!.findViewById<View>(R.id.autoBulkBuyGroupView).performClick()
        StartDriver.waitFor("the pay hint with auto-buy on") { reader.hint("4002") != null &&
            reader.book!!.getChapterByChapterIndex(1)?.previewPage?.halfScreenItem?.autoSubscribeNext?.status == 1 }
        reader.hint("4002")!!.findViewById<View>(R.id.bulkBuyAllGroupView).performClick()
        reader.waitForDialog("bulkBuy")
    }

    @Test
    fun theFixedPriceBuysTheBook() {
        val reader = read("b4", 1)
        StartDriver.waitFor("the pay hint of chapter 4002") { reader.hint("4002") != null }
        reader.hint("4002")!!.findViewById<View>(R.id.fixedPriceGroupView).performClick()
        reader.waitForDialog("fixedPrice")
        val dialog = reader.supportFragmentManager.findFragmentByTag("fixedPrice")!!.view!!
        StartDriver.waitFor("the fixed price") { dialog.findViewById<TextView>(R.id.fixedPriceCoinView).text == "20" }
        dialog.findViewById<View>(R.id.buyBtnView).performClick()
        reader.waitForText("chapter 4002's text")
        assertEquals(5, UserManager.getUser()?.money)
    }

    @Test
    fun aBookSoldWholeOffersTheFullBookDialog() {
        val reader = read("b6", 1)
        StartDriver.waitFor("the full-book dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buyBtn).performClick()
        reader.waitForText("chapter 6002's text")
    }
}
