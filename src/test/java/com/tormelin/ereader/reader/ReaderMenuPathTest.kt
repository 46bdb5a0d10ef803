/*
 * Drives the reading screen end to end under Robolectric, on a fixed 360x640dp screen. Each test
 * reaches the main screen through StartDriver, picks up the reader intent the app starts and
 * builds the reader from it, then waits until the page loader has laid out the expected chapter
 * before it clicks menu buttons, taps seek bars or opens shelf rows. The checks cover page text,
 * saved read records, shelf progress labels, the name of the web page opened and the style
 * singletons. ReadBookControl and ReadBookDataManager keep their state across tests in the same
 * JVM, so tests that change them set them back in a finally block or at their end.
 */
package com.tormelin.ereader.reader

import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.stubserver.addBook
import com.tormelin.stubserver.removeBook
import com.tormelin.stubserver.BookstoreApis
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.UserRepository
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The reader's menu, progress bar, settings links, typefaces and saved shelf position, on the tests' own books
 * b20 (4 chapters) and b21 (53 short chapters, two pages of the chapter list).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class ReaderMenuPathTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The value is thrown away; the property is read only so the stub server is there
            // before books are added to it.
            StartDriver.server
            // Thirty sentences give sp1's single chapter several pages, which the spacing test
            // needs so that a larger spacing can raise the page count.
            val text = List(30) { "On night ${it + 1} the keeper walked the wall and counted the lamps, one by one, until the tide turned." }
            // The separator is the two characters backslash and n, so the JSON holds an escaped
            // newline rather than a raw line break, which would not be valid inside a JSON string.
            addBook("""{"id": "sp1", "name": "The Lamp Wall", "author": "a1", "category": 1, "score": "8.0", "readNum": "1K", "words": "10K",
                "complete": true, "tags": [], "intro": "Lamps along a sea wall.",
                "chapters": [{"id": 7401, "name": "Chapter 1 The Wall", "content": "${text.joinToString("\\n")}"}]}""")
            // Four chapters with ids 7411 to 7414 and names Chapter 1 to Chapter 4; for it = 1 the
            // entry is id 7411, "Chapter 1", "Lamp 1 is lit.", and entries are joined with ", ".
            addBook("""{"id": "sp2", "name": "Four Lamps", "author": "a1", "category": 1, "score": "8.0", "readNum": "1K", "words": "1K",
                "complete": true, "tags": [], "intro": "Four lamps, one a night.",
                "chapters": [${(1..4).joinToString { """{"id": ${7410 + it}, "name": "Chapter $it", "content": "Lamp $it is lit."}""" }}]}""")
        }

        @JvmStatic
        @AfterClass
        fun removeBooks() {
            // Both books come off the shared stub server, so test classes that run later do not
            // see them.
            removeBook("sp1")
            removeBook("sp2")
        }
    }

    /**
     * A getter, so the application context is looked up again on each use instead of being
     * captured once.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** A new user's first run; when an earlier test in this JVM made the run, the returning user's start. */
    private fun main(): MainActivity = if (!SettingsPreferencesHelper.isAgreedPrivacy()) {
        // The privacy flag decides the path: the first-run path goes through the choice screen,
        // and the choice callback is ignored.
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
    } else {
        // A returning user's splash is built with the launcher intent, and launchNext then takes
        // the MainActivity that the splash started.
        Robolectric.buildActivity(SplashActivity::class.java, StartDriver.launcher()).setup()
        StartDriver.launchNext(MainActivity::class.java)
    }

    /**
     * Takes the next activity intent that the app started, fails unless it is aimed at
     * ReadBookActivity, and builds the reader from that same intent so the reader gets the extras
     * the app set.
     */
    private fun launchReader(): ActivityController<ReadBookActivity> {
        var intent: Intent? = null
        // The lambda stores each polled intent in the outer variable, so the intent that ends the
        // wait is the one used below.
        StartDriver.waitFor("the reader to be started") { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        assertEquals(ReadBookActivity::class.java.name, intent!!.component?.className)
        return Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup()
    }

    /**
     * Chapters are counted from zero: open(reader, 49) on b21 is the fiftieth chapter, whose text
     * starts "On night 50", and it shows on the shelf as 50/53.
     */
    private fun open(reader: ReadBookActivity, chapter: Int): PageView {
        val view = reader.findViewById<PageView>(R.id.readPageView)
        StartDriver.waitFor("chapter $chapter") {
            // The loader can still be null before the first layout; the null-safe call followed by
            // == true counts that case as not ready.
            view.pageLoader?.let { it.chapterIndex == chapter && it.currentChapter?.status == TxtChapter.Status.FINISH } == true
        }
        return view
    }

    /**
     * A down and an up at the same point, 50 ms apart and sharing one down time, make a single
     * tap; on a SeekBar this sets the progress from the x position.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Line texts are joined with no separator, so contains checks run against the whole page as
     * one string.
     */
    private fun pageText(view: PageView) = view.pageLoader.currentPage!!.getTxtLines().joinToString("") { it.text }

    /**
     * Takes the next web activity, searches its view tree depth first for the first WebView, and
     * returns the last path segment of the URL it loaded with any query dropped, so a URL ending
     * in /removeads?book=b20 gives removeads.
     */
    private fun webPage() = StartDriver.launchNext(CDWebViewActivity::class.java).let { web ->
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        shadowOf(find(web.window.decorView)!!).lastLoadedUrl.substringAfterLast('/').substringBefore('?')
    }

    @Test
    fun aLongBookTurnsBackAcrossItsChapterListPagesAndReopensFromTheHistoryUnderItsName() {
        // main is kept because the shelf is opened in it after the reader has gone.
        val main = main()
        // The third argument is the chapter index to open at, so the reader starts at chapter
        // index 50.
        ReadBookActivity.start(main, ReadIntentionData("b21", "Fifty-Three Nights", 50))
        val controller = launchReader()
        val reader = controller.get()
        val view = open(reader, 50)
        // chapter 50 is on the list's first page, which the reader had not loaded
        StartDriver.waitFor("the previous chapter") { view.pageLoader.isPrevChapterReady }
        reader.findViewById<View>(R.id.previousChapterBtn).performClick()
        open(reader, 49)
        assertTrue(pageText(view).contains("On night 50 the candle"))
        StartDriver.screenshot(reader.window.decorView, "reader2-long-book")
        // Only after the reader is destroyed is the record polled, and it is polled rather than
        // read once, because it is written in the background.
        controller.pause().stop().destroy()
        StartDriver.waitFor("the read record") { runBlocking { ReadBookDataManager.getReadRecordFromDB("b21") }?.chapterIndex == 49 }

        // the reading history's link names the book: the page header shows it
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(1).performClick()
        // The second tab's button shows the fragment tagged tab2, whose view holds the shelf, the
        // more button and the history list.
        val shelf = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        shelf.findViewById<View>(R.id.moreBtn).performClick()
        // The more button opens a popup window; its content holds the reading-history button.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.readHistoryBtn).performClick()
        val history = shelf.findViewById<RecyclerView>(R.id.readHistoryRecyclerView)
        // Only rows currently attached to the RecyclerView are searched, so the book has to be
        // among the rows on screen.
        fun row() = (0 until history.childCount).map { history.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.bookNameView)?.text == "Fifty-Three Nights" }
        StartDriver.waitFor("the book in the history") { row() != null }
        row()!!.performClick()
        // Clicking the history row starts the reader again, and launchReader checks that the row
        // started ReadBookActivity.
        val linked = launchReader().get()
        open(linked, 49)
        // The book's name comes from the history link and matches the row's title, not a name
        // typed by the test.
        assertEquals("Fifty-Three Nights", linked.book!!.name)
        StartDriver.screenshot(linked.window.decorView, "reader2-history-link")
    }

    @Test
    fun aTrialBackgroundWhoseTimerWasLostEndsWhenAPushOpensTheReader() {
        val style = ReadBookControl.getInstance()
        // The stub catalogue now offers a 600-second trial background; the entry is removed in the
        // finally block.
        BookstoreApis.CATALOGUE.add("backgroundTrial", JsonParser.parseString("""{"id": 901, "name": "Parchment", "seconds": 600}"""))
        try {
            // a new process: nothing of a trial in memory; the start's getBuyList gives the trial, and the reader keeps it
            ReadBookDataManager.trialCleared = false
            ReadBookActivity.start(main(), ReadIntentionData("b20", "The Keeper of Keys"))
            // The trial style is awaited before the reader is launched, because it comes from the
            // start-up sequence and not from the reader.
            StartDriver.waitFor("the trial background") { style.currentColorStyle.isTrial }
            val controller = launchReader()
            open(controller.get(), 0)
            assertTrue(style.currentColorStyle.isTrial)
            StartDriver.screenshot(controller.get().window.decorView, "reader2-trial-background")
            controller.pause().stop().destroy()
            // the process ends: the trial look is saved with the settings, its timer is not; a push opens the reader
            ReadBookDataManager.resetTrial()
            ReadBookDataManager.trialCleared = false
            // The reader is built straight from createIntent, with no activity starting it, as it
            // would be when a push notification opens it.
            val pushed = Robolectric.buildActivity(ReadBookActivity::class.java, ReadBookActivity.createIntent(app, ReadIntentionData("b20", "The Keeper of Keys"))).setup().get()
            open(pushed, 0)
            // Opening the reader is enough to end a trial that has no timer.
            assertEquals(false, style.currentColorStyle.isTrial)
            StartDriver.screenshot(pushed.window.decorView, "reader2-trial-ended")
        } finally {
            // These undo the catalogue entry and any trial still held, so later tests start with
            // the normal background; the style is reset only while it is still a trial.
            BookstoreApis.CATALOGUE.remove("backgroundTrial")
            ReadBookDataManager.resetTrial()
            if (style.currentColorStyle.isTrial) style.resetColorStyle()
        }
    }

    @Test
    fun theMenuSeeksAddsToTheShelfAndTheShelfReopensWhereTheReaderLeft() {
        val main = main()
        // The detail screen loads its book in the background, so its title is awaited before the
        // read button is clicked.
        BookDetailActivity.start(main, "b20")
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        StartDriver.waitFor("the book's detail") { detail.findViewById<TextView>(R.id.bookNameView).text.isNotEmpty() }
        detail.findViewById<View>(R.id.readBtn).performClick()
        val controller = launchReader()
        val reader = controller.get()
        var view = open(reader, 0)
        (reader as PageView.TouchListener).onCenterTap()
        // "add to shelf" on chapter 1 puts the book on the shelf and goes
        val add = reader.findViewById<View>(R.id.addToBookshelfBtn)
        // The add-to-shelf button is shown while the book is off the shelf and hidden right after
        // the click, before the shelf check has finished.
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        assertEquals(View.GONE, add.visibility)
        StartDriver.waitFor("the book on the shelf") { AppBizDataManager.isInBookshelf("b20") }
        // As with the previous-chapter button, the click waits until the next chapter is ready, so
        // the move to index 1 can be awaited.
        StartDriver.waitFor("the next chapter") { view.pageLoader.isNextChapterReady }
        reader.findViewById<View>(R.id.nextChapterBtn).performClick()
        view = open(reader, 1)
        // the book's remove-ad entry opens its page
        reader.findViewById<View>(R.id.menuRemoveAdGroupView).performClick()
        // The remove-ads entry in the menu opens the same web page as the one at the chapter's
        // end.
        assertEquals("removeads", webPage())

        // a tap at 3/4 of the progress bar on this 2-page chapter opens its last page; the tip names the chapter
        val bar = reader.findViewById<SeekBar>(R.id.progressSeekBarView)
        // Running the main looper's pending work lets the bar take the chapter's page count before
        // its max is read; max 1 means pages 0 and 1.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, bar.max)
        // x is the left padding plus 0.75 of the track width; with max 1 that gives a progress of
        // 0.75, which rounds to 1, the last page.
        tap(bar, bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.75f, bar.height / 2f)
        StartDriver.waitFor("the last page") { view.pageLoader.currentChapterPageIndex == 1 }
        assertTrue(pageText(view).isNotEmpty())
        // The tip reads 2/2 because page index 1 is shown one-based out of two pages.
        assertEquals("Chapter 2 The Ledger", reader.findViewById<TextView>(R.id.progressChapterNameView).text)
        assertEquals("2/2", reader.findViewById<TextView>(R.id.progressTipView).text)
        StartDriver.screenshot(reader.window.decorView, "reader2-progress")
        // back to the page before the jump, then forward again
        reader.findViewById<View>(R.id.backToPreviousPageBtn).performClick()
        // The page index alone is not enough, so the chapter's FINISH status is awaited as well,
        // making sure the loader has finished laying out the page it went back to.
        StartDriver.waitFor("the page before the jump") { view.pageLoader.currentChapterPageIndex == 0 && view.pageLoader.currentChapter?.status == TxtChapter.Status.FINISH }
        // The loader is moved straight to page 1, so the position saved when the reader closes is
        // the last page.
        view.pageLoader.skipToPage(1)
        controller.pause().stop().destroy()

        // the shelf keeps the chapter read and opens the book there, at the page read
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(1).performClick()
        val shelf = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        val books = shelf.findViewById<RecyclerView>(R.id.bookRecyclerView)
        fun row() = (0 until books.childCount).map { books.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.bookNameView)?.text == "The Keeper of Keys" }
        // Chapter index 1 of the four chapters is shown one-based as 2/4; the label changes only
        // after the reader's report arrives, so it is polled.
        StartDriver.waitFor("the shelf's 2/4, once the reader's report landed") { row()?.findViewById<TextView>(R.id.chapterProgressView)?.text?.toString() == "2/4" }
        StartDriver.screenshot(main.window.decorView, "reader2-shelf")
        row()!!.performClick()
        val again = launchReader().get()
        view = open(again, 1)
        // Reopened from the shelf, the reader restores the page index as well as the chapter.
        assertEquals(1, view.pageLoader.currentChapterPageIndex)
    }

    @Test
    fun theDetailAddsTheBookAtTheChapterReadAndTheShelfShownAgainHoldsTheChapterReportedSince() {
        val main = main()
        // chapter 49 of b21 read off the shelf, then the detail's "add to shelf": the shelf says 49/53
        ReadBookActivity.start(main, ReadIntentionData("b21", "Fifty-Three Nights", 48))
        var controller = launchReader()
        // The reader is opened at index 48 and closed without being added to the shelf.
        open(controller.get(), 48)
        controller.pause().stop().destroy()
        // The wait is on the server's first reading-history item, so the detail opened next sees
        // the chapter that was reported.
        StartDriver.waitFor("the reading record reported") {
            runBlocking { (UserRepository.getInstance().getReadHistory(1) as? RequestResult.Success)?.value?.itemList?.firstOrNull() }
                ?.let { it.bookId == "b21" && it.bookChapterId == "21049" } == true
        }
        BookDetailActivity.start(main, "b21")
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        StartDriver.waitFor("the book's detail") { detail.findViewById<TextView>(R.id.bookNameView).text.isNotEmpty() }
        // Added from the detail, the book takes the chapter read, index 48, which the shelf shows
        // as 49/53.
        detail.findViewById<View>(R.id.addToBookshelfBtn).performClick()
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(1).performClick()
        val books = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById<RecyclerView>(R.id.bookRecyclerView)
        fun row() = (0 until books.childCount).map { books.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.bookNameView)?.text == "Fifty-Three Nights" }
        // Returns null while the row is not attached, and the wait then keeps polling.
        fun progress() = row()?.findViewById<TextView>(R.id.chapterProgressView)?.text?.toString()
        StartDriver.waitFor("the shelf's 49/53") { progress() == "49/53" }

        // opened from its row, read on into chapter 50 and left: the shelf says 50/53 and opens there
        row()!!.performClick()
        controller = launchReader()
        // The shelf row opens the reader at the recorded index 48.
        val view = open(controller.get(), 48)
        StartDriver.waitFor("the next chapter") { view.pageLoader.isNextChapterReady }
        controller.get().findViewById<View>(R.id.nextChapterBtn).performClick()
        open(controller.get(), 49)
        controller.pause().stop().destroy()
        // Reading on to index 49 and leaving moves the shelf label to 50/53 with no further add.
        StartDriver.waitFor("the shelf's 50/53") { progress() == "50/53" }
        StartDriver.screenshot(main.window.decorView, "reader2-shelf-after-reading")
        row()!!.performClick()
        // The row then opens the reader at index 49, the chapter last read.
        open(launchReader().get(), 49)
    }

    @Test
    fun theDetailReadFromAndShownAgainAddsTheBookAtTheChapterRead() {
        val main = main()
        BookDetailActivity.start(main, "sp2")
        // The detail's intent is taken by hand and the controller is kept, so the same detail can
        // be paused and brought back later.
        var intent: Intent? = null
        StartDriver.waitFor("the detail to be started") { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup()
        StartDriver.waitFor("the book's detail") { detail.get().findViewById<TextView>(R.id.bookNameView).text.isNotEmpty() }
        detail.get().findViewById<View>(R.id.readBtn).performClick()
        val reader = launchReader()
        // The detail is paused and stopped as it would be when the reader covers it.
        detail.pause().stop()
        var view = open(reader.get(), 0)
        // Two steps forward from index 0 leave the reader at index 2, the third chapter.
        for (chapter in 1..2) {
            StartDriver.waitFor("the next chapter") { view.pageLoader.isNextChapterReady }
            reader.get().findViewById<View>(R.id.nextChapterBtn).performClick()
            view = open(reader.get(), chapter)
        }
        // back from chapter 3 to the same detail: "add to shelf" puts the book on the shelf at chapter 3
        reader.pause()
        // Pausing the reader, resuming the detail and only then stopping the reader follows
        // Android's order for going back to the screen below.
        detail.restart().resume()
        reader.stop().destroy()
        // The detail's add now uses the chapter read in the meantime, which the shelf shows as
        // 3/4.
        detail.get().findViewById<View>(R.id.addToBookshelfBtn).performClick()
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(1).performClick()
        val books = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById<RecyclerView>(R.id.bookRecyclerView)
        fun row() = (0 until books.childCount).map { books.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.bookNameView)?.text == "Four Lamps" }
        StartDriver.waitFor("the shelf's 3/4") { row()?.findViewById<TextView>(R.id.chapterProgressView)?.text?.toString() == "3/4" }
        row()!!.performClick()
        open(launchReader().get(), 2)
    }

    @Test
    fun theSettingsOpenTheBackgroundShopAndSetADownloadedTypeface() {
        ReadBookActivity.start(main(), ReadIntentionData("b20", "The Keeper of Keys"))
        val reader = launchReader().get()
        val view = open(reader, 0)
        // the chapter's end offers the book's remove-ad entry, which opens its page
        view.pageLoader.skipToPage(view.pageLoader.currentChapter!!.pageCount - 1)
        // The screenshot records the last page, whose remove-ad line carries an ad view with the
        // hint.
        StartDriver.screenshot(reader.window.decorView, "reader2-chapter-end")
        // Every link in this chain is unwrapped with !!, so the test fails if the last page has no
        // remove-ad line or ad view.
        view.pageLoader.currentPage!!.removeAdLine!!.adView!!.findViewById<View>(R.id.chapterEndRemoveAdHintView).performClick()
        assertEquals("removeads", webPage())
        (reader as PageView.TouchListener).onCenterTap()
        reader.findViewById<View>(R.id.readSettingsBtn).performClick()
        // The background shop's more button opens the web page named backgrounds.
        reader.findViewById<View>(R.id.backgroundMoreBtn).performClick()
        assertEquals("backgrounds", webPage())
        // a style reset (a trial's end) lays the page out again
        val laidOut = view.pageLoader.currentChapter
        // The chapter object laid out before the reset is kept, so the wait below can tell a new
        // layout from the old one.
        ReadBookDataManager.resetColorStyleAndRefresh()
        // Comparing by identity with !== tells a freshly laid out chapter object apart from the
        // old one, even when the pages match.
        StartDriver.waitFor("the page laid out again") { view.pageLoader.currentChapter.let { it !== laidOut && it?.status == TxtChapter.Status.FINISH } }

        reader.findViewById<View>(R.id.typefaceView).performClick()
        // The typeface list is shown in a dialog, so it is looked up in the latest dialog and not
        // in the reader.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Three typefaces are expected, and the holder at position 1 has to be bound before its
        // views are read.
        StartDriver.waitFor("the typefaces") { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(1) != null }
        val mono = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("DejaVu Sans Mono", mono.findViewById<TextView>(R.id.typefaceNameView).text)
        StartDriver.screenshot(list.rootView, "reader2-typefaces")
        // The download is complete only when the font is stored and the row's progress view has
        // gone.
        mono.findViewById<View>(R.id.downloadView).performClick()
        StartDriver.waitFor("the typeface downloaded") {
            AppBizUtils.isFontDownloaded("DejaVu Sans Mono") && list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.progressView)?.visibility == View.GONE
        }
        // Clicking the row after the download selects the font and sets the reader's font path to
        // the stored file.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(AppBizUtils.getFontPath("DejaVu Sans Mono"), ReadBookControl.getInstance().fontPath)
        // open waits until chapter 0 has finished layout before the paint is measured.
        open(reader, 0)
        // monospaced: an i as wide as an m
        assertEquals(view.pageLoader.contentPaint.measureText("m"), view.pageLoader.contentPaint.measureText("i"), 0.01f)
        StartDriver.screenshot(reader.window.decorView, "reader2-typeface-page")
        // the reader's default typeface again, for the tests after this one
        ReadBookControl.getInstance().setFontPath("")
    }

    @Test
    fun theSpacingPanelLaysTheChapterOutWithMorePagesAndKeepsItsValues() {
        val control = ReadBookControl.getInstance()
        // Line spacing, paragraph spacing and top margin are saved before any change and put back
        // in the finally block.
        val saved = Triple(control.lineSpacing, control.paragraphSpacing, control.bodyMarginTop)
        try {
            ReadBookActivity.start(main(), ReadIntentionData("sp1", "The Lamp Wall"))
            val controller = launchReader()
            val reader = controller.get()
            val view = open(reader, 0)
            // True only once the chapter has finished layout with more pages than count, so a
            // layout still running never passes.
            fun pagesAfter(count: Int) = view.pageLoader.currentChapter.let { it?.status == TxtChapter.Status.FINISH && it.pageCount > count }
            // This page count is the baseline for the first spacing change.
            val pages = view.pageLoader.currentChapter!!.pageCount
            (reader as PageView.TouchListener).onCenterTap()
            reader.findViewById<View>(R.id.readSettingsBtn).performClick()
            reader.findViewById<View>(R.id.adjustMarginBtn).performClick()
            val panel = reader.findViewById<View>(R.id.readAdjustMarginPopView)
            // The adjust-margin button opens the panel inside the reader, and it has to be visible
            // before its controls are clicked.
            assertEquals(View.VISIBLE, panel.visibility)
            // a larger line spacing, then a larger top margin (a tap at 9/10 of its bar): more pages each time
            reader.findViewById<View>(R.id.tripleSpacingBtn).performClick()
            // The triple-spacing button has to add pages compared with the baseline.
            StartDriver.waitFor("more pages") { pagesAfter(pages) }
            // the line spacing's "+" steps the value, its label and the layout as a drag one step on would
            val tripled = view.pageLoader.currentChapter
            reader.findViewById<View>(R.id.increaseLineSpacingBtn).performClick()
            // A single step of the + button gives 1.9 both in the label and in the stored value.
            assertEquals("1.9", reader.findViewById<TextView>(R.id.lineSpacingValueView).text)
            assertEquals(1.9f, control.lineSpacing, 0.001f)
            // The new chapter object from the + step is awaited before the count is taken.
            StartDriver.waitFor("the chapter laid out again") { view.pageLoader.currentChapter.let { it !== tripled && it?.status == TxtChapter.Status.FINISH } }
            val spaced = view.pageLoader.currentChapter!!.pageCount
            val bar = reader.findViewById<SeekBar>(R.id.bodyMarginTopSeekBar)
            // A tap at nine tenths of the track raises the top margin enough that the chapter has
            // to gain pages again.
            tap(bar, bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.9f, bar.height / 2f)
            StartDriver.waitFor("more pages again") { pagesAfter(spaced) }
            val margined = view.pageLoader.currentChapter!!.pageCount
            StartDriver.screenshot(reader.window.decorView, "reader2-spacing-panel")
            // A centre tap closes the panel as well as the menu.
            reader.onCenterTap()
            assertEquals(View.GONE, panel.visibility)
            controller.pause().stop().destroy()

            // opened again, the chapter keeps the spacing and margin
            ReadBookActivity.start(main(), ReadIntentionData("sp1", "The Lamp Wall"))
            val again = launchReader().get()
            // A reader opened anew gets the same page count as the last layout, so the spacing and
            // margin were saved and not just applied.
            assertEquals(margined, open(again, 0).pageLoader.currentChapter!!.pageCount)
            assertEquals("1.9", again.findViewById<TextView>(R.id.lineSpacingValueView).text)
            StartDriver.screenshot(again.window.decorView, "reader2-spacing-again")
        } finally {
            // The saved values are set back even when an assertion fails, so later tests lay pages
            // out with the usual spacing.
            control.setLineSpacing(saved.first)
            control.setParagraphSpacing(saved.second)
            control.setBodyMarginTop(saved.third)
        }
    }
}
