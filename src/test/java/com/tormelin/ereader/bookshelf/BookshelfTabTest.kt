package com.tormelin.ereader.bookshelf

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.BookshelfRecommendActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.util.AppCustomServiceListener
import com.tormelin.stubserver.BookstoreApis
import kotlinx.coroutines.runBlocking
import com.google.gson.JsonParser
import com.tormelin.ereader.ui.adapter.BookshelfAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bookshelf tab as a new user finds it from the start: books added, edit mode, recommendations, history. */
@RunWith(RobolectricTestRunner::class)
class BookshelfTabTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the property starts the server once, before the first test of the class.
            StartDriver.server
        }
    }

    /** A new user's first run; when an earlier test in this JVM made the run, the returning user's start. */
    private fun main(): MainActivity = if (!SettingsPreferencesHelper.isAgreedPrivacy()) {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
    } else {
        Robolectric.buildActivity(SplashActivity::class.java, StartDriver.launcher()).setup()
        StartDriver.launchNext(MainActivity::class.java)
    }

    private fun shelfTab(main: MainActivity): View {
        // Tab 1 of the bottom bar is the shelf, whose fragment carries the tag "tab2".
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(1).performClick()
        return main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
    }

    /**
     * Only the rows laid out on screen, not every adapter item.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * mapNotNull drops rows without a book name, such as ad cells.
     */
    private fun names(list: RecyclerView) = rows(list).mapNotNull { it.findViewById<TextView>(R.id.bookNameView)?.text?.toString() }

    private fun popup(shelf: View, id: Int) {
        shelf.findViewById<View>(R.id.moreBtn).performClick()
        // The item is taken from the newest popup, the one moreBtn just opened.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    /**
     * Reads the server's shelf rather than the local list. The cast fails the test if the request
     * errored.
     */
    private fun serverShelf() = runBlocking { (BookshelfRepository.getInstance().getBookshelfPage() as RequestResult.Success).value!!.shelfBookList.map { it.bookId } }

    @Test
    fun listsBooksAddedFromTheBookstoreDeletesInEditModeAndOpensTheRecommendations() {
        val shelf = shelfTab(main())
        val books = shelf.findViewById<RecyclerView>(R.id.bookRecyclerView)
        // the bookstore's "add to shelf" on two books
        val first = AppBizDataManager.addToBookshelf("b2", "")
        // Waiting for the first add fixes the order: b5, added second, must stand first.
        StartDriver.waitFor("the first book") { first.isCompleted }
        AppBizDataManager.addToBookshelf("b5", "")
        // Newest first: "Salt and Shadow" (b5) and then "Letters to the Lighthouse" (b2).
        StartDriver.waitFor("the added books") { names(books).take(2) == listOf("Salt and Shadow", "Letters to the Lighthouse") }

        popup(shelf, R.id.bookshelfEditBtn)
        // The delete button of the "Salt and Shadow" row, shown because edit mode is on.
        rows(books).first { it.findViewById<TextView>(R.id.bookNameView)?.text == "Salt and Shadow" }.findViewById<View>(R.id.deleteBtn).performClick()
        // Waits for both the local shelf state and the list on screen, since either may update
        // first.
        StartDriver.waitFor("the book to leave the shelf") { !AppBizDataManager.isInBookshelf("b5") && names(books).first() == "Letters to the Lighthouse" }
        // The server's shelf must agree with the screen once the delete is done.
        assertEquals("b2", serverShelf().first())
        assertTrue("b5" !in serverShelf())

        shelf.findViewById<View>(R.id.topRecommendView).performClick()
        val recommend = StartDriver.launchNext(BookshelfRecommendActivity::class.java)
        val shown = recommend.findViewById<TextView>(R.id.bookNameView)
        StartDriver.waitFor("the recommended book") { shown.text.isNotEmpty() }
        recommend.findViewById<View>(R.id.floatBtn).performClick()
        // The recommended book, added from its page, must stand first on the shelf.
        StartDriver.waitFor("the recommended book on the shelf") { names(books).take(2) == listOf(shown.text.toString(), "Letters to the Lighthouse") }
    }

    @Test
    fun aUserWhoseDefaultPageIsTheShelfStartsThereAndItsMenuMarksUnreadCustomerServiceMessages() {
        // Runs the start once with defaultPage at its usual value, so the start checked below is a
        // second start.
        StartDriver.start()
        BookstoreApis.CATALOGUE.addProperty("defaultPage", 2)
        val main = try {
            StartDriver.start()
        } finally {
            // Resets in finally so later tests in this JVM do not start on the shelf, even when
            // the start throws.
            BookstoreApis.CATALOGUE.addProperty("defaultPage", 0)
        }
        assertTrue(main.isBookshelfTabSelected())
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab2")!!.isVisible)
        // Starting on the shelf never creates the bookstore's fragment.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("tab1"))
        StartDriver.screenshot(main.window.decorView, "default-shelf")
        // the customer service's unread count marks the menu's entry
        val more = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById<View>(R.id.moreBtn)
        // Opens the menu afresh and returns the tip's visibility. The idle lets the work the click
        // posted run before the next call.
        fun dot(): Int {
            more.performClick()
            return shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView
                .findViewById<View>(R.id.customServiceTipView).visibility.also { shadowOf(Looper.getMainLooper()).idle() }
        }
        // An unread count of 2 must show the dot and 0 must hide it.
        AppCustomServiceListener.onUnreadMessage(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, dot())
        AppCustomServiceListener.onUnreadMessage(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, dot())
    }

    @Test
    fun aBookReadStandsInTheReadingHistoryAndOpensFromThere() {
        val shelf = shelfTab(main())
        val added = AppBizDataManager.addToBookshelf("b2", "")
        StartDriver.waitFor("the added book") { added.isCompleted }
        // where the reader saves the position when it leaves a book (its screen does not inflate under Robolectric yet)
        ReadBookDataManager.updateReadRecord("b2", "Letters to the Lighthouse", 1, 3, "2002", "Chapter 2")

        popup(shelf, R.id.readHistoryBtn)
        val history = shelf.findViewById<RecyclerView>(R.id.readHistoryRecyclerView)
        StartDriver.waitFor("the reading history") { names(history).firstOrNull() == "Letters to the Lighthouse" }
        // The reading history takes the shelf's place on screen.
        assertEquals(View.GONE, shelf.findViewById<View>(R.id.shelfScrollView).visibility)
        // The book is already on the shelf, so its history row has no add button.
        assertEquals(View.GONE, rows(history)[0].findViewById<View>(R.id.addToBookshelfBtn).visibility)
        rows(history)[0].performClick()
        // The started intent is only read here; the reader activity is not built.
        val read = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(ReadBookActivity::class.java.name, read.component?.className)
        // The chapter index is the 1 passed to updateReadRecord.
        assertEquals(listOf("b2", 1), (read.getSerializableExtra("readIntention") as ReadIntentionData).let { listOf(it.bookId, it.chapterIndex) })
        rows(history)[0].findViewById<View>(R.id.deleteBtn).performClick()
        StartDriver.waitFor("the history row to go") { "Letters to the Lighthouse" !in names(history) }
    }

    @Test
    fun adCellsStandAmongTheBooksAndTheirCloseDropsOne() {
        // one ad after the first book, then every two books, two at most; no remove-ad page
        BookstoreApis.CATALOGUE.add("shelfAds", JsonParser.parseString("""{"PositionIndex": 1, "EveryNum": 2, "MaxNum": 2, "IsShowDelAd": false}"""))
        try {
            val main = main()
            for (id in listOf("b1", "b2", "b5")) AppBizDataManager.addToBookshelf(id, "").let { StartDriver.waitFor(id) { it.isCompleted } }
            val shelf = shelfTab(main)
            val books = shelf.findViewById<RecyclerView>(R.id.bookRecyclerView)
            fun types() = (books.adapter as BookshelfAdapter).data.map { it.itemType }
            // Item type 3 is an ad cell and 1 is a book. The wait is for both ads.
            StartDriver.waitFor("the ad cells") { types().count { it == 3 } == 2 }
            // PositionIndex 1 and EveryNum 2 give book, ad, book, book, ad, and MaxNum 2 stops
            // there.
            assertEquals(listOf(1, 3, 1, 1, 3), types().take(5))
            StartDriver.screenshot(main.window.decorView, "shelf-ads")
            popup(shelf, R.id.bookshelfEditBtn)
            // The close button shows only in edit mode, which the popup just turned on.
            StartDriver.waitFor("the ad's close button") { rows(books)[1].findViewById<View>(R.id.closeAdBtn)?.visibility == View.VISIBLE }
            rows(books)[1].findViewById<View>(R.id.closeAdBtn).performClick()
            // The first ad is gone, the second remains after the three books.
            assertEquals(listOf(1, 1, 1, 3), types().take(4))
        } finally {
            // Removes the ad settings even on failure, so other tests see a shelf without ads.
            BookstoreApis.CATALOGUE.remove("shelfAds")
        }
    }
}
