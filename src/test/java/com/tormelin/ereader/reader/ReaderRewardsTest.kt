/*
 * Drives the reader from the app's start in Robolectric. Four books are added to the test server
 * once per class. Each test opens the reader through read() and then steps the lifecycle by hand
 * through the shared controller. Dialogs are found by fragment tag and compared by their visible
 * texts, and results that arrive later are awaited with StartDriver.waitFor. The controller field
 * holds the reader built last, so pause, resume and recreate act on the current instance; recreate
 * must follow a pause because it begins with stop.
 */
package com.tormelin.ereader.reader

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.stubserver.addBook
import com.tormelin.stubserver.removeBook
import java.net.URL
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/**
 * The reader's rewards, from the app's start, on books of the test's own: r1's second chapter unlocks after its H5
 * ad page is browsed twice; r2 counts reading time for the reading-time task and pushes the app rating from its
 * second chapter.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class ReaderRewardsTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun addBooks() {
            // Reads the server before any addBook call, so whatever its initialisation does has
            // happened when the books are added.
            StartDriver.server
            // r1's second chapter costs 20 coins, so opening it at index 1 shows the pay hint;
            // h5AdWatches 2 matches the two rounds the first test's loop performs.
            addBook("""{"id": "r1", "h5AdWatches": 2, "name": "The Lantern Keeper", "author": "a1", "category": 1, "score": "8.0",
                "readNum": "1K", "words": "10K", "complete": true, "tags": [], "intro": "A keeper's lanterns go out one by one.",
                "chapters": [{"id": 7001, "name": "Chapter 1 Dusk", "content": "The first lantern went out at dusk."},
                  {"id": 7002, "coin": 20, "name": "Chapter 2 The Oil", "content": "Someone had watered the oil."}]}""")
            // readingPushAt 1 matches chapter index 1, the chapter the rating test moves to with
            // the next-chapter button.
            addBook("""{"id": "r2", "readTimeTask": true, "readingPushAt": 1, "name": "Tea at Noon", "author": "a2", "category": 2,
                "score": "8.0", "readNum": "1K", "words": "10K", "complete": true, "tags": [], "intro": "Two neighbours, one teapot.",
                "chapters": [{"id": 7101, "name": "Chapter 1 The Kettle", "content": "The kettle sang at noon."},
                  {"id": 7102, "name": "Chapter 2 The Cups", "content": "She set out two cups, as always."}]}""")
            // r4 is added right after r3, and the return-read test expects r4 as the first
            // recommended book.
            addBook("""{"id": "r3", "returnPush": true, "name": "The Ferry Clock", "author": "a3", "category": 3, "score": "8.0",
                "readNum": "1K", "words": "10K", "complete": true, "tags": [], "intro": "The last ferry never left on time.",
                "chapters": [{"id": 7201, "name": "Chapter 1 The Pier", "content": "The clock on the pier ran slow."}]}""")
            // targetedSeconds 120 is the goal that the countdown test checks the remaining seconds
            // against.
            addBook("""{"id": "r4", "targetedSeconds": 120, "name": "Orchard Hours", "author": "a1", "category": 2, "score": "8.0",
                "readNum": "1K", "words": "10K", "complete": true, "tags": [], "intro": "A picker counts the hours.",
                "chapters": [{"id": 7301, "name": "Chapter 1 Dawn", "content": "The ladders were out before dawn."}]}""")
        }

        @JvmStatic
        @AfterClass
        fun removeBooks() {
            // Each book added above is removed by id once the class is done.
            removeBook("r1")
            removeBook("r2")
            removeBook("r3")
            removeBook("r4")
        }
    }

    /**
     * Set by read() and recreate(), and null until read() runs.
     */
    private var controller: ActivityController<ReadBookActivity>? = null

    /** The start path, then the reader the app starts for [bookId] at [chapterIndex], with that chapter laid out. */
    private fun read(bookId: String, chapterIndex: Int): ReadBookActivity {
        // The start path picks the woman button and ignores its callback; the main activity it
        // returns is the context the reader is started from.
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        ReadBookActivity.start(main, ReadIntentionData(bookId, "", chapterIndex))
        // Robolectric does not launch started activities, so the intent is taken from the
        // application's started-activity queue and the reader is built from it by hand.
        var intent: Intent? = null
        StartDriver.waitFor("the reader to be started") {
            intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            intent != null
        }
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, intent).also { controller = it }.setup().get()
        // A locked chapter shows a pay hint line instead of text, so either one counts as laid
        // out; a null page or loader keeps the wait going.
        StartDriver.waitFor("chapter $chapterIndex") { reader.page()?.let { it.payHintLine != null || it.getTxtLines().isNotEmpty() } == true }
        return reader
    }

    /**
     * Null while the page view has no loader or no current page yet.
     */
    private fun ReadBookActivity.page() = findViewById<PageView>(R.id.readPageView).pageLoader?.currentPage

    /**
     * The first child of the dialog's content frame, which is the dialog's own layout; null while
     * no dialog with that tag exists.
     */
    private fun ReadBookActivity.dialogView(tag: String) = StartDriver.dialog(this, tag)?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

    /**
     * Empty rather than null when the dialog is missing, so waits can test isNotEmpty directly.
     */
    private fun ReadBookActivity.dialogTexts(tag: String) = dialogView(tag)?.let { StartDriver.texts(it) }.orEmpty()

    /**
     * The stopped reader made again as the system does: its state saved, the activity destroyed, a new one created from that
     * state. (ActivityController.recreate would also pause the new reader, whose reading-time report may show a fresh dialog.)
     */
    private fun recreate(): ReadBookActivity {
        val state = Bundle()
        // Stop, save and destroy run in the order the system uses; the controller must already be
        // paused, so callers pause first.
        val old = controller!!.stop().saveInstanceState(state).destroy().get()
        // The new reader gets the old intent and the saved bundle, so it reopens the same book and
        // the fragment manager restores its dialog fragments from that state.
        return Robolectric.buildActivity(ReadBookActivity::class.java, old.intent).also { controller = it }.setup(state).get()
    }

    @Test
    fun browsingTheH5AdPageTwiceUnlocksTheChapter() {
        val reader = read("r1", 1)
        // The watch-ad button lives in the pay hint view of the locked chapter.
        reader.page()!!.payHintLine!!.payHintView!!.findViewById<View>(R.id.watchAdTaskBtn).performClick()
        StartDriver.waitFor("the H5 ad dialog") { reader.dialogTexts("readPageWatchH5Ad").isNotEmpty() }
        StartDriver.screenshot(reader.dialogView("readPageWatchH5Ad")!!, "rewards-h5ad-0")
        // Two rounds, one for each browse that r1 asks for.
        for (watched in 1..2) {
            StartDriver.dialog(reader, "readPageWatchH5Ad")!!.findViewById<View>(R.id.watchBtn).performClick()
            // The ad page opens in the web view; the user browses it and comes back to the reader.
            controller!!.pause()
            val web = StartDriver.launchNext(CDWebViewActivity::class.java)
            // Fetches the page at the extra's url, so the server sees the ad page loaded.
            URL(web.intent.getStringExtra("url")).readText()
            web.finish()
            controller!!.resume()
            if (watched == 1) {
                // After the first round the dialog's texts carry the count 1; after the second
                // round the dialog is gone, which is checked below.
                StartDriver.waitFor("one watch counted") { reader.dialogTexts("readPageWatchH5Ad").any { "1" in it } }
                StartDriver.screenshot(reader.dialogView("readPageWatchH5Ad")!!, "rewards-h5ad-1")
            }
        }
        // Unlocked means the pay hint line is gone and the chapter's text lines are laid out.
        StartDriver.waitFor("the chapter's text") { reader.page()?.let { it.payHintLine == null && it.getTxtLines().isNotEmpty() } == true }
        assertEquals(null, reader.supportFragmentManager.findFragmentByTag("readPageWatchH5Ad"))
        StartDriver.screenshot(reader.window.decorView, "rewards-h5ad-unlocked")
    }

    @Test
    fun aMinuteReadEarnsTheReadingTimeRewardAndItsExtraVideo() {
        val reader = read("r2", 0)
        // Advances the main looper's clock by 61 seconds, just over a minute, which runs the
        // reader's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // Pausing makes the reader report its reading time, which brings up the reward dialog.
        controller!!.pause()
        StartDriver.waitFor("the reading-time reward") { reader.dialogTexts("reportReadingTimeGetPoint").isNotEmpty() }
        StartDriver.screenshot(reader.dialogView("reportReadingTimeGetPoint")!!, "rewards-reading-time")
        val reward = reader.dialogTexts("reportReadingTimeGetPoint")
        assertTrue(reward.joinToString().contains("10"))
        // The reader that the system recreates shows the same reward, which claims its own task, and the same offer after it.
        val again = recreate()
        StartDriver.waitFor("the recreated reward") { again.dialogView("reportReadingTimeGetPoint") != null }
        // The restored dialog must show exactly the texts of the first one, not a fresh report.
        assertEquals(reward, again.dialogTexts("reportReadingTimeGetPoint"))
        // Confirming claims the reward, and the extra video offer follows in its own dialog.
        StartDriver.dialog(again, "reportReadingTimeGetPoint")!!.findViewById<View>(R.id.confirmBtn).performClick()
        StartDriver.waitFor("the extra video offer") { again.dialogTexts("receiveReadTaskRewardWatchAd").isNotEmpty() }
        StartDriver.screenshot(again.dialogView("receiveReadTaskRewardWatchAd")!!, "rewards-extra-video")
        val offer = again.dialogTexts("receiveReadTaskRewardWatchAd")
        assertTrue(offer.joinToString().contains("Watch a video"))
        // Paused again so that recreate can stop it; this time the offer, not the reward, must
        // survive the recreation.
        controller!!.pause()
        val third = recreate()
        StartDriver.waitFor("the recreated offer") { third.dialogView("receiveReadTaskRewardWatchAd") != null }
        assertEquals(offer, third.dialogTexts("receiveReadTaskRewardWatchAd"))
    }

    @Test
    fun theSecondChapterPushesTheAppRating() {
        val reader = read("r2", 0)
        // Waits for the loader to have the next chapter ready before the click.
        StartDriver.waitFor("the next chapter") { reader.findViewById<PageView>(R.id.readPageView).pageLoader.isNextChapterReady }
        reader.findViewById<View>(R.id.nextChapterBtn).performClick()
        StartDriver.waitFor("the app rating") { reader.dialogTexts("appRating").isNotEmpty() }
        StartDriver.screenshot(reader.dialogView("appRating")!!, "rewards-app-rating")
        // A non-empty commit button text shows that the rating dialog was laid out with its
        // content.
        assertTrue(reader.dialogView("appRating")!!.findViewById<TextView>(R.id.commitBtn).text.isNotEmpty())
    }

    @Test
    fun leavingTheReaderShowsTheReturnReadRecommendationWhoseBookOpens() {
        val reader = read("r3", 0)
        // Pausing acts as leaving the reader, which brings up the recommendation.
        controller!!.pause()
        // the points title, the reward list (ShowType 2), the books after r3 in the catalogue
        StartDriver.waitFor("the return-read recommendation") {
            reader.dialogTexts("returnReadRecommend").containsAll(listOf("Come back and read", "Reading time", "Orchard Hours"))
        }
        val dialog = reader.dialogView("returnReadRecommend")!!
        StartDriver.screenshot(dialog, "rewards-return-read")
        // The first row of the book list is clicked, which starts the reader for that book.
        dialog.findViewById<RecyclerView>(R.id.bookRecyclerView).getChildAt(0).performClick()
        val next = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        // The started reader's intention extra must name r4.
        assertEquals("r4", (next.getSerializableExtra("readIntention") as ReadIntentionData).bookId)
    }

    @Test
    fun aTargetedReadingTaskShowsItsCountdownInPlaceOfTheTaskEntry() {
        val reader = read("r4", 0)
        // Before the countdown starts, the book has the popup task entry view.
        assertTrue(reader.book!!.readPagePopupTaskEntryInfoView != null)
        // 30 seconds of reading on the looper clock, well short of r4's 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        controller!!.pause()
        val countDown = reader.findViewById<View>(R.id.readTargetedCountDownView)
        StartDriver.waitFor("the countdown") { countDown.visibility == View.VISIBLE }
        controller!!.resume()
        // Four more seconds on the clock after resuming let the countdown take the entry's place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(reader.book!!.isCurrentTargetedCountDown)
        assertEquals(null, reader.book!!.readPagePopupTaskEntryInfoView)
        // about 30 s read of the 120 the book asks for
        assertTrue(Regex("Read (8\\d|9\\d) s more for a reward").matches(StartDriver.texts(countDown).single()))
        StartDriver.screenshot(reader.window.decorView, "rewards-targeted-countdown")
        countDown.performClick()
        // A tap on the countdown opens the web view at a url containing readingrewards.
        assertTrue(StartDriver.launchNext(CDWebViewActivity::class.java).intent.getStringExtra("url")!!.contains("readingrewards"))
    }
}
