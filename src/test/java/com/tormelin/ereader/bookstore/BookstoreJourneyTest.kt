package com.tormelin.ereader.bookstore

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.AuthorBookListActivity
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bookstore as a new user meets it: from the start command's path to the tab and on. */
@RunWith(RobolectricTestRunner::class)
class BookstoreJourneyTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    private fun openBookstore(): BookstoreFragment {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(0).performClick()
        return main.supportFragmentManager.findFragmentByTag("tab1") as BookstoreFragment
    }

    private fun View.texts() = StartDriver.texts(this)

    /** Clicks the nearest view under [root] that shows [text] and takes clicks. */
    private fun click(root: View, text: String) {
        var v: View? = find(root, text) ?: error("no \"$text\" in ${root.texts()}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun find(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    @Test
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
        StartDriver.waitFor("the book on the shelf") { !detail.findViewById<View>(R.id.addToBookshelfBtn).isEnabled }
        detail.findViewById<View>(R.id.reportBtn).performClick()
        StartDriver.waitFor("the report dialog") { StartDriver.dialog(detail, "report") != null }
        detail.findViewById<View>(R.id.authorView).performClick()
        val author = StartDriver.launchNext(AuthorBookListActivity::class.java)
        StartDriver.waitFor("the author's other books") { "Salt and Shadow" in author.window.decorView.texts() }
    }
}
