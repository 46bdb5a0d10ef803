/*
 * Drives the comment and gift screens through the running app. Each test opens a book's detail
 * from the main screen with openDetail, clicks views and then polls a condition until the next
 * activity, dialog or row appears. The first test binds an email before writing a comment, then
 * lists, likes, unlikes and replies to it. The second checks the comment privacy consent. The
 * third pays a gift or opens the recharge, then finds the gift in the purchase record. openDetail
 * sets the shared main field, which the gift test reads again at its end, and each test opens its
 * own book id (b2, b1, b3).
 */
package com.tormelin.ereader.comments

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.pay.RechargeShopActivity
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.adapter.CommentListAdapter
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.CommentListActivity
import com.tormelin.ereader.ui.activity.CommentReplyListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.WriteBookCommentActivity
import com.tormelin.ereader.util.AppBizUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Comments and gifts as a new user meets them: from the start, a book's detail, then its comments. */
@RunWith(RobolectricTestRunner::class)
class CommentsFlowTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    /**
     * Runs once before any test of the class, before any activity is started.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The read is the whole step: its value is discarded, so only the effect of touching
            // the property matters.
            StartDriver.server
        }
    }

    /**
     * Set only by openDetail; reading it before openDetail has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** The comment privacy consent outlives a test in this JVM (an object holds the settings). */
    @Before
    fun noConsentYet() = AppPreferencesHelper.getAppBizConfigs().remove("hasAgreeCommentPrivacy")

    /**
     * The detail's start call must come before launchNext, which is handed the BookDetailActivity
     * class to pick up and returns that activity.
     */
    private fun openDetail(bookId: String): BookDetailActivity {
        // The start path picks womanBtn and ignores both callback arguments.
        main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        BookDetailActivity.start(main, bookId)
        return StartDriver.launchNext(BookDetailActivity::class.java)
    }

    /**
     * Two lookups by the same tag: the first polls until the dialog exists, the second takes the
     * fragment's view. The cast throws ClassCastException if the tag names a fragment that is not
     * a DialogFragment.
     */
    private fun dialogView(activity: FragmentActivity, tag: String): View {
        StartDriver.waitFor(tag) { StartDriver.dialog(activity, tag) != null }
        // requireView throws IllegalStateException if the fragment has no view yet.
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /**
     * Waits until the adapter holds more than position items (a missing adapter counts as zero).
     * It then measures and lays the list out at a fixed 1080 by 1920 pixels so that view holders
     * get bound. Without that layout findViewHolderForAdapterPosition returns null and the !!
     * throws. Only rows that fit in that height get a holder.
     */
    private fun RecyclerView.row(position: Int): View {
        StartDriver.waitFor("row $position") { (adapter?.itemCount ?: 0) > position }
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    @Test
    fun aCommentIsWrittenAfterTheEmailGateThenListedRepliedAndLikedOnce() {
        val detail = openDetail("b2")
        detail.findViewById<View>(R.id.commentBtn).performClick()
        val list = StartDriver.launchNext(CommentListActivity::class.java)

        // Abroad, a user without a bound email binds one first (the code the stand-in mailed). Earlier tests
        // in this JVM may have bound this device's guest already: the user starts unbound here.
        UserManager.getUser()!!.isEmailNeedBound = true
        list.findViewById<View>(R.id.writeBookCommentBtn).performClick()
        val bind = dialogView(list, "bindEmailDialogFragment")
        bind.findViewById<EditText>(R.id.inputEmailView).setText("reader@example.com")
        bind.findViewById<View>(R.id.agreePrivacyBtn).performClick()
        bind.findViewById<View>(R.id.confirmBtn).performClick()
        // The key is the user id and the typed email joined by a slash, so the test reads the
        // mailed code back from the server's record rather than knowing it.
        val code = "${UserManager.getUser()!!.userId}/reader@example.com"
        StartDriver.waitFor("the mailed code") { StartDriver.server.account.sentCodes[code] != null }
        StartDriver.waitFor("the code step") { bind.findViewById<View>(R.id.verifyGroupView).visibility == View.VISIBLE }
        bind.findViewById<EditText>(R.id.inputVerifyCodeView).setText(StartDriver.server.account.sentCodes[code])
        bind.findViewById<View>(R.id.confirmBtn).performClick()
        val reward = bind.findViewById<View>(R.id.receiveRewardGroupView)
        StartDriver.waitFor("the reward step") { reward.visibility == View.VISIBLE || StartDriver.dialog(list, "bindEmailDialogFragment") == null }
        if (reward.visibility == View.VISIBLE) bind.findViewById<View>(R.id.receiveRewardBtn).performClick()
        // The write button is pressed again only once binding is no longer needed, so that this
        // click reaches the writer.
        StartDriver.waitFor("the email bound") { !UserRepository.getInstance().needEmailBinding() }

        list.findViewById<View>(R.id.writeBookCommentBtn).performClick()
        val write = StartDriver.launchNext(WriteBookCommentActivity::class.java)
        val send = write.findViewById<TextView>(R.id.sendBtn)
        // Text of spaces only must leave send disabled.
        write.findViewById<EditText>(R.id.inputCommentView).setText("   ")
        assertFalse(send.isEnabled)
        write.findViewById<EditText>(R.id.inputCommentView).setText("A lovely read")
        write.findViewById<RatingBar>(R.id.starView).rating = 3f
        send.performClick()
        // The writer finishing is the sign the comment was accepted.
        StartDriver.waitFor("the comment sent") { write.isFinishing }

        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is the book summary header.
        StartDriver.waitFor("the comment listed") { (recycler.adapter as CommentListAdapter).data.isNotEmpty() }
        // Position 1 is the first comment, since position 0 holds the header.
        assertEquals("A lovely read", recycler.row(1).findViewById<TextView>(R.id.contentView).text.toString())
        // The header names the book and its reads; the comment shows its stars (drawn: CommentsScreensTest) and when it was written.
        assertEquals("Letters to the Lighthouse", recycler.row(0).findViewById<TextView>(R.id.bookNameView).text.toString())
        assertEquals("98000", recycler.row(0).findViewById<TextView>(R.id.bookReadingCountView).text.toString())
        // A width above zero means the rating view was laid out, not merely marked visible.
        assertTrue(recycler.row(1).findViewById<View>(R.id.ratingView).let { it.visibility == View.VISIBLE && it.width > 0 })
        val shown = recycler.row(1).findViewById<TextView>(R.id.timeView).text.toString()
        // The shown time must equal the relative label for now or for one minute ago. Example:
        // sent at 12:00:59 and checked at 12:01:00, the one-minute-ago label still matches. The
        // assertion message is the shown text.
        assertTrue(shown, listOf(0L, 60_000L).any { shown == AppBizUtils.formatRelativeTime(utc.format(Date(System.currentTimeMillis() - it))) })
        val like = recycler.row(1).findViewById<TextView>(R.id.supportCountView)
        like.performClick()
        // The row is looked up again inside the condition, since a rebind can give position 1 a
        // different view.
        StartDriver.waitFor("the like") { recycler.row(1).findViewById<TextView>(R.id.supportCountView).text.toString() == "1" }
        // A second click on the same comment takes the like back, so the count goes 0, 1, 0.
        recycler.row(1).findViewById<View>(R.id.supportCountView).performClick()
        StartDriver.waitFor("the unlike") { recycler.row(1).findViewById<TextView>(R.id.supportCountView).text.toString() == "0" }

        // Clicking the comment row opens its replies.
        recycler.row(1).performClick()
        val replies = StartDriver.launchNext(CommentReplyListActivity::class.java)
        replies.findViewById<EditText>(R.id.inputCommentView).setText("Agreed!")
        replies.findViewById<View>(R.id.sendBtn).performClick()
        val replyList = replies.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 of the reply list is the comment's summary, and its reply count reads "1" once the
        // reply is in.
        val count = replyList.row(0).findViewById<TextView>(R.id.summaryReplyCountView)
        StartDriver.waitFor("the reply counted") { count.text.toString() == "1" }
        assertEquals("Agreed!", replyList.row(1).findViewById<TextView>(R.id.contentView).text.toString())
        assertTrue(replyList.row(0).findViewById<View>(R.id.summaryRatingView).let { it.visibility == View.VISIBLE && it.width > 0 })
    }

    @Test
    fun withAnEmailBoundTheCommentPrivacyConsentIsAskedUntilAgreed() {
        val detail = openDetail("b1")
        // With no email to bind, the click goes straight to the privacy consent dialog, which the
        // @Before step keeps unanswered.
        UserManager.getUser()!!.isEmailNeedBound = false
        detail.findViewById<View>(R.id.commentBtn).performClick()
        val list = StartDriver.launchNext(CommentListActivity::class.java)
        list.findViewById<View>(R.id.writeBookCommentBtn).performClick()
        dialogView(list, "commentPrivacyFragmentTag").findViewById<View>(R.id.negativeBtn).performClick()
        // Lets the main looper run its queued work, so any activity the negative button might
        // start would already be recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(list.application).nextStartedActivity)
        // Declining stores no consent, so the next click asks again.
        assertFalse(AppPreferencesHelper.hasAgreedCommentPrivacy())
        list.findViewById<View>(R.id.writeBookCommentBtn).performClick()
        dialogView(list, "commentPrivacyFragmentTag").findViewById<View>(R.id.positiveBtn).performClick()
        assertTrue(AppPreferencesHelper.hasAgreedCommentPrivacy())
        // After agreeing, the write button opens the writer with no dialog.
        list.findViewById<View>(R.id.writeBookCommentBtn).performClick()
        StartDriver.launchNext(WriteBookCommentActivity::class.java)
    }

    @Test
    fun aGiftIsPaidFromTheCoinsElseTheRechargeOpens() {
        val detail = openDetail("b3")
        detail.findViewById<View>(R.id.rewardBtn).performClick()
        val gift = dialogView(detail, "rewardGiftDialogFragment")
        val coins = gift.findViewById<TextView>(R.id.coinView)
        StartDriver.waitFor("the gifts") { coins.text.isNotEmpty() }
        // The coin count before any gift is read from the dialog's text.
        val before = coins.text.toString().toInt()
        // The grid shows as the dialog lays it out (no size forced): the gifts of its first page, each to be picked.
        val grid = gift.findViewById<RecyclerView>(R.id.giftRecyclerView)
        // Waits for all three gifts and a grid with height, so that cells have holders.
        StartDriver.waitFor("the gift grid's rows") { (grid.adapter?.itemCount ?: 0) == 3 && grid.height > 0 }
        // Each cell is taken from the grid as the dialog laid it out and must have a height.
        fun cell(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView.also { assertTrue(it.height > 0) }

        // The dearest gift (Cake, 50) costs more than a new user's coins: sending it opens the recharge.
        cell(1).performClick()
        // Picking a gift the coins cannot pay for changes the send button's text to the
        // recharge-and-send string.
        assertEquals(detail.getString(R.string.book_detail_reward_alert_recharge_and_sent), gift.findViewById<TextView>(R.id.sendGiftTextView).text)
        gift.findViewById<View>(R.id.sendGiftView).performClick()
        StartDriver.launchNext(RechargeShopActivity::class.java)
        // Opening the recharge leaves the coins as they were.
        assertEquals(before, coins.text.toString().toInt())

        // The flower (10) picked instead: the coins pay for it.
        cell(0).performClick()
        gift.findViewById<View>(R.id.sendGiftView).performClick()
        // The success card turns its ring for ever (no idling past it): run the app task by task until it shows, then tap it away.
        val looper = shadowOf(Looper.getMainLooper())
        var card: DialogFragment? = null
        val end = System.currentTimeMillis() + 30_000
        while (card?.view == null) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the success card" }
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            card = detail.supportFragmentManager.findFragmentByTag("rewardSentGiftSuccessDialogFragment") as? DialogFragment
        }
        card!!.requireView().findViewById<View>(R.id.rootContentView).performClick()
        // The flower costs 10, so 30 coins before would read 20 after.
        StartDriver.waitFor("the coins paid") { coins.text.toString().toInt() == before - 10 }

        // The gift sent is in the me tab's gift history.
        main.findViewById<View>(R.id.purchaseRecordContainer).performClick()
        val records = StartDriver.launchNext(PurchaseRecordActivity::class.java)
        // Page index 2 is the gift history.
        records.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" followed by its item id,
        // which by default is the position, so "f2" is page 2.
        StartDriver.waitFor("the gift history") { records.supportFragmentManager.findFragmentByTag("f2")?.view != null }
        val list = records.supportFragmentManager.findFragmentByTag("f2")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // until the page comes, the list's one row is its (hidden) empty view
        StartDriver.waitFor("the gift records") { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        val history = list.row(0)
        assertEquals("The Clockmaker's Alibi", history.findViewById<TextView>(R.id.bookNameView).text)
        // One flower sent shows as "Flower x1".
        assertEquals("Flower x1", history.findViewById<TextView>(R.id.subNameView).text)
    }
}
