/*
 * Drives the app through Robolectric from its start path into the bookstore tab, then checks
 * channel paging, ranks, book details, search rows, covers and the shelf's "you may like" through
 * the views the user would see. Before the class runs, authors, books and channels from OWN are
 * appended to the server's catalogue, and they are taken out again after the class. After each
 * test, those books are taken off the user's shelf. Most tests begin with openBookstore, which
 * sets main. They reach views by their visible text: find picks the view, and click taps its
 * nearest clickable ancestor. Waits are conditions handed to StartDriver.waitFor. Some tests add
 * OkHttp interceptors to CDHttpRequest that fail or hold chosen requests.
 */
package com.tormelin.ereader.bookstore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.start.StartDriver
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.DailyCoinsBundleActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import com.tormelin.ereader.ui.adapter.BookstoreRankAdapter
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import com.tormelin.ereader.ui.fragment.BookstoreChannelFragment
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.BookstoreRankFragment
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.stubserver.BookstoreApis
import com.tormelin.stubserver.resetPaywall
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okio.Buffer
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.concurrent.atomic.AtomicBoolean
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The bookstore's paging and ranks, a book's detail cells, search rows and the shelf's "you may like", from the start
 * command's path, on an author, two books and a channel of the test's own (added to the stand-in's catalogue for this
 * class only).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class BookstorePagesTest {
    /**
     * A JUnit rule from StartDriver that wraps every test of this class.
     */
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // The Lanterns section lists t2, t3 and t4 in that order, so a detail opened on t3
        // ("Lantern Three") has t2 at banner item 0 and t4 at item 2. The tests rely on that
        // order. t2 has the fixed-price offer, t3 a 10-second countdown and one paid chapter, and
        // t4 the daily bundle and a fullPrice of 6. The Paged channel mixes these books with b-ids
        // already in the catalogue.
        private val OWN: JsonObject = JsonParser.parseString("""{
            "authors": [{"id": "ta", "name": "Ida Quill"}, {"id": "tb", "name": "Rhea Lantern"}],
            "books": [
              {"id": "t1", "name": "Quill One", "author": "ta", "category": 2, "score": "8.0", "readNum": "1K", "words": "9K",
               "complete": false, "tags": ["Ink", "Maps", "Rivers"], "intro": "A mapmaker inks a river that is not there.",
               "chapters": [{"id": 9101, "name": "Chapter 1 Wet Ink", "content": "The ink ran north across the page and would not dry."}]},
              {"id": "t2", "name": "Quill Two", "author": "ta", "category": 2, "score": "7.5", "readNum": "2K", "words": "8K",
               "complete": true, "tags": ["Ink"], "intro": "The river on the map begins to flood.",
               "cornerMark": {"Text": "Flood", "BackColor": "#f55", "ForeColor": "#fff"},
               "market": {"Type": 3, "Text": "Every chapter of this book, now and to come, for one price paid once", "BuyoutPrice": "6",
                          "HrefText": "Read", "Href": "ndaction:readonline(bookid=t2&chapterindex=0)"},
               "chapters": [{"id": 9201, "name": "Chapter 1 High Water", "content": "By morning the river had reached the door."}]},
              {"id": "t3", "name": "Lantern Three", "author": "tb", "category": 2, "score": "8.1", "readNum": "3K", "words": "7K",
               "complete": false, "tags": ["Wicks"], "intro": "A lantern lights the roads no one has walked.",
               "market": {"Type": 1, "Text": "Free for a while", "Seconds": 10},
               "chapters": [{"id": 9301, "name": "Chapter 1 Wick", "content": "The wick caught."},
                            {"id": 9302, "name": "Chapter 2 Flame", "coin": 5, "content": "The flame leaned west."}]},
              {"id": "t4", "fullPrice": 6, "name": "Lantern Four", "author": "tb", "category": 2, "score": "7.9", "readNum": "4K", "words": "6K",
               "complete": false, "tags": ["Wicks"], "intro": "The last lantern keeper counts her oil.",
               "market": {"Type": 4, "Text": "Coins every day", "HrefText": "Get them", "Href": "ndaction:dailycoinsbundle(sendid=detail)"},
               "chapters": [{"id": 9401, "name": "Chapter 1 Oil", "content": "Three jars left."},
                            {"id": 9402, "name": "Chapter 2 Dark", "coin": 5, "content": "Two jars left."}]}],
            "channels": [{"id": 90, "type": 1, "title": "Paged", "sections": [
              {"id": 91, "title": "Paged one", "style": "A1", "books": ["t1", "t2", "b1"], "take": 3},
              {"id": 92, "title": "Paged two", "style": "A1", "books": ["b2", "b3", "b4"], "take": 3},
              {"id": 93, "title": "Paged three", "style": "A1", "books": ["b5", "b6", "t1"], "take": 3},
              {"id": 94, "title": "Paged four", "style": "A1", "books": ["t2", "b1", "b2"], "take": 3}]},
              {"id": 95, "type": 1, "title": "Lanterns", "sections": [
              {"id": 96, "title": "Lantern row", "style": "A1", "books": ["t2", "t3", "t4"], "take": 3}]}]
        }""").asJsonObject

        // @JvmStatic is needed so that JUnit finds a static method on the class behind the
        // companion object.
        @JvmStatic
        @BeforeClass
        fun addOwnCatalogue() {
            // Read only for its side effect, before CATALOGUE is touched.
            StartDriver.server
            // For each top-level key of OWN (authors, books, channels), appends OWN's elements to
            // the catalogue's array of the same name. The catalogue must already hold an array
            // under every such key, or getAsJsonArray gives null and the class setup fails.
            for (key in OWN.keySet()) BookstoreApis.CATALOGUE.getAsJsonArray(key).addAll(OWN.getAsJsonArray(key))
        }

        @JvmStatic
        @AfterClass
        fun removeOwnCatalogue() {
            // JsonArray.remove drops the first element equal to each one added, so the catalogue
            // loses exactly the entries addOwnCatalogue put in.
            for (key in OWN.keySet()) OWN.getAsJsonArray(key).forEach { BookstoreApis.CATALOGUE.getAsJsonArray(key).remove(it) }
        }
    }

    /** The test's own books leave the user's shelf again (the catalogue loses them after the class). */
    @After
    fun takeOwnBooksOffTheShelf() = runBlocking {
        // Both repository calls run inside runBlocking, so the next test starts only after every
        // deletion has returned. Books not on the shelf are skipped.
        for (id in listOf("t1", "t2", "t3", "t4")) if (AppBizDataManager.isInBookshelf(id)) BookshelfRepository.getInstance().deleteBook(id)
    }

    /**
     * Set by openBookstore. Tests that take screenshots of main or look up its tabs must call
     * openBookstore first.
     */
    private lateinit var main: MainActivity

    private fun openBookstore(): BookstoreFragment {
        // Runs the start path choosing the womanBtn option, with an empty callback, and keeps the
        // resulting MainActivity.
        main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // The bottom tab bar's first child is the bookstore tab. Its fragment is then found by the
        // tag "tab1", and the cast fails the test if that tag holds anything else.
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(0).performClick()
        return main.supportFragmentManager.findFragmentByTag("tab1") as BookstoreFragment
    }

    private fun View.texts() = StartDriver.texts(this)

    private fun click(root: View, text: String) {
        // If no visible TextView carries exactly this text, the error lists every text under root,
        // so a failed lookup shows what was on screen.
        var v: View? = find(root, text) ?: error("no \"$text\" in ${root.texts()}")
        // Walks up from the matched text to the first ancestor with a click listener, since rows
        // usually listen on a container rather than on the label. If no ancestor listens, v ends
        // null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun find(v: View, text: String): View? = when {
        // A view that is not VISIBLE hides its whole subtree, so hidden pages and gone rows never
        // match.
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        // Depth-first in child order: the first matching descendant wins, and the whole text must
        // be equal, not merely contain the word.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Runs the app for [ms] more (answers still on their way land). */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) {
        // Each step moves the main looper's clock 100 ms, so idle(200) takes two steps and
        // idle(1500) fifteen. Anything under 100 ms does nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A short real sleep between steps lets network threads finish and post their answers
        // before the next step runs them.
        Thread.sleep(10)
    }

    private fun openPagedChannel(store: BookstoreFragment): RecyclerView {
        click(store.requireView(), "Paged")
        // The Paged channel's first section title appearing is the sign that its fragment has
        // loaded.
        StartDriver.waitFor("the Paged channel") { "Paged one" in store.requireView().texts() }
        // The store keeps one child fragment per opened channel, so the one for channel 90 is
        // chosen by its "channelId" argument. first throws if it is not among them.
        val page = store.childFragmentManager.fragments.filterIsInstance<BookstoreChannelFragment>()
            .first { it.arguments?.getInt("channelId") == 90 }
        return page.requireView().findViewById(R.id.bookstoreRecyclerView)
    }

    private fun openDetailOf(store: BookstoreFragment, name: String): BookDetailActivity {
        openPagedChannel(store)
        click(store.requireView(), name)
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        // Waits for author ta's name, so this helper suits only books by author ta (t1 and t2).
        StartDriver.waitFor("the detail of $name") { "Ida Quill" in detail.window.decorView.texts() }
        return detail
    }

    /** A book of the Lanterns channel's section opened into its detail. */
    private fun openLanternDetail(store: BookstoreFragment, name: String): BookDetailActivity {
        // Emptied before the channel opens, so each detail starts from an empty MARKET_ENDS
        // whatever earlier tests left in it.
        BookstoreApis.MARKET_ENDS.clear()
        click(store.requireView(), "Lanterns")
        StartDriver.waitFor("the Lanterns channel") { name in store.requireView().texts() }
        click(store.requireView(), name)
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        // Waits on the header's book name rather than any text, because the banner shows
        // neighbouring books whose texts are already on screen.
        StartDriver.waitFor("the detail of $name") { detail.findViewById<View>(R.id.bookHeaderView).findViewById<TextView>(R.id.bookNameView).text == name }
        return detail
    }

    @Test
    fun theDetailsBannerPagesThroughTheSectionItCameFrom() {
        val detail = openLanternDetail(openBookstore(), "Lantern Three")
        val banner = detail.findViewById<ViewPager2>(R.id.bannerViewPager)
        // Lantern Three is the second book of its section, so the banner opens on item 1.
        assertEquals(1, banner.currentItem)
        banner.beginFakeDrag()
        // Drags left by 70% of the width, past the halfway point, so the pager settles on the next
        // item, t4.
        banner.fakeDragBy(-banner.width * 0.7f)
        banner.endFakeDrag()
        StartDriver.waitFor("the third book") { detail.findViewById<View>(R.id.bookHeaderView).findViewById<TextView>(R.id.bookNameView).text == "Lantern Four" }
        val texts = detail.window.decorView.texts()
        // t4's intro, and its last chapter shown with the chapter count, prove that the detail
        // below the banner followed the page.
        assertTrue(texts.toString(), texts.containsAll(listOf("The last lantern keeper counts her oil.", "Chapter 2 Dark  2 chapters")))
        StartDriver.screenshot(detail.window.decorView, "i29-banner-third")
        detail.findViewById<View>(R.id.readBtn).performClick()
        val reader = StartDriver.launchNext(ReadBookActivity::class.java)
        // The reader must open the book the banner now shows, not the one tapped in the store.
        assertEquals("t4", (reader.intent.getSerializableExtra("readIntention") as ReadIntentionData).bookId)
    }

    /** The S8 style's cards: name, author, category and remark; the category opens its books. */
    @Test
    fun anS8BannerCardOpensItsBooksCategory() {
        val store = openBookstore()
        val config = AppBizDataManager.userConfig
        // The S8 banner style is set on a copy of the config, stamped as updated now with a span
        // of 3600. The finally block puts the old config back even if an assertion fails, so later
        // tests see their own style.
        AppBizDataManager.userConfig = config.copy(bookDetailBannerStyle = "S8", nextUpdateTimeSpan = 3600, lastUpdateTime = System.currentTimeMillis())
        try {
            val detail = openLanternDetail(store, "Lantern Three")
            // ViewPager2's first child is its inner RecyclerView, where item 1 is the Lantern
            // Three card.
            val pages = detail.findViewById<ViewGroup>(R.id.bannerViewPager).getChildAt(0) as RecyclerView
            val card = pages.findViewHolderForAdapterPosition(1)!!.itemView
            // " • 7K words" comes from the book's "words" field of "7K".
            StartDriver.waitFor("the card") { card.texts().containsAll(listOf("Lantern Three", "By Rhea Lantern", "Romance", " • 7K words")) }
            StartDriver.screenshot(detail.window.decorView, "i29-banner-s8")
            // Tapping the category on the card must open a book list of that category.
            card.findViewById<View>(R.id.bookCategoryView).performClick()
            val list = StartDriver.launchNext(BookListActivity::class.java).window.decorView
            StartDriver.waitFor("the category's books") { list.texts().containsAll(listOf("Romance", "Letters to the Lighthouse")) }
        } finally {
            AppBizDataManager.userConfig = config
        }
    }

    /**
     * A limited-free countdown ends and the detail, loaded again, has no offer; a long fixed-price offer leaves its
     * button whole; the daily bundle's link opens its screen.
     */
    @Test
    fun theOfferAreaCountsDownAndOpensItsLink() {
        val detail = openLanternDetail(openBookstore(), "Lantern Three")
        val market = detail.findViewById<View>(R.id.marketArea)
        // t3's market is Type 1 with Seconds 10, so the countdown text shows first, and once it
        // runs out the reloaded detail hides the whole area.
        StartDriver.waitFor("the countdown") { "Free for a while" in market.texts() }
        StartDriver.screenshot(detail.window.decorView, "i29-market-free")
        StartDriver.waitFor("the offer gone") { market.visibility == View.GONE }
        // Item 2 is t4, whose Type 4 market carries the "Get them" link to the daily coins bundle.
        detail.findViewById<ViewPager2>(R.id.bannerViewPager).currentItem = 2
        StartDriver.waitFor("the daily bundle") { "Coins every day" in market.texts() }
        StartDriver.screenshot(detail.window.decorView, "i29-market-daily")
        click(market, "Get them")
        StartDriver.launchNext(DailyCoinsBundleActivity::class.java)
        // Item 0 is t2, whose Type 3 fixed-price market has a long Text and the short HrefText
        // "Read". The button must still fit on one line.
        detail.findViewById<ViewPager2>(R.id.bannerViewPager).currentItem = 0
        StartDriver.waitFor("the fixed price") { "Read" in market.texts() }
        StartDriver.screenshot(detail.window.decorView, "i37-market-fixed")
        assertEquals("the button's word on one line", 1, market.findViewById<TextView>(R.id.buyBtn).lineCount)
    }

    /**
     * Chapters: the bulk-buy sheet (a book never opened: from its start); a book sold whole: the full-book dialog, whose
     * purchase takes the entry away and leaves the app with the stand-in's balance.
     */
    @Test
    fun batchBuyFromTheDetail() {
        StartDriver.server.resetPaywall() // the user earlier tests left logged in may have spent the new user's coins
        // Lantern Three has one paid chapter (9302), so the bulk-buy sheet must offer a
        // one-chapter package.
        val detail = openLanternDetail(openBookstore(), "Lantern Three")
        click(detail.window.decorView, "Buy chapters")
        StartDriver.waitFor("the bulk-buy sheet") { StartDriver.dialog(detail, "bulkBuy") != null }
        val sheet = StartDriver.dialog(detail, "bulkBuy")!!.window!!.decorView
        StartDriver.waitFor("the locked chapter's package") { "1 chapters" in sheet.texts() }
        // Switching to t4, which has a fullPrice of 6, replaces the chapter purchase with the
        // whole-book entry.
        detail.findViewById<ViewPager2>(R.id.bannerViewPager).currentItem = 2
        StartDriver.waitFor("the full-book entry") { "Buy the whole book" in detail.window.decorView.texts() }
        click(detail.window.decorView, "Buy the whole book")
        val dialog = ShadowDialog.getLatestDialog()
        StartDriver.screenshot(dialog.window!!.decorView, "i29-full-book")
        // The balance is read from the dialog before buying, so the check below holds whatever
        // balance reset the paywall left. For example, 25 shown means 19 afterwards.
        val coins = dialog.findViewById<TextView>(R.id.accountMoneyView).text.toString().toInt()
        dialog.findViewById<View>(R.id.buyBtn).performClick()
        // The chapter-buy button going away marks the purchase as done. The dialog must already be
        // closed by then.
        StartDriver.waitFor("the book bought") { detail.findViewById<View>(R.id.batchBuyBtn).visibility == View.GONE }
        assertFalse(dialog.isShowing)
        // what the next full-book dialog and the me tab show: the balance less the book's 6
        assertEquals(coins - 6, UserManager.getUser()!!.money)
    }

    @Test
    fun aTagOfTheDetailOpensItsBooks() {
        val detail = openLanternDetail(openBookstore(), "Lantern Three")
        // The search is limited to the tag list, so the "Wicks" text is not confused with other
        // text on the page.
        click(detail.findViewById(R.id.tagListView), "Wicks")
        val list = StartDriver.launchNext(BookListActivity::class.java).window.decorView
        // t3 and t4 both carry the Wicks tag.
        StartDriver.waitFor("the tag's books") { list.texts().containsAll(listOf("Lantern Three", "Lantern Four")) }
        // t1 is tagged Ink, Maps and Rivers only, so it must be absent.
        assertFalse("Quill One" in list.texts())
    }

    @Test
    fun aChannelPagesToItsEndWithoutRepeatingSections() {
        val list = openPagedChannel(openBookstore())
        val adapter = list.adapter as BookstoreTypeAdapter
        // Titles are read from the adapter's data rather than the screen, so sections scrolled off
        // screen still count.
        fun titles() = adapter.data.map { it.data.header.title }
        StartDriver.waitFor("the channel's last section") {
            // Scrolling to the last item inside the wait keeps asking for the next page until the
            // fourth section arrives.
            list.scrollToPosition(adapter.itemCount - 1)
            "Paged four" in titles()
        }
        // Five more scrolls to the end, each followed by 200 ms of app time, give any extra
        // load-more the chance to append a repeated section.
        repeat(5) { list.scrollToPosition(adapter.itemCount - 1); idle(200) }
        // Exactly the four sections in their order, none twice and no extra.
        assertEquals(listOf("Paged one", "Paged two", "Paged three", "Paged four"), titles())
        StartDriver.screenshot(main.window.decorView, "i21-channel-end")
    }

    /** A page of the channel that fails to come leaves its row to tap, which asks for it again. */
    @Test
    fun aChannelPageThatFailedIsAskedForAgainByATap() {
        val failed = AtomicBoolean(false)
        CDHttpRequest.addInterceptor { chain ->
            val body = Buffer().also { b -> chain.request().body?.writeTo(b) }.readUtf8()
            // Only a page of channel 90 past its first ("skip" other than 0) fails, and
            // compareAndSet makes sure it fails once. The retry and every other request go
            // through.
            if (chain.request().url.encodedPath.endsWith("getChannelDetails") && "\"channelId\":90" in body &&
                "\"skip\":0" !in body && failed.compareAndSet(false, true)
            ) {
                // An empty 500 answer stands for the page that failed to arrive.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("down").body("".toResponseBody()).build()
            } else chain.proceed(chain.request())
        }
        val list = openPagedChannel(openBookstore())
        val adapter = list.adapter as BookstoreTypeAdapter
        StartDriver.waitFor("the channel's last section") {
            list.scrollToPosition(adapter.itemCount - 1)
            val last = adapter.itemCount - 1
            // After the failure, the last row becomes the adapter's loading view. Tapping it must
            // ask for the same page again, and it is tapped on each poll until the fourth section
            // arrives.
            if (failed.get() && adapter.getItemViewType(last) == BaseQuickAdapter.LOADING_VIEW) list.findViewHolderForAdapterPosition(last)?.itemView?.performClick()
            "Paged four" in adapter.data.map { it.data.header.title }
        }
        // Proves the failure happened, so passing did not come only from a page that never failed.
        assertTrue(failed.get())
    }

    @Test
    fun aRankTappedRightAfterAnotherShowsOnlyItsBooks() {
        val store = openBookstore()
        click(store.requireView(), "Ranks")
        StartDriver.waitFor("the ranks") { "Top rated" in store.requireView().texts() }
        val ranks = store.childFragmentManager.fragments.filterIsInstance<BookstoreRankFragment>().first()
        val books = ranks.requireView().findViewById<RecyclerView>(R.id.bookListView).adapter as BookstoreRankAdapter
        // b5 in the list shows that the first rank's books have loaded, before the two quick taps.
        StartDriver.waitFor("the first rank's books") { books.data.any { it.bookId == "b5" } }
        click(ranks.requireView(), "Top rated")
        // Completed is tapped right after Top rated, so both answers can be in flight at once.
        click(ranks.requireView(), "Completed")
        StartDriver.waitFor("the Completed rank's books") { books.data.map { it.bookId }.containsAll(listOf("b1", "b4", "b5")) }
        // 1.5 s of app time lets a late Top rated answer land. The list must still hold only
        // Completed's three books, in order.
        idle(1500)
        assertEquals(listOf("b1", "b4", "b5"), books.data.map { it.bookId })
        StartDriver.screenshot(main.window.decorView, "i21-ranks")
    }

    @Test
    fun aBooksDetailShowsItsCellsAndKnowsTheShelf() {
        val store = openBookstore()
        // The comment is committed before the detail opens, so the detail's first load already
        // carries it.
        runBlocking { CommentRepository().commitBookComment("t1", "Inky and good", 5f) }
        val detail = openDetailOf(store, "Quill One")
        val cells = detail.findViewById<RecyclerView>(R.id.cellListView)
        // the first chapter's text, the author's other book, the comment
        StartDriver.waitFor("the first chapter's text") { "The ink ran north across the page and would not dry." in cells.texts() }
        // "Quill Two" is author ta's other book. The comment shows with its text, and its stars
        // must have a width.
        assertTrue(cells.texts().containsAll(listOf("(1)", "Quill Two", "Inky and good")))
        assertTrue("the comment's stars", cells.findViewById<View>(R.id.ratingView).width > 0)
        StartDriver.screenshot(detail.window.decorView, "i21-detail")
        // The cell list sits two levels inside the scrolling container. Scrolling it to the second
        // cell's top brings the lower cells on screen for the screenshot.
        val scroll = cells.parent.parent as View
        scroll.scrollTo(0, cells.top + cells.getChildAt(1).top)
        StartDriver.screenshot(detail.window.decorView, "i21-detail-cells")
        // a like counts, a report takes the comment away
        val comments = detail.findViewById<RecyclerView>(R.id.commentRecyclerView)
        comments.findViewById<View>(R.id.supportCountView).performClick()
        // One tap on the like count must take it to "1".
        StartDriver.waitFor("the like") { comments.findViewById<TextView>(R.id.supportCountView).text.toString() == "1" }
        detail.findViewById<View>(R.id.dislikeView).performClick()
        StartDriver.waitFor("the reported comment gone") { "Inky and good" !in cells.texts() }
        // the recommendations change batch
        val recommend = detail.findViewById<View>(R.id.refreshBtn).parent as View
        val before = recommend.texts()
        scroll.scrollTo(0, cells.top + recommend.top)
        StartDriver.screenshot(detail.window.decorView, "i21-detail-batch1")
        detail.findViewById<View>(R.id.refreshBtn).performClick()
        StartDriver.waitFor("the next batch") { recommend.texts() != before }
        StartDriver.screenshot(detail.window.decorView, "i21-detail-batch2")
        // on the shelf, the detail opened again offers no "Add to shelf"
        detail.findViewById<View>(R.id.addToBookshelfBtn).performClick()
        // A disabled add button marks the book as on the shelf.
        StartDriver.waitFor("the book on the shelf") { !detail.findViewById<View>(R.id.addToBookshelfBtn).isEnabled }
        detail.finish()
        // The store still shows the Paged channel, so Quill One can be tapped again without
        // reopening it.
        click(store.requireView(), "Quill One")
        val again = StartDriver.launchNext(BookDetailActivity::class.java)
        StartDriver.waitFor("the detail again") { "Ida Quill" in again.window.decorView.texts() }
        // Half a second of app time lets the detail's later loads finish, so a button enabled
        // again by them would be caught.
        idle(500)
        assertFalse(again.findViewById<View>(R.id.addToBookshelfBtn).isEnabled)
    }

    @Test
    fun searchHintsNameAnAuthorOnceAndRowsShowAllTagsAndSeveralBooks() {
        val store = openBookstore()
        // the first word's next page comes after the next word's first page: it must not replace that page
        var late = true
        val pagesLate = mutableListOf<String>()
        val nextWordAnswered = CountDownLatch(1)
        CDHttpRequest.addInterceptor { chain ->
            chain.proceed(chain.request()).also {
                if (late && chain.request().url.encodedPath.endsWith("search/doSearch")) {
                    val body = Buffer().also { b -> chain.request().body!!.writeTo(b) }.readUtf8()
                    if ("\"pageIndex\":2" in body) {
                        pagesLate += body
                        // The wait is capped at 10 seconds, so the interceptor cannot hang the
                        // test if "zebra" is never searched.
                        nextWordAnswered.await(10, TimeUnit.SECONDS)
                        Thread.sleep(300)
                    } else if ("zebra" in body) nextWordAnswered.countDown()
                }
            }
        }
        store.requireView().findViewById<View>(R.id.toolbar).performClick()
        val search = StartDriver.launchNext(SearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.searchInputView)
        val hints = search.findViewById<View>(R.id.searchHintListView)
        input.setText("ida")
        StartDriver.waitFor("the hints") { "Ida Quill" in hints.texts() }
        // The author's name must appear once in the hints, even if more than one of the author's
        // books matches.
        assertEquals(1, hints.texts().count { it == "Ida Quill" })
        // "mapmaker" appears only in t1's intro.
        input.setText("mapmaker")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<View>(R.id.searchResultListView)
        StartDriver.waitFor("the hit") { "Quill One" in results.texts() }
        // All three of t1's tags must show on its result row.
        assertTrue(results.texts().containsAll(listOf("Ink", "Maps", "Rivers")))
        StartDriver.screenshot(search.window.decorView, "i21-search-hit")
        input.setText("zebra")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The main looper is not advanced during this real sleep, so both answers are queued
        // before either reaches the views. late then turns off so that later searches pass through
        // untouched.
        Thread.sleep(1500) // the main looper idle: both answers are posted before either is delivered
        late = false
        // Exactly one page-2 request was held, and it was for the first word.
        assertTrue(pagesLate.single().contains("mapmaker"))
        // "zebra" has no hits, so the results page shows its recommendations.
        StartDriver.waitFor("the recommendations") { "You may like" in results.texts() }
        val row = search.findViewById<RecyclerView>(R.id.bookListRecyclerView)
        // More than one book laid out in the recommendation row.
        assertTrue("books on screen: ${row.childCount}", row.childCount > 1)
        StartDriver.screenshot(search.window.decorView, "i21-search-miss")
    }

    /** A hit's corner mark in colours written short (#f55) shows its text; the colours the app can't read are left out. */
    @Test
    fun aSearchHitsCornerMarkInShortColoursShows() {
        openBookstore().requireView().findViewById<View>(R.id.toolbar).performClick()
        val search = StartDriver.launchNext(SearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.searchInputView)
        // "flood" matches t2's intro, and t2's corner mark has the text "Flood".
        input.setText("flood")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<View>(R.id.searchResultListView)
        StartDriver.waitFor("the hit") { results.texts().containsAll(listOf("Quill Two", "Flood")) }
    }

    /** A cover rounded at its bottom start only (app:bottom_start_radius) cuts its bottom left corner, not the bottom right. */
    @Test
    fun aCoverRoundedAtItsBottomStartCutsTheBottomLeftCorner() {
        // The radius is set on the bottom start corner alone, and the other corners stay square.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bottom_start_radius, "50px").build()
        val cover = RoundCornerImageView(ApplicationProvider.getApplicationContext(), attrs)
        cover.setImageDrawable(ColorDrawable(Color.RED))
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        cover.measure(exactly, exactly)
        cover.layout(0, 0, 100, 100)
        val drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        cover.draw(Canvas(drawn))
        // With a 50 px radius, the arc's centre is at (50,50). Point (2,97) lies about 67 px from
        // it, outside the arc, so that pixel must be cut.
        assertEquals("bottom left", Color.TRANSPARENT, drawn.getPixel(2, 97))
        // (97,97) is in the bottom right corner, which has no radius, so it keeps the drawable's
        // red.
        assertEquals("bottom right", Color.RED, drawn.getPixel(97, 97))
    }

    /** A cover given a new ratio after its layout is measured again: its height follows the new ratio. */
    @Test
    fun aCoversRatioSetAfterLayoutChangesItsHeight() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build()
        val cover = RoundCornerImageView(ApplicationProvider.getApplicationContext(), attrs)
        val width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // At width 300 and ratio 1.5, the first measure gives a height of 300 / 1.5 = 200.
        cover.measure(width, height)
        cover.layout(0, 0, 300, cover.measuredHeight)
        // The ratio changes after layout, and the next measure must use it.
        cover.ratio = 3F
        cover.measure(width, height)
        // 300 / 3 = 100, so the height follows width divided by ratio.
        assertEquals(100, cover.measuredHeight)
    }

    /** A book added leaves "you may like"; a new user (the old one logged out) is offered it again. */
    @Test
    fun aBookAddedToTheShelfLeavesYouMayLikeUntilTheUserChanges() {
        val store = openBookstore()
        val tabs = main.findViewById<ViewGroup>(R.id.bottomTabLayout)
        // The second bottom tab is the shelf, whose "you may like" list must offer Quill Two
        // before the book is added.
        tabs.getChildAt(1).performClick()
        val likeList = main.findViewById<View>(R.id.bottomRecommendRecyclerView)
        StartDriver.waitFor("\"you may like\" with Quill Two") { "Quill Two" in likeList.texts() }
        tabs.getChildAt(0).performClick()
        // openDetailOf opens the Paged channel first, where Quill Two is listed.
        val detail = openDetailOf(store, "Quill Two")
        detail.findViewById<View>(R.id.addToBookshelfBtn).performClick()
        StartDriver.waitFor("the book on the shelf") { !detail.findViewById<View>(R.id.addToBookshelfBtn).isEnabled }
        detail.finish()
        tabs.getChildAt(1).performClick()
        // Adding the book must take it out of "you may like" and put it on the shelf.
        StartDriver.waitFor("Quill Two out of \"you may like\"") { "Quill Two" !in likeList.texts() }
        StartDriver.waitFor("Quill Two on the shelf") { "Quill Two" in main.findViewById<View>(R.id.bookRecyclerView).texts() }
        StartDriver.screenshot(main.window.decorView, "i21-shelf")
        // The third tab leads to settings, whose log-off switches to a new user.
        tabs.getChildAt(2).performClick()
        main.findViewById<View>(R.id.settingsContainer).performClick()
        StartDriver.launchNext(SettingsActivity::class.java).findViewById<View>(R.id.logoffContainer).performClick()
        tabs.getChildAt(1).performClick()
        // For the new user, the book is offered again and is not on the shelf.
        StartDriver.waitFor("Quill Two back in \"you may like\"") { "Quill Two" in likeList.texts() }
        StartDriver.waitFor("Quill Two off the new user's shelf") { "Quill Two" !in main.findViewById<View>(R.id.bookRecyclerView).texts() }
        StartDriver.screenshot(main.window.decorView, "i21-shelf-new-user")
    }
}
