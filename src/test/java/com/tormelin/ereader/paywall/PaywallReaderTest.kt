package com.tormelin.ereader.paywall

import android.app.Application
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.model.ChapterDiscountInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintCView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintView
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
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
import org.robolectric.shadows.ShadowDialog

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
        // Each test starts at 25 coins.
        StartDriver.server.resetPaywall()
        BookChapterManager.clearChapterMemoryCache()
        for (id in listOf("b1", "b4", "b6")) {
            BookChapterManager.clearChapterPreviewCache(id)
            // Each test starts with manual buy off for these books.
            BookChapterManager.setManualBuy(id, false)
        }
        // Logged in again after the reset, so the user's coins match the asserts below.
        runBlocking { UserRepository.getInstance().autoLogin(true) }
    }

    /**
     * Built straight from createIntent, without the start path.
     */
    private fun read(bookId: String, chapterIndex: Int): ReadBookActivity = Robolectric.buildActivity(ReadBookActivity::class.java,
        ReadBookActivity.createIntent(ApplicationProvider.getApplicationContext<Application>(), ReadIntentionData(bookId, "", chapterIndex)))
        .setup().get()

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
        // b1 shows the plain hint; b4, below, shows the C hint.
        assertTrue(reader.hint("1002") is ReadPagePayHintView)
        reader.hint("1002")!!.findViewById<View>(R.id.payBtn).performClick()
        // 25 − 15 leaves 10 coins.
        reader.waitForText("chapter 1002's text")

        // Chapter index 2 (1003), page 0.
        reader.loader!!.setPagePosition(2, 0)
        StartDriver.waitFor("the pay hint of chapter 1003") { reader.hint("1003") != null }
        // 10 coins are fewer than 1003's 15, so pay opens the recharge dialog instead of buying.
        reader.hint("1003")!!.findViewById<View>(R.id.payBtn).performClick()
        reader.waitForDialog("readPageRecharge")
        // Without the coins the chapter stays locked.
        assertTrue(reader.hint("1003") != null)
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
        // Both chapters cost 30, a fifth less is 24, and 25 − 24 leaves 1.
        assertTrue(BookChapterManager.isChapterValid("b1", "1003"))
        assertEquals(1, UserManager.getUser()?.money)
    }

    @Test
    fun aFixedPriceBookShowsTheNewHalfScreen() {
        val reader = read("b4", 1)
        StartDriver.waitFor("the pay hint of chapter 4002") { reader.hint("4002") != null }
        assertTrue(reader.hint("4002") is ReadPagePayHintCView)
        reader.hint("4002")!!.findViewById<View>(R.id.autoBulkBuyGroupView).performClick()
        // The hint is laid out again after the tap; both the new hint and status 1 are waited for.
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
        // The price arrives after the dialog opens.
        StartDriver.waitFor("the fixed price") { dialog.findViewById<TextView>(R.id.fixedPriceCoinView).text == "20" }
        dialog.findViewById<View>(R.id.buyBtnView).performClick()
        reader.waitForText("chapter 4002's text")
        // 25 − 20 leaves 5.
        assertEquals(5, UserManager.getUser()?.money)
    }

    @Test
    fun aBookSoldWholeOffersTheFullBookDialog() {
        val reader = read("b6", 1)
        // Opening chapter 6002 shows the dialog without any tap.
        StartDriver.waitFor("the full-book dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buyBtn).performClick()
        reader.waitForText("chapter 6002's text")
    }
}
