package com.tormelin.ereader.reader

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ChapterListActivity
import com.tormelin.ereader.ui.activity.EndBookRecommendActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    private fun open(reader: ReadBookActivity, chapter: Int): PageView {
        val view = reader.findViewById<PageView>(R.id.readPageView)
        StartDriver.waitFor("chapter $chapter") {
            view.pageLoader?.let { it.chapterIndex == chapter && it.currentChapter?.status == TxtChapter.Status.FINISH } == true
        }
        return view
    }

    private val canvas = Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888))

    private fun turn(view: PageView, next: Boolean, chapter: Int) {
        while (view.pageLoader.chapterIndex != chapter) {
            if (next) view.showNextPage() else view.showPrevPage()
            // the screen draws each frame, which moves the turn on
            StartDriver.waitFor("the page turn") { view.computeScroll(); view.draw(canvas); !view.isAnimating }
        }
    }

    /** Launches the reader the app started, as a controller so that it can be left. */
    private fun launchReader(): ActivityController<ReadBookActivity> {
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
        var controller = launchReader()
        var reader = controller.get()
        var view = open(reader, 0)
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
        open(reader, 1)

        controller.pause().stop().destroy()
        StartDriver.waitFor("the read record") { runBlocking { ReadBookDataManager.getReadRecordFromDB("b3") }?.chapterIndex == 1 }
        ReadBookActivity.start(main, ReadIntentionData("b3", "The Clockmaker's Alibi"))
        controller = launchReader()
        reader = controller.get()
        view = open(reader, 1)

        StartDriver.waitFor("the previous chapter") { view.pageLoader.isPrevChapterReady }
        reader.findViewById<View>(R.id.previousChapterBtn).performClick()
        open(reader, 0)
        reader.findViewById<View>(R.id.catalogBtn).performClick()
        val list = StartDriver.launchNext(ChapterListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        StartDriver.waitFor("the chapter list") { rows.adapter!!.itemCount == 2 && rows.findViewHolderForAdapterPosition(1) != null }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        reader = launchReader().get()
        open(reader, 1)
        assertTrue(list.isFinishing)

        reader.findViewById<View>(R.id.nextChapterBtn).performClick()
        StartDriver.launchNext(EndBookRecommendActivity::class.java)
    }
}
