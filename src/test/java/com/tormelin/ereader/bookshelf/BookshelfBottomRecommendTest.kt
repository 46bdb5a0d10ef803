/*
 * Gives the recommendation list adapter two books, only the first with tags, and binds one view
 * holder to each in turn. Reusing the same holder, as a recycled row would be, checks that the tag
 * flexbox is rebuilt on each bind rather than appended to, and is hidden when there is nothing to
 * show.
 */
package com.tormelin.ereader.bookshelf

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.flexbox.FlexboxLayout
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.tormelin.ereader.ui.adapter.BookshelfBottomRecommendListAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** "You may like" rows: a book's tags are shown, and a row bound again to a book with none keeps no old tags. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookshelfBottomRecommendTest {
    @Test
    fun rowShowsBookAndItsTagsOnly() {
        val adapter = BookshelfBottomRecommendListAdapter()
        adapter.setNewData(listOf(
            BookshelfBottomRecommendBook(bookId = "b1", bookName = "First", tagList = arrayListOf("Romance", "CEO")),
            BookshelfBottomRecommendBook(bookId = "b2", bookName = "Second")))
        // The FrameLayout serves only as the parent the row is inflated against; the holder is
        // never attached to a list.
        val holder = adapter.onCreateViewHolder(FrameLayout(ApplicationProvider.getApplicationContext()), 0)
        adapter.onBindViewHolder(holder, 0)
        val tags = holder.getView<FlexboxLayout>(R.id.tagListView)
        assertEquals("First", holder.getView<TextView>(R.id.bookNameView).text.toString())
        assertEquals(listOf("Romance", "CEO"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tagView).text.toString() })
        adapter.onBindViewHolder(holder, 1)
        assertEquals("Second", holder.getView<TextView>(R.id.bookNameView).text.toString())
        // After rebinding to the tagless book the flexbox has no children and is hidden, so no tag
        // view from the first bind survives.
        assertEquals(0, tags.childCount)
        assertEquals(View.GONE, tags.visibility)
    }
}
