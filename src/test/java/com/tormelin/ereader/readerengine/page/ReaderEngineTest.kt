/*
 * Builds a three-chapter book whose chapter files all hold the same 60-paragraph text, then lays
 * the text out and turns pages through a real PageView and its page loader. setUp fixes the app
 * context and the page mode, writes the chapter files, and sizes the view before creating the
 * loader, whose callback records only book start and book end events. waitLoaded drives the main
 * looper until the current chapter and, when there is one, the next chapter have finished loading.
 * The tests cover pagination at two text sizes, reading a UTF-16 file, stopping at the book's
 * first and last chapters, and page turns by call, by scroll offset and by drag.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.readerengine.animation.PageAnimation
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.start.StartDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The reader engine: a book of three chapters read from chapter files, laid out and turned. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
class ReaderEngineTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    /**
     * Sixty paragraphs, each long enough to wrap, so every chapter spans several pages even at the
     * smaller text size.
     */
    private val text = (1..60).joinToString("\n") { "Paragraph $it of the chapter, long enough to wrap over more than one line of the page." }
    /**
     * Receives "start" and "end" from the loader callback, in the order they fire, for the chapter
     * edge test.
     */
    private val events = ArrayList<String>()
    private lateinit var book: ReadPageBookInfo
    private lateinit var view: PageView
    private lateinit var loader: APageLoader

    @Before
    fun setUp() {
        // The app context is set before any engine class is created in this test.
        CDApplication.appContext = ApplicationProvider.getApplicationContext()
        ReadBookControl.getInstance().setPageMode(1) // the default turn; other tests leave theirs in the shared control
        book = ReadPageBookInfo().apply { id = "b1"; name = "Book"; chapterCount = 3 }
        // The chapters use indices 0 to 2 and ids c0 to c2; the ids also name the chapter files
        // written below.
        book.addChapters(ArrayList((0..2).map { ReadPageChapterInfo("b1", it, Chapter(id = "c$it", name = "Chapter $it", license = "0")) }))
        (0..2).forEach {
            // The parent directories are made first, because writeText does not create them.
            File(BookChapterManager.getChapterFilePath("b1", "c$it")).apply { parentFile!!.mkdirs(); writeText(text) }
        }
        // The activity only gives the view and the loader a context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = PageView(activity, null)
        // 720x1280 matches the mdpi qualifiers, where one dp is one pixel, and the bitmaps the
        // tests draw into.
        view.layout(0, 0, 720, 1280)
        // No-op touch listener, so taps during the drag test need no screen behind them.
        view.setTouchListener(object : PageView.TouchListener {
            override fun onCenterTap() {}
            override fun onBackgroundTap() {}
            override fun onSelectionStart() {}
            override fun onSelectionEnd() {}
        })
        loader = view.createPageLoader(activity, book, object : APageLoader.Callback {
            override fun onPageChanged(chapterIndex: Int, pageIndex: Int) {}
            override fun onChaptersLoaded(infoList: ArrayList<ReadPageChapterInfo>) {}
            // Chapters are looked up in the book built above; the !! fails the test if an index
            // has no chapter.
            override fun getChapterInfo(pos: Int) = book.getChapterByChapterIndex(pos)!!
            override fun onPageCountChanged(pageCount: Int) {}
            override fun requestRefresh() {}
            override fun onBookStart() { events.add("start") }
            // Three, the same as the book's chapterCount, so the loader's edges match the files
            // written.
            override fun getChapterCount() = 3
            override fun onBookEnd() { events.add("end") }
            override fun onChapterChanged(chapterIndex: Int) {}
            override fun onChapterData(index: Int, chapter: Chapter) {}
            override fun setChapterPreviewContentByChapterIndex(chapterIndex: Int, chapter: Chapter) {}
            override fun onLoadStart() {}
            override fun onLoadEnd() {}
        })
    }

    /**
     * Tries up to 200 rounds, each idling the main looper and sleeping 20 ms, about four seconds
     * in all, and returns silently if loading never finishes, so the next assertion fails instead.
     */
    private fun waitLoaded() {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val c = loader.currentChapter
            // The next chapter only needs to be finished when one exists; at index 2, 2 + 1 >= 3
            // ends the wait on the current chapter alone.
            if (c != null && c.status == TxtChapter.Status.FINISH && (loader.chapterIndex + 1 >= 3 ||
                        loader.nextContainer.chapter?.status == TxtChapter.Status.FINISH)) return
            Thread.sleep(20)
        }
    }

    @Test
    fun chapterIsPaginatedIntoMorePagesAtALargerTextSize() {
        val control = ReadBookControl.getInstance()
        val info = book.getChapterByChapterIndex(0)!!
        control.setTextSize(16)
        // The loader has to take up the new size before a new ChapterProvider lays out the text
        // with it.
        loader.refreshTextSize()
        val small = ChapterProvider(loader).layoutChapter(info, text)
        control.setTextSize(26)
        loader.refreshTextSize()
        val large = ChapterProvider(loader).layoutChapter(info, text)
        assertEquals(TxtChapter.Status.FINISH, small.status)
        // The page count at size 16 must be at least 2 and strictly less than at size 26.
        assertTrue("${small.pageCount} < ${large.pageCount}", small.pageCount in 2 until large.pageCount)
        for (chapter in listOf(small, large)) {
            // every paragraph's text stands on the pages, in order, none lost
            val all = chapter.pages.joinToString("") { it.joinedText() }
            // The pages joined together must give the title followed by every paragraph, once
            // newlines and the full-width spaces the layout adds are removed.
            assertEquals("Chapter 0" + text.replace("\n", ""), all.replace("\n", "").replace("　", ""))
            // Lines ending in a newline close the title and each paragraph: 1 + 60 = 61 across all
            // pages.
            assertEquals(1 + text.lines().size, chapter.pages.sumOf { p -> p.getLineStrings().count { it.endsWith("\n") } })
            // On every page the count of line strings matches the count of laid-out text lines.
            chapter.pages.forEach { p -> assertEquals(p.lineStringCount, p.getTxtLines().size) }
        }
    }

    @Test
    fun aChapterFileInUtf16IsReadAsItsText() {
        // The chapter file is rewritten as the UTF-16 little-endian byte order mark followed by
        // the text in that encoding.
        File(BookChapterManager.getChapterFilePath("b1", "c1")).writeBytes(byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + text.toByteArray(Charsets.UTF_16LE))
        // A leading U+FEFF is removed before comparing, so the check holds whether or not the mark
        // is kept in the text.
        assertEquals(text, loader.readChapterContent(book.getChapterByChapterIndex(1)!!).removePrefix("\uFEFF"))
    }

    @Test
    fun nextAndPreviousChapterStopAtTheEdgesOfTheBook() {
        loader.startLoad()
        waitLoaded()
        // At chapter 0 there is no previous chapter, so the move fails and only onBookStart fires.
        assertFalse(loader.moveToPrevChapter())
        assertEquals(listOf("start"), events)
        assertTrue(loader.moveToNextChapter())
        waitLoaded()
        assertTrue(loader.moveToNextChapter())
        waitLoaded()
        assertEquals(2, loader.chapterIndex)
        // At index 2, the last chapter, the move fails and onBookEnd is recorded.
        assertFalse(loader.moveToNextChapter())
        assertEquals(listOf("start", "end"), events)
    }

    @Test
    fun everyPageTurnModeTurnsToTheNextPage() {
        loader.startLoad()
        waitLoaded()
        val canvas = Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))
        for (mode in PageAnimation.Mode.values()) {
            loader.setPageMode(mode)
            waitLoaded()
            // Combines chapter and page into one number: chapter 0 page 4 gives 4 and chapter 1
            // page 0 gives 1000, so a turn across a chapter boundary still counts as forward while
            // a chapter has fewer than 1000 pages.
            val before = loader.currentChapterPageIndex + loader.chapterIndex * 1000
            view.showNextPage()
            // Thirty rounds of 50 ms of looper time, with computeScroll and draw each round, let
            // the turn animation run through to its end.
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                view.computeScroll()
                view.draw(canvas)
            }
            val after = loader.currentChapterPageIndex + loader.chapterIndex * 1000
            assertTrue("$mode: $before -> $after", after > before)
        }
    }

    @Test
    fun scrollingForwardMovesTheTextUpByTheOffset() {
        loader.startLoad()
        waitLoaded()
        loader.setPageMode(PageAnimation.Mode.SCROLL)
        waitLoaded()
        val canvas = Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))
        // the top of the fourth line's first char, laid out by the scroll renderer
        fun lineTop() = loader.currentChapter!!.getPage(loader.currentChapterPageIndex)!!.getTxtLines()[3].chars[0].topLeftPosition.y
        loader.scrollPage(canvas, 0f)
        val before = lineTop()
        loader.scrollPage(canvas, 90f)
        val after = lineTop()
        // A forward offset of 90 must move the line up by 90 px, give or take 1; a top of 200
        // before must become 109 to 111.
        assertTrue("$before -> $after", after in before - 91..before - 89)
    }

    @Test
    fun aDragTurnsThePageInSlideAndScrollModes() {
        loader.startLoad()
        waitLoaded()
        val canvas = Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))
        for (mode in listOf(PageAnimation.Mode.SLIDE, PageAnimation.Mode.SCROLL)) {
            loader.setPageMode(mode)
            waitLoaded()
            val before = loader.currentChapterPageIndex + loader.chapterIndex * 1000
            // Each touch event gets a time 16 ms after the one before, and the view is drawn after
            // each event as during a real drag.
            var t = android.os.SystemClock.uptimeMillis()
            fun touch(action: Int, x: Float, y: Float) {
                val e = android.view.MotionEvent.obtain(t, t, action, x, y, 0)
                e.setLocation(x, y)
                view.dispatchTouchEvent(e)
                t += 16
                view.draw(canvas)
            }
            if (mode == PageAnimation.Mode.SLIDE) {
                // In slide mode the drag runs right to left across the middle of the page, from x
                // 600 to 200 in steps of 40.
                touch(android.view.MotionEvent.ACTION_DOWN, 600f, 640f)
                for (x in 560 downTo 200 step 40) touch(android.view.MotionEvent.ACTION_MOVE, x.toFloat(), 640f)
                touch(android.view.MotionEvent.ACTION_UP, 200f, 640f)
            } else {
                // In scroll mode the drag runs upward at the center column, from y 1100 to 200 in
                // steps of 60.
                touch(android.view.MotionEvent.ACTION_DOWN, 360f, 1100f)
                for (y in 1040 downTo 200 step 60) touch(android.view.MotionEvent.ACTION_MOVE, 360f, y.toFloat())
                touch(android.view.MotionEvent.ACTION_UP, 360f, 200f)
            }
            // Lets the page settle after the finger is lifted before the page index is read.
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                view.computeScroll()
                view.draw(canvas)
            }
            val after = loader.currentChapterPageIndex + loader.chapterIndex * 1000
            assertTrue("$mode: $before -> $after", after > before)
        }
    }
}
