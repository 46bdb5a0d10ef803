/*
 * Draws the gift grid and a review's stars with native graphics, checks pixel colours and saves
 * screenshots along the way. Before the class runs, the ereader.serverBaseUrl system property is
 * pointed at StartDriver's server; the earlier value is put back afterwards. The test commits a
 * three-star comment through CommentRepository, opens the gift dialog and picks a gift. It then
 * samples the five stars of that comment in the comment list and again in the reply screen's
 * summary.
 */
package com.tormelin.ereader.comments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.CommentListActivity
import com.tormelin.ereader.ui.activity.CommentReplyListActivity
import com.tormelin.ereader.widget.StarRatingView
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** What the comment and gift screens draw (the start command's graphics mode): the gift grid, a review's stars. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommentsScreensTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // Null when the property was unset before the class, in which case nothing is restored and
        // this class's address stays set.
        private var otherServer: String? = null

        /** This sandbox's server; the app of the other sandboxes finds theirs again afterwards. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Read before the overwrite below, or the earlier value would be lost.
            otherServer = System.getProperty("ereader.serverBaseUrl")
            System.setProperty("ereader.serverBaseUrl", StartDriver.server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun restoreServer() {
            otherServer?.let { System.setProperty("ereader.serverBaseUrl", it) }
        }

        // ARGB colours of a filled and an empty star. toInt is needed because getPixel returns a
        // signed Int and these literals, with the high bit set, exceed Int's range as hex
        // literals.
        private const val FULL = 0xFFF5A623.toInt()
        private const val EMPTY = 0xFFD8D8D8.toInt()
    }

    private fun RecyclerView.row(position: Int): View {
        StartDriver.waitFor("row $position") { (adapter?.itemCount ?: 0) > position }
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The colour at the middle of each of the five stars a rating view draws. */
    private fun stars(view: StarRatingView): List<Int> {
        assertEquals(View.VISIBLE, view.visibility)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Treats each star as height pixels wide with four equal gaps across the width, so step =
        // (width - height) / 4. Example: width 200 and height 20 give a gap of 25 and a step of
        // 45, with centres sampled at x = 10, 55, 100, 145, 190.
        val step = (view.width + (view.width - 5 * view.height) / 4) / 5
        return (0 until 5).map { bitmap.getPixel(it * step + view.height / 2, view.height / 2) }
    }

    @Test
    fun theGiftGridShowsItsGiftsAndAReviewShowsItsStars() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // The comment is committed before the detail opens, so the list shows it. runBlocking is
        // needed because commitBookComment is a suspend function.
        runBlocking { CommentRepository().commitBookComment("b5", "Three stars", 3f) }
        BookDetailActivity.start(main, "b5")
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)

        detail.findViewById<View>(R.id.rewardBtn).performClick()
        StartDriver.waitFor("the gift dialog") { StartDriver.dialog(detail, "rewardGiftDialogFragment") != null }
        val gift = (detail.supportFragmentManager.findFragmentByTag("rewardGiftDialogFragment") as DialogFragment).requireView()
        val grid = gift.findViewById<RecyclerView>(R.id.giftRecyclerView)
        // Besides three items, the condition waits for the third cell's holder and for animations
        // to stop, so the screenshot shows a settled grid.
        StartDriver.waitFor("the gifts laid out") { (grid.adapter?.itemCount ?: 0) == 3 && grid.findViewHolderForAdapterPosition(2) != null && !grid.isAnimating }
        StartDriver.screenshot(gift, "gift-grid")
        // each gift shows its name in its cell
        assertTrue((0 until 3).all { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.sendGiftNameView).height > 0 })
        assertTrue(grid.height > 0)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        StartDriver.screenshot(gift, "gift-picked")
        // Clicking a gift marks its cell selected.
        assertTrue(grid.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)

        detail.findViewById<View>(R.id.commentBtn).performClick()
        val list = StartDriver.launchNext(CommentListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The safe calls keep the condition false, rather than throwing, while the row has no
        // content view or text yet.
        StartDriver.waitFor("the review") { rows.row(1).findViewById<TextView>(R.id.contentView)?.text?.toString() == "Three stars" }
        assertEquals(listOf(FULL, FULL, FULL, EMPTY, EMPTY), stars(rows.row(1).findViewById(R.id.ratingView)))
        StartDriver.screenshot(list.window.decorView, "comment-list")

        rows.row(1).performClick()
        val replies = StartDriver.launchNext(CommentReplyListActivity::class.java)
        val summary = replies.findViewById<RecyclerView>(R.id.recyclerView)
        StartDriver.waitFor("the review's summary") { summary.row(0).findViewById<TextView>(R.id.summaryContentView)?.text?.toString() == "Three stars" }
        assertEquals(listOf(FULL, FULL, FULL, EMPTY, EMPTY), stars(summary.row(0).findViewById(R.id.summaryRatingView)))
        StartDriver.screenshot(replies.window.decorView, "comment-replies")
    }
}
