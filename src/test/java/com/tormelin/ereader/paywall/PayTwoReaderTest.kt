/*
 * Drives the reader through two paid paths against the test server: a bulk package that unlocks a
 * locked chapter of b24, and b25's whole-book dialog offered from the free chapter's next-chapter
 * button. Each test reaches the reader through StartDriver's start path. It then polls with
 * StartDriver.waitFor while loading finishes, and checks the page, the dialogs and the user's coin
 * balance. The class points the ereader.serverBaseUrl system property at StartDriver's server
 * before any test and puts the earlier value back afterwards.
 */
package com.tormelin.ereader.paywall

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.dialog.BuyFullBookDialog
import com.tormelin.stubserver.resetPaywall
import java.io.File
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

/**
 * From the start, a new user (25 coins) reads b24 (24002 and 24003 cost 10 each, 24004 costs 40) and b25 (sold whole for 9; 25002 costs 10).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class PayTwoReaderTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // Holds the property's value from before this class; it is null when the property was
        // unset, and then restoreServer leaves this class's URL in place.
        private var otherServer: String? = null

        /** This sandbox's server (the start command's graphics mode has a sandbox of its own); the others find theirs again afterwards. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Read before the override so that restoreServer can put it back.
            otherServer = System.getProperty("ereader.serverBaseUrl")
            System.setProperty("ereader.serverBaseUrl", StartDriver.server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun restoreServer() {
            otherServer?.let { System.setProperty("ereader.serverBaseUrl", it) }
        }
    }

    /**
     * Runs before each test, so one test's purchases don't lower the balance another test starts
     * from; the assertions of 25, 16 and 9 coins rely on it.
     */
    @Before
    fun newBalance() = StartDriver.server.resetPaywall()

    /**
     * Goes through the start path, asks ReadBookActivity to start itself, then polls the
     * application's queue of started activities. nextStartedActivity removes each intent it
     * returns, so intents for other activities are skipped until the reader's appears. Robolectric
     * doesn't launch started activities itself, so the reader is built and set up here from that
     * intent.
     */
    private fun openReader(bookId: String, bookName: String, chapterIndex: Int): ReadBookActivity {
        val main = StartDriver.runStartPath(R.id.manBtn) { _, _ -> }
        ReadBookActivity.start(main, ReadIntentionData(bookId, bookName, chapterIndex), fromBookstore = true)
        var intent: Intent? = null
        StartDriver.waitFor("the reader to be started") {
            intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            intent?.component?.className == ReadBookActivity::class.java.name
        }
        return Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().get()
    }

    private fun ReadBookActivity.pageView() = findViewById<PageView>(R.id.readPageView)

    private fun ReadBookActivity.page() = pageView().pageLoader?.currentPage

    /**
     * Draws the view into a bitmap of its own size and writes a PNG under target/, relative to the
     * working directory; a view not yet laid out has zero width or height, which
     * Bitmap.createBitmap rejects.
     */
    private fun screenshot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun bulkBoughtChaptersShowTheirText() {
        val reader = openReader("b24", "The Cartographer's Debt", 1)
        StartDriver.waitFor("the pay hint of chapter 24002") { reader.page()?.payHintLine?.payHintView != null }
        val page = reader.page()!!
        screenshot(reader.pageView(), "pay2-locked-page")
        // the locked page shows the chapter's title and its preview line above the hint
        assertTrue(page.getTxtLines().any { it.text.contains("The ink ran") })
        // Posts chapter index 1's first discount package on the event bus, as a tap on the hint's
        // package would, which opens the bulkBuy dialog.
        LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").post(reader.book!!.getChapterByChapterIndex(1)!!.previewPage!!.discountInfoList[0])
        StartDriver.waitFor("the bulk-buy packages") { reader.supportFragmentManager.findFragmentByTag("bulkBuy")?.view
            ?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        val dialog = reader.supportFragmentManager.findFragmentByTag("bulkBuy")!!.view!!
        val packages = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Picks the second of the three packages; the balance check below shows what it cost: 25 −
        // 9 = 16 coins.
        packages.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.buyBtn).performClick()
        StartDriver.waitFor("chapter 24002's text") { reader.page()?.let { it.payHintLine == null && it.getTxtLines().isNotEmpty() } == true }
        assertEquals(9, UserManager.getUser()?.money)
    }

    @Test
    fun aBookSoldWholeOffersItselfForTheLockedNextChapter() {
        val reader = openReader("b25", "Winter Orchard", 0)
        val view = reader.pageView()
        // the free chapter reads on; "next chapter" at its end offers the whole book
        StartDriver.waitFor("chapter 25001") { reader.page()?.getTxtLines()?.isNotEmpty() == true }
        assertTrue(ShadowDialog.getShownDialogs().none { it is BuyFullBookDialog })
        // The tap sits inside the poll, so it is repeated until a dialog is showing rather than
        // made once.
        StartDriver.waitFor("the full-book dialog") {
            reader.findViewById<View>(R.id.nextChapterBtn).performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        StartDriver.screenshot(content, "pay2-full-book")
        assertTrue(StartDriver.texts(content).containsAll(listOf("Buy the whole book", "Top up", "Winter Orchard", "9", "Balance:", "25", "Buy")))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buyBtn).performClick()
        StartDriver.waitFor("chapter 25002 ready") { view.pageLoader.isNextChapterReady }
        reader.findViewById<View>(R.id.nextChapterBtn).performClick()
        StartDriver.waitFor("chapter 25002's text") { view.pageLoader.chapterIndex == 1 && reader.page()?.let { it.payHintLine == null && it.getTxtLines().isNotEmpty() } == true }
        // The book at 9 leaves 25 − 9 = 16, so chapter 25002, priced 10 alone, opened with no
        // further charge.
        assertEquals(16, UserManager.getUser()?.money)
        assertTrue(ShadowDialog.getShownDialogs().none { it is BuyFullBookDialog && it.isShowing })
    }
}
