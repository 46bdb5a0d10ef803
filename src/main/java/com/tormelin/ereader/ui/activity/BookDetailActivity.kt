/*
 * Shows one book's detail from BookDetailViewModel and lets the user page between the books of the
 * list it was opened from. bookId ties the screen together: the banner's page callback changes it,
 * load asks for its detail and shelf status, and observers drop answers that name another book.
 * page holds the last bound detail for the buttons, which wait for it. Cell actions (comment
 * support, reports, swapped recommendations) carry the cell's adapter position. The answers come
 * back with it as extData, so each answer reaches that cell's holder.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookCornerMark
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookDetailTypeAdapterItem
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.BookDetailAdapter
import com.tormelin.ereader.ui.adapter.BookDetailBannerAdapter
import com.tormelin.ereader.ui.adapter.BookDetailBannerBAdapter
import com.tormelin.ereader.ui.adapter.BookDetailTagListAdapter
import com.tormelin.ereader.ui.dialog.BuyFullBookDialog
import com.tormelin.ereader.ui.fragment.BookDetailReportDialogFragment
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.RewardGiftDialogFragment
import com.tormelin.ereader.ui.widget.BookDetailAreaBase
import com.tormelin.ereader.ui.widget.BookDetailMarketArea
import com.tormelin.ereader.ui.widget.BookDetailS8BannerArea
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.BookDetailViewModel
import com.zhpan.bannerview.BaseBannerAdapter

/**
 * A book's detail: cover, title, author, score, tags, introduction and chapters, then the server's
 * cells (comments, the author's other books, recommendations, the first chapter). From here the
 * user adds the book to the shelf, reads it, opens its chapters, comments or author's books, or
 * reports it. Opened over a list, the banner (the user config's style) pages through its books.
 */
class BookDetailActivity : BaseBizActivity(), BookDetailAdapter.Listener,
    BulkBuyDialogFragment.OnBulkBuyDialogFragmentListener, BookDetailAreaBase.Listener {

    companion object {
        /** Opens one book; nothing without a context or a book id. */
        fun start(
            context: Context?, bookId: String, coverUrl: String = "", sendId: String = "",
            cornerMark: BookCornerMark = BookCornerMark(), sendShow: Boolean = false,
        ) = start(context, arrayListOf(BookDetailBannerItem(bookId, coverUrl, cornerMark, sendId)), 0, false, sendShow)

        /** Opens the book at [position] of a list the user came from. */
        fun start(
            context: Context?, books: ArrayList<BookDetailBannerItem>, position: Int, fromBookstore: Boolean = false,
            sendShow: Boolean = false,
        ) {
            // A position outside the list opens nothing, and so does a blank book id at that
            // position.
            val book = books.getOrNull(position) ?: return
            if (context == null || book.bookId.isBlank()) return
            context.startActivity(Intent(context, BookDetailActivity::class.java).apply {
                // The whole list goes into the intent as a Serializable ArrayList, and doOnCreated
                // reads it back with getSerializableExtra so the banner can page through it.
                putExtra("books", books)
                putExtra("position", position)
                putExtra("fromBookstore", fromBookstore)
                putExtra("sendShow", sendShow)
            })
        }
    }

    /**
     * This is the book now shown. The banner's page callback changes it, and every answer that
     * names a book is compared with it.
     */
    private var bookId = ""
    /**
     * These are the banner's items. bind fills in their name, author and other fields from each
     * loaded detail.
     */
    private var books = ArrayList<BookDetailBannerItem>()
    /**
     * The dialog is kept so that a successful full-book purchase can dismiss it.
     */
    private var fullBookDialog: BuyFullBookDialog? = null
    private val tagAdapter by lazy { BookDetailTagListAdapter() }
    /**
     * This flag is passed on to the author-book list and to detail screens opened from
     * recommendations.
     */
    private var fromBookstore = false
    /**
     * This is the detail bound for bookId. It is null before the first answer and after a banner
     * page change, and the buttons that need it do nothing until it is set again.
     */
    private var page: BookDetailPage? = null
    private val adapter by lazy { BookDetailAdapter(this) }
    private val viewModel by lazy { getViewModel(BookDetailViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_book_detail

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Without the extra, the list holds one default item, so it is never empty. coerceIn(0,
        // size - 1) on an empty list would throw, because the range would be 0..-1.
        @Suppress("UNCHECKED_CAST")
        books = intent.getSerializableExtra("books") as? ArrayList<BookDetailBannerItem> ?: arrayListOf(BookDetailBannerItem())
        // A position past the end is clamped, e.g. 7 in a list of 5 becomes 4, and a negative
        // position becomes 0.
        val position = intent.getIntExtra("position", 0).coerceIn(0, books.size - 1)
        val book = books[position]
        bookId = book.bookId
        fromBookstore = intent.getBooleanExtra("fromBookstore", false)
        // The item's own cover shows at once. bind loads the detail's cover over it later.
        header<ImageView>(R.id.bookCoverView).loadImage(book.bookCoverUrl, R.drawable.default_book_cover_icon)
        findViewById<RecyclerView>(R.id.cellListView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookDetailActivity.adapter
        }
        adapter.setListener(this)
        findViewById<RecyclerView>(R.id.tagListView).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = tagAdapter
        }
        // A tag with a blank or missing link does nothing, because openLink skips it.
        tagAdapter.setOnItemClickListener { _, _, index -> openLink(tagAdapter.getItem(index)?.link) }
        findViewById<BookDetailMarketArea>(R.id.marketArea).mListener = this
        findViewById<BookDetailS8BannerArea>(R.id.s8BannerArea).mListener = this
        setUpBanner(position)
        for (id in intArrayOf(R.id.backBtn, R.id.authorView, R.id.catalogView, R.id.addToBookshelfBtn, R.id.readBtn,
                R.id.commentBtn, R.id.rewardBtn, R.id.reportBtn, R.id.batchBuyBtn)) {
            // All nine buttons share onClick, which tells them apart by view id.
            findViewById<View>(id).setOnClickListener(::onClick)
        }
        // Only successes are used. An Error leaves the screen and page as they were.
        viewModel.bookDetailLiveData.observe(this) { result ->
            val detail = (result as? ViewResult.Success)?.data ?: return@observe
            // an answer for a book no longer chosen in the banner is dropped, and the chosen one asked again (a later
            // posted answer replaces one not yet delivered)
            if (detail.content.bookId != bookId) return@observe load()
            page = detail
            bind(detail)
        }
        // The answer names the book that was added. An answer for a book the banner has since left
        // is ignored.
        viewModel.addToBookshelfLiveData.observe(this) {
            if (it != bookId) return@observe
            findViewById<TextView>(R.id.addToBookshelfBtn).isEnabled = false
            ToastUtil.show(this, getString(R.string.bookstore_add_to_bookshelf_success))
        }
        viewModel.readIntentionLiveData.observe(this) { ReadBookActivity.start(this, it) }
        viewModel.reportBookLiveData.observe(this) { result ->
            val reasons = (result as? ViewResult.Success)?.data?.reasonList ?: return@observe
            // The dialog opens only for a successful answer that carries a reason list. It reports
            // whichever book is current when the answer arrives.
            BookDetailReportDialogFragment.newInstance(bookId, reasons).show(supportFragmentManager, "report")
        }
        // cellHolder finds the cell by extData. When extData is null or that cell is not laid out,
        // the new books are not applied.
        viewModel.refreshPageLiveData.observe(this) { result ->
            cellHolder(result.extData)?.let { adapter.updateRecommendBooks(it, result.extData!!, result.data.item.recommendBooks, result.data.skipBooks) }
        }
        viewModel.chapterParseLiveData.observe(this) { adapter.updateChapterContent(it.bookId, it.content) }
        viewModel.localBookStatusLiveData.observe(this) {
            // This observer can only turn the button off. A book not on the shelf keeps the state
            // that bind set.
            if (it.bookId == bookId && it.inBookshelf) findViewById<TextView>(R.id.addToBookshelfBtn).isEnabled = false
        }
        viewModel.supportCommentResultLiveData.observe(this) { result ->
            if (result.data.message.isNotBlank()) ToastUtil.show2(this, result.data.message)
            // The server's message shows whether or not the action succeeded. The cell changes
            // only on success.
            if (result.data.success) cellHolder(result.extData)?.let {
                adapter.updateCommentSupport(it, result.data.hasSupported, result.data.commentId, result.data.position)
            }
        }
        viewModel.reportCommentResultLiveData.observe(this) { result ->
            if (result.data.message.isNotBlank()) ToastUtil.show2(this, result.data.message)
            if (result.data.success) cellHolder(result.extData)?.let {
                // The removed comment's cell is found by its position, and its list index goes
                // with it.
                adapter.removeComment(it, result.extData!!, result.data.commentId, result.data.position)
            }
        }
        // The bulk-buy dialog opens from the chapter id the view model returns, for the book
        // current at that moment.
        viewModel.bulkBuyChapterIdLiveData.observe(this) {
            BulkBuyDialogFragment.newInstance(bookId, it, false, "bookDetail").show(supportFragmentManager, "bulkBuy")
        }
        // A success closes the purchase dialog and reloads the detail. An error only shows its
        // message and leaves the dialog open.
        viewModel.buyFullBookLiveData.observe(this) { result ->
            if (result is ViewResult.Success) {
                fullBookDialog?.dismiss()
                load()
            } else if (result is ViewResult.Error) {
                ToastUtil.show(this, result.exception?.message)
            }
        }
        // This is the first load, after every observer above is registered.
        load()
    }

    /** A view of the header (the banner's pages and the S8 card have views of the same ids). */
    private fun <T : View> header(id: Int): T = findViewById<View>(R.id.bookHeaderView).findViewById(id)

    /**
     * Asks for both the detail and the local shelf status. It runs on the first open, on a banner
     * page change, when the countdown ends, after a finished bulk buy and after a full-book
     * purchase.
     */
    private fun load() {
        viewModel.getBookDetail(bookId)
        viewModel.checkLocalBookStatus(bookId)
    }

    /**
     * The banner over the books the user came from, unless the user config says none (then the S8
     * style shows its card of the book); choosing a page loads that book.
     */
    private fun setUpBanner(position: Int) {
        val config = AppBizDataManager.userConfig
        // A value of 1 turns the banner off. The header then keeps its single cover, and banner
        // style 2 also shows the S8 card.
        if (config.bookDetailBannerScrollerAble == 1) {
            if (config.bannerStyle == 2) findViewById<View>(R.id.s8BannerArea).visibility = View.VISIBLE
            return
        }
        // Style 1 uses the plain adapter. Any other style uses the B adapter, whose click handler
        // is set here.
        val banner: BaseBannerAdapter<BookDetailBannerItem> = if (config.bannerStyle == 1) BookDetailBannerAdapter() else
            BookDetailBannerBAdapter().apply {
                setOnItemClickListener(object : BookDetailBannerBAdapter.OnItemClickListener {
                    override fun onItemClick(viewId: Int, position: Int) {
                        // A click on the page of the book now loaded opens its category link.
                        // Clicks on other pages, or before the detail arrives, do nothing.
                        if (books.getOrNull(position)?.bookId == bookId) openLink(page?.content?.categoryLink)
                    }
                })
            }
        banner.setData(books)
        // The header's own cover is hidden because the banner's pages take its place.
        header<View>(R.id.bookCoverView).visibility = View.GONE
        findViewById<ViewPager2>(R.id.bannerViewPager).run {
            visibility = View.VISIBLE
            // Only styles other than 1 set a fixed height of 230 dp, e.g. 690 px at density 3.0.
            if (config.bannerStyle != 1) layoutParams.height = (230 * resources.displayMetrics.density).toInt()
            adapter = banner
            // false shows the start page without a scroll. The callback is registered after this,
            // so the start position does not trigger a second load.
            setCurrentItem(position, false)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val chosen = books.getOrNull(position)?.bookId ?: return
                    // Selecting the book already shown does nothing.
                    if (chosen == bookId) return
                    bookId = chosen
                    // page is cleared so the buttons wait for the new book's detail instead of
                    // acting on the old one.
                    page = null
                    load()
                }
            })
        }
    }

    private fun openLink(link: String?) {
        // Null or blank links are ignored. Anything else goes to NdActionUtil.
        if (!link.isNullOrBlank()) NdActionUtil.openAction(this, link)
    }

    override fun onLinkClick(link: String) = openLink(link)

    /** The offer's countdown ended: the detail loads again. */
    override fun onCountdownEnd() = load()

    override fun onBulkBuyFinished(bookId: String, success: Boolean) {
        // Only a successful buy for the book now shown reloads it. Answers for a book the banner
        // has left are ignored.
        if (success && bookId == this.bookId) load()
    }

    /** Back in front (say from the reader): the shelf state and read record are checked again. */
    override fun onRestart() {
        super.onRestart()
        viewModel.checkLocalBookStatus(bookId)
    }

    override fun onDestroy() {
        // The market area's countdown is reset before the activity's own teardown.
        findViewById<BookDetailMarketArea>(R.id.marketArea)?.resetCountdown()
        super.onDestroy()
    }

    /** The holder of the cell at adapter position [listIndex], if it is laid out. */
    private fun cellHolder(listIndex: Int?) = listIndex?.let {
        // This gives null for a position that is not laid out, and the cast gives null for a
        // holder of another type.
        findViewById<RecyclerView>(R.id.cellListView).findViewHolderForAdapterPosition(it) as? BaseViewHolder
    }

    private fun bind(detail: BookDetailPage) {
        val info = detail.content
        header<ImageView>(R.id.bookCoverView).loadImage(info.coverUrl, R.drawable.default_book_cover_icon)
        header<TextView>(R.id.bookNameView).text = info.name
        findViewById<TextView>(R.id.authorView).text = info.authorName
        findViewById<TextView>(R.id.scoreView).text = info.score
        findViewById<TextView>(R.id.tagsView).text = info.category
        tagAdapter.setNewData(info.tags)
        findViewById<TextView>(R.id.introView).text = info.introduce
        // The chapter name and the update remark are joined by two spaces, with blanks dropped,
        // e.g. "Chapter 12" and "" give "Chapter 12".
        findViewById<TextView>(R.id.catalogView).text = listOf(info.catalog.chapterName, info.catalog.updateRemark).filter { it.isNotBlank() }.joinToString("  ")
        findViewById<TextView>(R.id.addToBookshelfBtn).isEnabled = !detail.navigation.inBookshelf
        findViewById<BookDetailMarketArea>(R.id.marketArea).showMarketInfo(info.marketInfo)
        findViewById<TextView>(R.id.batchBuyBtn).run {
            // The button is hidden when the server sends no batch-buy offer, and then its prompt
            // is null.
            visibility = if (detail.navigation.batchBuy == null) View.GONE else View.VISIBLE
            text = detail.navigation.batchBuy?.prompt
        }
        findViewById<BookDetailS8BannerArea>(R.id.s8BannerArea).bindBookInfo(info)
        // This is the loaded book's item in the banner list. An index of -1 makes getOrNull give
        // null, and then no item is updated.
        val index = books.indexOfFirst { it.bookId == info.bookId }
        books.getOrNull(index)?.run {
            // The item's own cover and corner mark are kept when they are set. The name, author,
            // category, remark and age tag always come from the detail.
            if (bookCoverUrl.isBlank()) bookCoverUrl = info.coverUrl
            if (cornerMark.text.isNullOrBlank()) cornerMark = info.cornerMark
            bookName = info.name
            bookAuthorName = info.authorName
            bookCategory = info.category
            bookRemark = info.bookRemark
            bookAgeTag = info.ageTag
            // its page bound again in place (a data change would have the pager choose a page of its own)
            val pages = findViewById<ViewPager2>(R.id.bannerViewPager).getChildAt(0) as RecyclerView
            // Only a page that is laid out is rebound.
            pages.findViewHolderForAdapterPosition(index)?.let { pages.adapter?.bindViewHolder(it, index) }
        }
        adapter.setBookInfo(info)
        // Each server cell is wrapped as an adapter item, and the list replaces the previous
        // book's cells.
        adapter.setNewData(detail.cellList.mapTo(ArrayList()) { BookDetailTypeAdapterItem(it) })
    }

    private fun onClick(v: View) {
        // info is null until a detail is bound, so the book actions that need it do nothing until
        // then.
        val info = page?.content
        when (v.id) {
            R.id.backBtn -> finish()
            // The author comes from the first cell that has an author id. Without one, the click
            // does nothing.
            R.id.authorView -> page?.cellList?.firstOrNull { it.authorBooks.authorId.isNotBlank() }?.let {
                AuthorBookListActivity.start(this, bookId, it.authorBooks.authorId, fromBookstore)
            }
            R.id.catalogView -> if (info != null) ChapterListActivity.start(this, bookId, info.name, info.authorName, info.coverUrl)
            R.id.addToBookshelfBtn -> if (info != null) viewModel.addToBookshelf(bookId, info.chapterId.toString())
            R.id.readBtn -> if (info != null) viewModel.startRead(bookId, info.name)
            R.id.commentBtn -> CommentListActivity.start(this, bookId)
            R.id.rewardBtn -> RewardGiftDialogFragment.newInstance(bookId).show(supportFragmentManager, "rewardGiftDialogFragment")
            R.id.reportBtn -> viewModel.getBookReportReasonList(bookId)
            R.id.batchBuyBtn -> {
                val batchBuy = page?.navigation?.batchBuy ?: return
                if (info == null) return
                // An isMulti of 1 asks for a chapter id, and bulkBuyChapterIdLiveData then opens
                // the bulk dialog. Any other value opens the full-book dialog at fullPrice.
                if (batchBuy.isMulti == 1) viewModel.getBulkBuyChapterId(bookId, info.chapterId.toString()) else buyFullBook(
                    FullBook(bookId, info.name, info.authorName, info.coverUrl, batchBuy.fullPrice)
                )
            }
        }
    }

    private fun buyFullBook(fullBook: FullBook) {
        // The dialog is stored before the buy so that a success in buyFullBookLiveData can dismiss
        // it.
        fullBookDialog = BuyFullBookDialog(this).apply {
            show()
            bindBook(fullBook)
            setListener(object : BuyFullBookDialog.OnBuyFullBookListener {
                override fun onBuyClick() = viewModel.buyFullBook(fullBook)

                override fun onRechargeClick() = PayBizManager.startRecharge(this@BookDetailActivity)
            })
        }
    }

    override fun onRecommendClick(ndactionStr: String, bookDetailBannerList: ArrayList<BookDetailBannerItem>, position: Int) {
        // Opens another detail screen over the recommended list, stacked on this one.
        start(this, bookDetailBannerList, position, fromBookstore)
    }

    override fun onCommentClick(bookId: String, commentId: String) = CommentListActivity.start(this, bookId)

    override fun onAuthorClick(bookId: String, authorId: String) = AuthorBookListActivity.start(this, bookId, authorId, fromBookstore)

    override fun onSkipBooksClick(listIndex: Int, listId: Int, skipBooks: Int) {
        // Without a loaded page there is no channel or scheme id, so nothing is requested.
        val detail = page ?: return
        // listIndex goes with the request so the answer can find this cell again through
        // cellHolder.
        viewModel.bookDetailChangeBooks(detail.channelId, detail.schemeId, listId, bookId, skipBooks, listIndex)
    }

    override fun onViewAllCommentsClick(bookId: String) = CommentListActivity.start(this, bookId)

    override fun onWriteCommentClick(bookId: String) = CommentListActivity.start(this, bookId)

    override fun onCommentSupportClick(listIndex: Int, comment: Comment, position: Int) =
        viewModel.commitSupport(listIndex, comment.commentId, true, position)

    override fun onCommentDislikeClick(listIndex: Int, comment: Comment, position: Int) =
        viewModel.commitReport(listIndex, comment.commentId, position)

    override fun onStartReadClick(ndactionStr: String) {
        // Reading waits for the detail, which supplies the book name.
        page?.content?.let { viewModel.startRead(bookId, it.name) }
    }

    /**
     * The parsed content comes back through chapterParseLiveData, keyed by book id.
     */
    override fun onFirstChapterClick(bookId: String, downloadUrl: String) = viewModel.getChapterContent(bookId, downloadUrl)
}
