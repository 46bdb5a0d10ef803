/*
 * Follows a reader session end to end on free books: opening b3 from the start path, selecting and
 * copying text, turning pages across a chapter end, changing settings, and leaving. It then comes
 * back through the bookstore sheet, the detail page and the chapter list, and reaches the book's
 * end. A second test adds two books to the test server and checks the cards drawn after a
 * chapter's last line: a recommended book that opens on tap, and a recharge card that creates an
 * order. Helpers poll until a chapter is laid out, advance page turns by drawing frames, and send
 * raw touches to the PageView.
 */
package com.tormelin.ereader.reader

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.content.ClipboardManager
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalTxtLineView
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ChapterListActivity
import com.tormelin.ereader.ui.activity.EndBookRecommendActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.stubserver.addBook
import com.tormelin.stubserver.removeBook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A new user opens a free book, turns its pages across a chapter end, changes the settings, leaves and comes back, jumps from the chapter list and reaches the end. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class ReadBookPathTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
            // Book e1's chapter-end push names b3, which the second test expects on the card as
            // The Clockmaker's Alibi.
            addBook("""{"id": "e1", "chapterEndPush": {"book": "b3"}, "name": "The Ferryman's Coin", "author": "a1", "category": 1,
                "score": "8.0", "readNum": "1K", "words": "5K", "complete": true, "tags": [], "intro": "A coin for every crossing.",
                "chapters": [{"id": 8001, "name": "Chapter 1 The Crossing", "content": "The ferryman took one coin and said nothing."},
                  {"id": 8002, "name": "Chapter 2 The Far Bank", "content": "On the far bank nobody was waiting."}]}""")
            // Book e2 pushes a charge item instead of a book; its single chapter carries the
            // recharge card the second test taps.
            addBook("""{"id": "e2", "chapterEndPush": {"charge": "ChargeItem"}, "name": "Coins of Salt", "author": "a2", "category": 1,
                "score": "8.0", "readNum": "1K", "words": "5K", "complete": true, "tags": [], "intro": "Salt was money once.",
                "chapters": [{"id": 8101, "name": "Chapter 1 The Mine", "content": "They paid the miners in salt."}]}""")
        }

        // Undoes both addBook calls after the class's tests.
        @JvmStatic
        @AfterClass
        fun removeBooks() {
            removeBook("e1")
            removeBook("e2")
        }
    }

    /**
     * Returns only once the loader sits on chapter and that chapter's status is FINISH; the ==
     * true makes a missing loader count as not ready, so callers can use pages and page counts
     * right away.
     */
    private fun open(reader: ReadBookActivity, chapter: Int): PageView {
        val view = reader.findViewById<PageView>(R.id.readPageView)
        StartDriver.waitFor("chapter $chapter") {
            view.pageLoader?.let { it.chapterIndex == chapter && it.currentChapter?.status == TxtChapter.Status.FINISH } == true
        }
        return view
    }

    /**
     * Off-screen target for turn's frame drawing, 360 by 640 like the configured screen; nothing
     * reads its pixels.
     */
    private val canvas = Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888))

    /**
     * Turns one page at a time in one direction until the loader's chapter equals chapter; a
     * target on the other side never matches, so next must point toward it. Between turns it calls
     * computeScroll and draw until isAnimating is false, since the animation advances only as
     * frames are drawn.
     */
    private fun turn(view: PageView, next: Boolean, chapter: Int) {
        while (view.pageLoader.chapterIndex != chapter) {
            if (next) view.showNextPage() else view.showPrevPage()
            // the screen draws each frame, which moves the turn on
            StartDriver.waitFor("the page turn") { view.computeScroll(); view.draw(canvas); !view.isAnimating }
        }
    }

    /**
     * Sends one event at time 0 with coordinates in the page view's own frame; a down then an up
     * at the same point reads as a tap.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    /** A tap on the page where [target] of the chapter-end [card] is drawn. */
    private fun tapOn(view: PageView, card: AdditionalTxtLineView, target: View = card) {
        // The target's rectangle is measured as laid out, and the card's offsets move it to where
        // the page draws the card: a centre of (100, 50) with offsets (0, 400) taps at (100, 450).
        val at = Rect().also { target.getGlobalVisibleRect(it) }
        touch(view, MotionEvent.ACTION_DOWN, card.offsetX + at.exactCenterX(), card.offsetY + at.exactCenterY())
        touch(view, MotionEvent.ACTION_UP, card.offsetX + at.exactCenterX(), card.offsetY + at.exactCenterY())
    }

    /** Launches the reader the app started, as a controller so that it can be left. */
    private fun launchReader(): ActivityController<ReadBookActivity> {
        // Takes the next started intent, whatever it is, and fails unless it is the reader's, so
        // nothing else may have been started since the last call.
        var intent: Intent? = null
        StartDriver.waitFor("the reader to be started") {
            intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            intent != null
        }
        assertEquals(ReadBookActivity::class.java.name, intent!!.component?.className)
        return Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup()
    }

    @Test
    fun readABookToItsEnd() {
        val main = StartDriver.runStartPath(R.id.manBtn) { _, _ -> }
        ReadBookActivity.start(main, ReadIntentionData("b3", "The Clockmaker's Alibi"), fromBookstore = true)
        val controller = launchReader()
        var reader = controller.get()
        var view = open(reader, 0)
        // a long press selects the text under the finger; its popup copies it
        val at = view.pageLoader.currentPage!!.getTxtLines()[1].chars[3].bottomLeftPosition.let { PointF(it.x + 2f, it.y - 2f) }
        touch(view, MotionEvent.ACTION_DOWN, at.x, at.y)
        // The finger stays down while this waits, which makes the press long; the up comes only
        // after the popup shows.
        StartDriver.waitFor("the long-press popup") { reader.findViewById<View>(R.id.readLongPressPopView).visibility == View.VISIBLE }
        touch(view, MotionEvent.ACTION_UP, at.x, at.y)
        // Read before the copy, so the clipboard is compared with the selection itself.
        val selected = view.selectStr
        reader.findViewById<View>(R.id.copyBtn).performClick()
        assertTrue(selected.isNotEmpty())
        assertEquals(selected, reader.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // Forward into chapter 1, then back and forward again across the same chapter end.
        turn(view, true, 1)
        open(reader, 1)
        turn(view, false, 0)
        turn(view, true, 1)

        (reader as PageView.TouchListener).onCenterTap()
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.readBottomPopView).visibility)
        reader.findViewById<View>(R.id.readSettingsBtn).performClick()
        val size = ReadBookControl.getInstance().textSize
        reader.findViewById<View>(R.id.increaseTextSizeBtn).performClick()
        reader.findViewById<View>(R.id.pageModeSlideBtn).performClick()
        assertEquals(size + 1, ReadBookControl.getInstance().textSize)
        assertEquals(2, ReadBookControl.getInstance().pageMode)
        // Text size and slide mode change the layout, so chapter 1 is waited for again before
        // going on.
        open(reader, 1)

        // The read record is polled after the reader is destroyed and must point at chapter index
        // 1, the chapter left open.
        controller.pause().stop().destroy()
        StartDriver.waitFor("the read record") { runBlocking { ReadBookDataManager.getReadRecordFromDB("b3") }?.chapterIndex == 1 }
        // back on the bookstore tab, the continue-reading sheet offers the next book
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(0).performClick()
        // The sheet's shown count is reset and onResume called directly, so the sheet can appear
        // again in this same test.
        AppBizDataManager.resetPushBookPopupCount()
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        StartDriver.waitFor("the continue-reading sheet") {
            StartDriver.dialog(main, "pushBookPopupFragment")?.findViewById<TextView>(R.id.type1BookNameView)?.text?.isNotEmpty() == true
        }
        // the user reads the sheet for a second before tapping
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        StartDriver.dialog(main, "pushBookPopupFragment")!!.findViewById<View>(R.id.continueReadBtn).performClick()
        val pushed = launchReader().get()
        open(pushed, 0)
        assertEquals("b4", pushed.book!!.id)

        // the book's detail page resumes at the read record
        BookDetailActivity.start(main, "b3")
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        StartDriver.waitFor("the book's detail") { detail.findViewById<TextView>(R.id.bookNameView).text.isNotEmpty() }
        detail.findViewById<View>(R.id.readBtn).performClick()
        reader = launchReader().get()
        view = open(reader, 1)

        // chapter 1 of the list (index 0) opens there, not at the read record
        reader.findViewById<View>(R.id.catalogBtn).performClick()
        val list = StartDriver.launchNext(ChapterListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        StartDriver.waitFor("the chapter list") { rows.adapter!!.itemCount == 2 && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        reader = launchReader().get()
        view = open(reader, 0)
        // Picking a row also finishes the chapter list.
        assertTrue(list.isFinishing)

        // The button is used only once the next chapter is ready; pressed again on the last
        // chapter, index 1, it opens the end-of-book page.
        StartDriver.waitFor("the next chapter") { view.pageLoader.isNextChapterReady }
        reader.findViewById<View>(R.id.nextChapterBtn).performClick()
        open(reader, 1)
        reader.findViewById<View>(R.id.nextChapterBtn).performClick()
        StartDriver.launchNext(EndBookRecommendActivity::class.java)
        // a tap past the last page ends the book too
        view.pageLoader.skipToPage(view.pageLoader.currentChapter!!.pageCount - 1)
        // Near the right edge and at mid-height of the 360 by 640 page; from the last page this
        // tap leads to the end-of-book page.
        touch(view, MotionEvent.ACTION_DOWN, 340f, 320f)
        touch(view, MotionEvent.ACTION_UP, 340f, 320f)
        StartDriver.launchNext(EndBookRecommendActivity::class.java)
    }

    @Test
    fun chapterEndsShowTheServersRecommendedBookAndRechargeCard() {
        val main = StartDriver.runStartPath(R.id.manBtn) { _, _ -> }
        ReadBookActivity.start(main, ReadIntentionData("e1", "The Ferryman's Coin"))
        val reader = launchReader().get()
        val view = open(reader, 0)
        // Null until the current chapter is FINISH, so its last page exists before its chapter-end
        // lines are read.
        fun lastPage() = view.pageLoader.currentChapter?.takeIf { it.status == TxtChapter.Status.FINISH }?.let { it.getPage(it.pageCount - 1) }
        StartDriver.waitFor("the recommended book's card") { lastPage()?.bookRecommendLine != null }
        view.pageLoader.skipToPage(view.pageLoader.currentChapter!!.pageCount - 1)
        StartDriver.screenshot(reader.window.decorView, "reader-chapter-end-book")
        val card = lastPage()!!.bookRecommendLine!!.bookRecommendView!!
        assertTrue(StartDriver.texts(card).containsAll(listOf("The Clockmaker's Alibi", "Read now")))
        // a tap on the card opens the recommended book
        tapOn(view, card)
        val recommended = launchReader().get()
        open(recommended, 0)
        assertEquals("b3", recommended.book!!.id)

        ReadBookActivity.start(main, ReadIntentionData("e2", "Coins of Salt"))
        val salt = launchReader().get()
        val saltView = open(salt, 0)
        StartDriver.waitFor("the recharge card") { saltView.pageLoader.currentPage?.rechargeCoinItemLine != null }
        StartDriver.screenshot(salt.window.decorView, "reader-chapter-end-recharge")
        val orders = StartDriver.server.pay.orders
        val before = orders.size
        val recharge = saltView.pageLoader.currentPage!!.rechargeCoinItemLine!!.rechargeCoinItemView!!
        // The tap aims at cardGroupView inside the recharge card rather than at the card's own
        // centre.
        tapOn(saltView, recharge, recharge.findViewById(R.id.cardGroupView))
        StartDriver.waitFor("the order") { orders.size > before }
        // The new order is for coins_100 and still unpaid after the tap.
        assertEquals(listOf("coins_100", false), orders.values.last().let { listOf(it["itemId"], it["paid"]) })
    }
}
