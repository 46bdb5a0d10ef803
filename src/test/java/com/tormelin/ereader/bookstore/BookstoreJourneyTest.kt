/*
 * Runs the app from its start path as a new user, opens the bookstore tab and drives each screen
 * by clicking visible text, waiting through StartDriver.waitFor for content to arrive from the
 * test server. The helpers find a visible TextView by exact text and climb to its nearest
 * clickable ancestor, so tests name what a user reads rather than view ids. The first test walks
 * channels, categories, ranks, a book's detail and its author's list, comparing drawn star
 * bitmaps. The second covers a category's book list and the search screen's hot list, hints, hit,
 * miss and history.
 */
package com.tormelin.ereader.bookstore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.AuthorBookListActivity
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.adapter.SearchResultAdapter
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The bookstore as a new user meets it: from the start command's path to the tab and on. */
@RunWith(RobolectricTestRunner::class)
class BookstoreJourneyTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading StartDriver.server here makes it ready before the first test runs.
            StartDriver.server
        }
    }

    private fun openBookstore(): BookstoreFragment {
        // Takes the start path through the woman button and ignores the callback's arguments.
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(0).performClick()
        // The bookstore is the first bottom tab, held under the tag "tab1"; the cast fails if
        // another fragment holds that tag.
        return main.supportFragmentManager.findFragmentByTag("tab1") as BookstoreFragment
    }

    private fun View.texts() = StartDriver.texts(this)

    /** Clicks the nearest view under [root] that shows [text] and takes clicks. */
    private fun click(root: View, text: String) {
        // The error lists the texts that are visible, so a missing label shows what the screen
        // held instead.
        var v: View? = find(root, text) ?: error("no \"$text\" in ${root.texts()}")
        // Climbs parents until one has a click listener, so a label inside a clickable row gets
        // its row clicked; if none has one, v ends null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * Searches depth-first, children in order; a view that is not VISIBLE hides its whole subtree,
     * and only an exact whole-text match counts.
     */
    private fun find(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the author's books' stars drawn
    fun bookstoreTabChannelsCategoriesRanksAndABooksDetail() {
        val root = openBookstore().requireView()
        StartDriver.waitFor("the sections") { "Editor's picks" in root.texts() }
        click(root, "Romance")
        StartDriver.waitFor("the Romance channel") { "Hearts and storms" in root.texts() }
        click(root, "Categories")
        StartDriver.waitFor("the categories") { "Fantasy" in root.texts() }
        click(root, "Ranks")
        StartDriver.waitFor("the ranks") { root.texts().containsAll(listOf("Most read", "Top rated")) }
        // A section's book opens its detail, where it goes on the shelf, is reported and leads to its author's books
        click(root, "Featured")
        StartDriver.waitFor("the sections") { "The Glass Dragon" in root.texts() }
        click(root, "The Glass Dragon")
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        val page = detail.window.decorView
        StartDriver.waitFor("the book's detail") { "Mara Ellison" in page.texts() }
        detail.findViewById<View>(R.id.addToBookshelfBtn).performClick()
        // A disabled add button is taken as the sign that the book is on the shelf.
        StartDriver.waitFor("the book on the shelf") { !detail.findViewById<View>(R.id.addToBookshelfBtn).isEnabled }
        detail.findViewById<View>(R.id.reportBtn).performClick()
        // Only the dialog's appearance is checked; it is left open while the author view is
        // clicked.
        StartDriver.waitFor("the report dialog") { StartDriver.dialog(detail, "report") != null }
        detail.findViewById<View>(R.id.authorView).performClick()
        val author = StartDriver.launchNext(AuthorBookListActivity::class.java)
        StartDriver.waitFor("the author's other books") { "Salt and Shadow" in author.window.decorView.texts() }
        // A width above zero shows the rating view was laid out with content.
        assertTrue("the books' stars", author.findViewById<View>(R.id.ratingView).width > 0)
        // 8.7 and 8.0 out of 10 draw different stars out of 5
        val rows = author.findViewById<RecyclerView>(R.id.bookListView)
        // Scrolls to the last row on every poll, because RecyclerView only binds rows near the
        // screen and the last title appears once its row exists.
        StartDriver.waitFor("the last of them") { rows.scrollToPosition(rows.adapter!!.itemCount - 1); "Winter Orchard" in rows.texts() }
        // Draws a row's rating view into a bitmap of its own size. Only attached child rows are
        // searched, so first throws if either book is off screen after the scroll.
        fun stars(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }.first { name in it.texts() }.findViewById<View>(R.id.ratingView)
            .let { v -> Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
        // sameAs compares pixels, so the two scores must draw differently; this relies on NATIVE
        // graphics mode, where drawing produces real pixels.
        assertFalse(stars("The Keeper of Keys").sameAs(stars("Winter Orchard")))
    }

    @Test
    fun aCategorysBookListThenSearchWithHintsAHitAMissAndTheHistory() {
        val root = openBookstore().requireView()
        click(root, "Categories")
        StartDriver.waitFor("the categories") { "Fantasy" in root.texts() }
        click(root, "Fantasy")
        // launchNext builds the activity the click started, and its decor view is searched for
        // texts.
        val list = StartDriver.launchNext(BookListActivity::class.java).window.decorView
        StartDriver.waitFor("the category's books") { list.texts().containsAll(listOf("Fantasy", "The Glass Dragon", "Moonlit Academy")) }
        // A book outside the category must not be listed.
        assertFalse("Salt and Shadow" in list.texts())

        // The bookstore's toolbar serves as the way into search.
        root.findViewById<View>(R.id.toolbar).performClick()
        val search = StartDriver.launchNext(SearchActivity::class.java)
        fun pane(id: Int) = search.findViewById<View>(id).texts()
        StartDriver.waitFor("the hot list") { pane(R.id.searchHotListView).containsAll(listOf("The Glass Dragon", "The Clockmaker's Alibi")) }
        val input = search.findViewById<EditText>(R.id.searchInputView)
        input.setText("glass")
        StartDriver.waitFor("the hints") { "The Glass Dragon" in pane(R.id.searchHintListView) }
        // Clicking a hint runs a search for it, so the hit shows in the result list.
        click(search.findViewById(R.id.searchHintListView), "The Glass Dragon")
        StartDriver.waitFor("the hit") { "The Glass Dragon" in pane(R.id.searchResultListView) }
        input.setText("zebra")
        // The miss is searched through the keyboard's search action rather than through a hint.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StartDriver.waitFor("the miss") { "You may like" in pane(R.id.searchResultListView) }
        // no result rows (type 1), only the recommendations
        assertTrue((search.findViewById<RecyclerView>(R.id.searchResultListView).adapter as SearchResultAdapter).data.none { it.itemType == 1 })
        input.setText("")
        // Clearing the input shows the history, newest first, holding both the typed query and the
        // clicked hint.
        StartDriver.waitFor("the history") { pane(R.id.searchHistoryListView) == listOf("zebra", "The Glass Dragon") }
    }
}
