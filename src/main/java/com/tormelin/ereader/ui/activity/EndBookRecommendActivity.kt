/*
 * Shows a paged recommendation list for one book in a BookstoreTypeAdapter, with a header view
 * that holds the page's remark text. start stores the page through IntentDataHelper and passes the
 * returned key and the book id as extras. doOnCreated reads both back and finishes if either is
 * missing, then binds views, registers observers and requests the first page. Page results arrive
 * through LiveData and replace or append rows according to readyToRefreshBookstore. A running
 * scroll offset is compared with a threshold taken from the type-23 row to swap the toolbar
 * buttons for a bottom bar that reads or shelves the last clicked book.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.widget.NestedRecyclerView
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import com.tormelin.ereader.util.IntentDataHelper
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.EndBookRecommendViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Implements View.OnClickListener so that every toolbar and bottom-bar button set up in bindViews
 * goes to the single onClick dispatcher.
 */
class EndBookRecommendActivity : BaseBizActivity(), View.OnClickListener {

    /**
     * Book id from the "bookId" extra. It is sent with every getEndChannelDetails request, and
     * doOnCreated finishes the activity when the extra is blank.
     */
    private var bookId: String = ""

    /**
     * Replaced in doOnCreated by the page restored from IntentDataHelper. Its channel supplies
     * currentChannelId and extData, and it also supplies schemeId and bookRemark.
     */
    private var page: EndBookRecommendPage = EndBookRecommendPage()

    /** Scroll offset past which the bottom operate group is shown. */
    private var highlightHeight = getDp(999999)

    /**
     * Time in milliseconds of the last pull-to-refresh gesture, used to throttle refreshes to one
     * per 5000 ms. An error result resets it to 0 so that the next pull is accepted at once.
     */
    private var lastRefreshBookstoreTime = 0L

    /**
     * Set by loadData and consumed by onPageLoaded. When it is set, the next successful page
     * replaces the list instead of appending to it, so load-more results always append.
     */
    private var readyToRefreshBookstore = false

    /**
     * Book whose read button was last clicked in a row. refreshHighlightItem rebinds rows only for
     * this book's id.
     */
    private var highlightBooksById: BookstoreChannelItemBook? = null

    /**
     * Book last clicked in the list. The bottom bar's title, read button text and add button
     * follow this book, and their clicks act on it.
     */
    private var bookByIdForBottomBar: BookstoreChannelItemBook? = null

    private var mAddToBookshelfBtn: ImageView? = null

    private var mStartReadBtn: TextView? = null

    private var mOperateGroupView: View? = null

    private var mDividerView: ImageView? = null

    private var mBookRemarkView: TextView? = null

    private var mHeadView: View? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var bookstoreRecyclerView: NestedRecyclerView? = null

    private var mSwitchBookBtn: TextView? = null

    private var mGotoBookstoreBtn: TextView? = null

    private var mGotoBookshelfBtn: TextView? = null

    private var mTitleView: TextView? = null

    private var mBackBtn: ImageView? = null

    private var mRootView: View? = null

    /**
     * Lazy, so the first use in doOnCreated creates it after the activity exists, since the
     * activity is passed as its second argument.
     */
    private val adapter: BookstoreTypeAdapter by lazy {
        BookstoreTypeAdapter(null, this, true)
    }
    /**
     * Paging cursors copied from the last loaded BookstoreChannelPage. Load-more requests send
     * them back; loadData sends 0 for both instead.
     */
    private var currentSkipBooks: Int = 0
    private var currentSkip: Int = 0
    /**
     * Channel extData sent with every page and row request.
     */
    private var extData: String = ""
    /**
     * Channel and scheme ids taken from the page in doOnCreated and sent with every request.
     */
    private var currentChannelId = 0
    private var currentSchemeId = 0
    /**
     * Position of the last type-23 row found by scheduleScrollToSection. Posted scrolls read it
     * only when they run.
     */
    private var targetPosition: Int = 0
    /**
     * Sum of every dy reported by the list's scroll listener, so it tracks the distance scrolled
     * from the top in pixels. bindChapterContent also adds it to a row's on-screen top to put the
     * threshold in the same coordinates.
     */
    private var offset = 0
    /**
     * True between onResume and onPause. onSectionItemClick drops clicks while it is false.
     */
    private var resuming: Boolean = false

    private val viewModel by lazy {
        getViewModel(EndBookRecommendViewModel::class.java)
    }

    /**
     * The extras are checked before any view work, so an invalid launch finishes without inflating
     * the list or sending requests.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        val endBookRecommendString = intent?.getStringExtra("endBookRecommendPage")
        if (endBookRecommendString.isNullOrEmpty()) {
            finish()
            return
        }
        // finish() returns Unit, so the let block only executes the return. When takeExtra yields
        // null, the activity finishes and onCreate work stops here.
        page = (IntentDataHelper.takeExtra(endBookRecommendString) as EndBookRecommendPage?)
            ?: finish().let { return }

        // A page without a channel cannot supply the ids for requests, so the activity finishes
        // the same way.
        val channel = page.channel ?: finish().let { return }

        currentChannelId = channel.id
        currentSchemeId = page.schemeId
        extData = channel.extData

        val bookIdExtra = intent?.getStringExtra("bookId")
        if (bookIdExtra.isNullOrBlank()) {
            finish()
            return
        }
        bookId = bookIdExtra

        // Must run before addHeaderView and setOnLoadMoreListener below, which use mHeadView and
        // bookstoreRecyclerView.
        bindViews()

        observeViewModel()

        observeLiveEvents()

        adapter.addHeaderView(mHeadView)

        adapter.setLoadMoreView(SimpleLoadMoreView())
        // Load-more requests pass the current data size and the cursors from the last page.
        // onPageLoaded then appends the result, because readyToRefreshBookstore is false after the
        // first load.
        adapter.setOnLoadMoreListener({
            viewModel.getEndChannelDetails(
                extData,
                bookId,
                currentChannelId,
                currentSchemeId,
                adapter.data.size,
                skip = currentSkip,
                skipBooks = currentSkipBooks
            )
        }, bookstoreRecyclerView)

        adapter.setAdapterListener(object : BookstoreTypeAdapter.OnAdapterListener {
            override fun onBookClick(book: BookstoreChannelItemBook) {
                // Remembering the book before the refresh call lets refreshBottomBar pass its id
                // check, so a click always updates the bar for that book.
                bookByIdForBottomBar = book
                refreshBottomBar(book.bookId)
            }
            override fun onActionLinkClick(ndActionStr: String) {
                val action = NdActionUtil.openAction(this@EndBookRecommendActivity, ndActionStr)
                if (action != null) {
                    return
                }
                // Links that NdActionUtil.openAction does not take and that start with http open in
                // the web view. Other links are parsed for action id 9004, which opens a book
                // list, or 9002, which opens book details; any other id is ignored.
                if (ndActionStr.startsWith("http") || ndActionStr.startsWith("https")) {
                    CDWebViewActivity.startFromContext(this@EndBookRecommendActivity, ndActionStr)
                } else {
                    try {
                        NdActionUtil.parseAction(ndActionStr)?.let {
                            val actionId =
                                it.parsedActionParamsMap["actionid"] as? String? ?: ""
                            if (actionId.equals("9004", true)) {
                                val title = it.parsedActionParamsMap["title"] as? String? ?: ""
                                val categoryId = it.parsedActionParamsMap["id"] as? String? ?: ""
                                val categoryType = it.parsedActionParamsMap["type"] as? String? ?: ""
                                val channel =
                                    it.parsedActionParamsMap["channel"] as? String? ?: "0"
                                val sendId =
                                    it.parsedActionParamsMap["sendid"] as? String? ?: ""
                                val schemeId =
                                    (it.parsedActionParamsMap["schemeid"] as? String?)?.toIntOrNull()
                                        ?: 0
                                val channelId =
                                    (it.parsedActionParamsMap["channelid"] as? String?)?.toIntOrNull()
                                        ?: 0

                                BookListActivity.start(
                                    this@EndBookRecommendActivity,
                                    title,
                                    categoryId,
                                    categoryType,
                                    channel,
                                    sendId = sendId,
                                    schemeId = schemeId,
                                    channelId = channelId
                                )
                            } else if (actionId.equals("9002", true)) {
                                val bookId = it.parsedActionParamsMap["bookid"] as? String? ?: ""
                                val sendId = it.parsedActionParamsMap["sendid"] as? String? ?: ""
                                BookDetailActivity.start(
                                    this@EndBookRecommendActivity, bookId,
                                    sendId = sendId
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun isBookRead(bookId: String): Boolean {
                return viewModel.isBookRead(bookId)
            }

            override fun onSectionBookClick(
                position: Int,
                sectionBook: BookstoreChannelItemBook,
                sectionBookList: java.util.ArrayList<BookstoreChannelItemBook>
            ) {

                this@EndBookRecommendActivity.onSectionItemClick(position, sectionBook, sectionBookList)
            }

            override fun onBookReadClick(book: BookstoreChannelItemBook) {
                // Only records the book. The row is rebound later by refreshHighlightItem, when a
                // bookshelf event or bookIdLiveData reports the same id.
                highlightBooksById = book
            }

            override fun onDownloadRequest(bookId: String, downloadUrl: String) {
                viewModel.getChapterContent(bookId, downloadUrl)
            }

            // Called when a row is shown. The view model is asked for fresh contents for that row,
            // which come back through typeRefreshLiveData.
            override fun onListItemShow(
                listId: Int,
                listIndex: Int,
                skipBooks: Int,
                take: Int,
                itemType: Int
            ) {
                viewModel.getBookstoreTypeItemRefresh(
                    extData,
                    currentChannelId,
                    currentSchemeId,
                    listId,
                    listIndex,
                    skipBooks,
                    take,
                    itemType
                )
            }
        })
        // The layout manager is set before the adapter. refreshHighlightItem and scrolling both
        // depend on it being a LinearLayoutManager.
        bookstoreRecyclerView?.layoutManager =
            LinearLayoutManager(bookstoreRecyclerView!!.context, RecyclerView.VERTICAL, false)
        bookstoreRecyclerView?.adapter = adapter


        // Read records are requested before the first page, because isBookRead answers the
        // adapter's and the bottom bar's read-state questions.
        viewModel.getAllReadRecordEntity()

        // init = true sends false as the sixth argument, while a pull refresh sends true.
        loadData(true)

        mBookRemarkView?.text = page.bookRemark
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_end_book_recommend
    }

    /**
     * Night mode gives both system bars the dark background used by the root view; day mode uses
     * white bars with dark text.
     */
    override fun initSystemBar() {
        if(ReadBookControl.getInstance().isNightMode){
            val color = "#18181a".toColorInt()
            setupCommonSystemBar(color, color, false, false)
            mSystemBar.startImmersiveMode(color, color)
        } else {
            mSystemBar.apply {
                startImmersiveMode(
                    Color.WHITE,
                    Color.WHITE
                )
                setStatusBarTextColorDark(true)
                setNavigationBarTextColorDark(true)
            }
        }
    }

    /**
     * 绑定观察者
     */
    private fun observeViewModel() {
        /* 阅读意图数据回调 */
        viewModel.readIntentionLiveData.observe(this) {
            // A null intention means there is nothing to open, so no reader is started.
            if (it == null) {
                return@observe
            }
            ReadBookActivity.start(this, it)
        }

        /* 章节解析数据回调 */
        viewModel.chapterParseLiveData.observe(this) {
            // Chapter text is placed into visible type-23 rows, and that step also moves the
            // scroll threshold for the bottom bar.
            bindChapterContent(it.bookId, it.content)
        }

        viewModel.channelPageLiveData.observe(this) {
            // The spinner is stopped for every result, including Loading, so it does not stay on
            // during load-more requests.
            swipeRefreshLayout?.isRefreshing = false
            when (it) {
                is ViewResult.Loading -> {

                }

                is ViewResult.Success -> {
                    it.data?.let {
                        onPageLoaded(it)
                    }
                }

                is ViewResult.Error -> {
                    // Clearing the throttle time lets the user retry with a pull at once after an
                    // error.
                    lastRefreshBookstoreTime = 0L
                    adapter.loadMoreFail()
                }
            }
        }
        viewModel.typeRefreshLiveData.observe(this) {
            // Results with a negative position, an itemType of -1, or a position beyond the
            // current data are dropped, so a row refresh that arrives after the list shrank cannot
            // index past the end.
            if (it.position < 0 || it.itemType == -1) {
                return@observe
            }
            if (it.position >= adapter.data.size) {
                return@observe
            }
            // position is a data index, not an adapter position, because it is checked against
            // adapter.data.size. The header is not counted.
            adapter.setData(
                it.position,
                BookstoreTypeAdapterItem(
                    BookstoreChannelItem(
                        it.header, it.bookList,
                        it.tagList,
                        it.banner,
                        it.skipBooks
                    )
                )
            )
        }
        viewModel.bookIdLiveData.observe(this) {
            refreshHighlightItem(it)
            refreshBottomBar(it)
        }

    }

    /**
     * Bookshelf changes made anywhere in the app update the matching row and the bottom bar. A
     * read-record change only asks the view model to reload that book's record.
     */
    private fun observeLiveEvents() {
        LiveEventBus.get<String>("bookshelfAddBook").observe(this) {
            this.refreshHighlightItem(it)
            this.refreshBottomBar(it)
        }

        LiveEventBus.get<String>("bookshelfRemoveBook").observe(this) {
            this.refreshHighlightItem(it)
            this.refreshBottomBar(it)
        }
        LiveEventBus.get<String>("readRecordEntityAddOrUpdate").observe(this) {
            viewModel.refreshReadRecordEntityWithBookId(it)
        }
    }

    private fun bindViews() {
        mRootView = findViewById(R.id.rootView)

        mBackBtn = findViewById(R.id.backBtn)
        mTitleView = findViewById(R.id.titleView)
        mGotoBookshelfBtn = findViewById(R.id.gotoBookshelfBtn)
        mGotoBookstoreBtn = findViewById(R.id.gotoBookstoreBtn)
        mSwitchBookBtn = findViewById(R.id.switchBookBtn)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        bookstoreRecyclerView = findViewById(R.id.bookstoreRecyclerView)

        // Inflated without a parent because doOnCreated adds it to the adapter as a header view.
        mHeadView = LayoutInflater.from(this).inflate(
            R.layout.activity_end_book_recommend_rv_head,
            null
        )
        mBookRemarkView = mHeadView?.findViewById(R.id.bookRemarkView)
        mDividerView = mHeadView?.findViewById(R.id.dividerView)
        mOperateGroupView = findViewById(R.id.operateGroupView)
        mStartReadBtn = findViewById(R.id.startReadBtn)
        mAddToBookshelfBtn = findViewById(R.id.addToBookshelfBtn)
        // Top and bottom padding follow the safe insets each time they are applied, and the left
        // and right padding are kept. onDestroy removes this listener.
        mRootView?.doOnApplyWindowInsets { insets, _, _ ->
            mRootView?.setPadding(
                mRootView?.paddingLeft ?: 0,
                insets.getTopSafeInsets().top,
                mRootView?.paddingRight ?: 0,
                insets.getBottomSafeInsets().bottom
            )
        }
        // Every themed view is colored here once, so a night-mode change while the screen is open
        // is not picked up.
        if (ReadBookControl.getInstance().isNightMode) {
            mRootView?.setBackgroundColor("#18181a".toColorInt())
            mBackBtn?.setImageResource(R.drawable.toolbar_back_btn_night)
            mTitleView?.setTextColor("#8c8c8c".toColorInt())
            mGotoBookshelfBtn?.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.end_book_recommend_toolbar_bookshelf_night, 0, 0
            )
            mGotoBookshelfBtn?.setTextColor("#DEFFFFFF".toColorInt())
            mGotoBookstoreBtn?.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.end_book_recommend_toolbar_bookstore_night, 0, 0
            )
            mGotoBookstoreBtn?.setTextColor("#DEFFFFFF".toColorInt())
            mSwitchBookBtn?.setTextColor(
                resources.getColor(
                    R.color.main_primary_night_color
                )
            )
            mSwitchBookBtn?.setBackgroundResource(R.drawable.end_book_recommend_toolbar_switch_book_btn_night_bg)
            mBookRemarkView?.setTextColor("#DEFFFFFF".toColorInt())
            mDividerView?.setImageResource(R.drawable.end_book_recommend_divider_night)
            mOperateGroupView?.setBackgroundColor("#18181a".toColorInt())
            mStartReadBtn?.setTextColor("#c3aead".toColorInt())
            mStartReadBtn?.setBackgroundResource(R.drawable.book_detail_read_book_btn_night_bg)
            mAddToBookshelfBtn?.setImageResource(R.drawable.book_detail_add_to_bookshelf_night_icon)
        } else {
            mRootView?.setBackgroundColor("#FFFFFF".toColorInt())
            mBackBtn?.setImageResource(R.drawable.toolbar_back_btn)
            mTitleView?.setTextColor("#333333".toColorInt())
            mGotoBookshelfBtn?.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.end_book_recommend_toolbar_bookshelf, 0, 0
            )
            mGotoBookshelfBtn?.setTextColor("#333333".toColorInt())
            mGotoBookstoreBtn?.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.end_book_recommend_toolbar_bookstore, 0, 0
            )
            mGotoBookstoreBtn?.setTextColor("#333333".toColorInt())
            mSwitchBookBtn?.setTextColor(
                resources.getColor(
                    R.color.main_primary_color
                )
            )
            mSwitchBookBtn?.setBackgroundResource(R.drawable.end_book_recommend_toolbar_switch_book_btn_bg)
            mBookRemarkView?.setTextColor("#333333".toColorInt())
            mDividerView?.setImageResource(R.drawable.end_book_recommend_divider)
            mOperateGroupView?.setBackgroundColor("#FFFFFF".toColorInt())
            mStartReadBtn?.setTextColor("#FFFFFF".toColorInt())
            mStartReadBtn?.setBackgroundResource(R.drawable.book_detail_read_book_btn_bg)
            mAddToBookshelfBtn?.setImageResource(R.drawable.book_detail_add_to_bookshelf_icon)
        }
        mBackBtn?.setOnClickListener(this)
        // This starting state matches setOperateGroupVisible(false): the title is transparent, the
        // toolbar shortcuts are shown, and the switch button and operate group are hidden.
        mTitleView?.alpha = 0.0f
        mGotoBookshelfBtn?.setOnClickListener(this)
        mGotoBookshelfBtn?.visibility = View.VISIBLE
        mGotoBookstoreBtn?.setOnClickListener(this)
        mGotoBookstoreBtn?.visibility = View.VISIBLE
        mSwitchBookBtn?.setOnClickListener(this)
        mSwitchBookBtn?.visibility = View.GONE
        // The time is saved on every pull, even refused ones. Pulls at 0, 3000 and 7000 ms after a
        // load: the first loads, the second is refused (3000 ms), and the third is refused too,
        // because it is measured from 3000 (4000 ms).
        swipeRefreshLayout?.setOnRefreshListener {
            val currentRefreshBookstoreTime = System.currentTimeMillis()
            if (currentRefreshBookstoreTime - this.lastRefreshBookstoreTime > 5000L) {
                loadData(false)
            } else {
                swipeRefreshLayout?.isRefreshing = false
            }
            this.lastRefreshBookstoreTime = currentRefreshBookstoreTime
        }
        // The spinner starts before any data is requested. The first channelPageLiveData result
        // turns it off.
        swipeRefreshLayout?.isRefreshing = true
        bookstoreRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // offset is never reset here, so after a refresh it still holds the distance from
                // before.
                offset += dy
                setOperateGroupVisible(offset > highlightHeight)
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        mOperateGroupView?.visibility = View.GONE
        mStartReadBtn?.setOnClickListener(this)
        mAddToBookshelfBtn?.setOnClickListener(this)
    }

    /**
     * Acts only when bookId matches the book whose read button was last clicked. It then rebinds
     * that book inside any visible row of type 5, with no full adapter refresh.
     */
    private fun refreshHighlightItem(bookId: String) {
        val highlightBook = highlightBooksById
        if (highlightBook == null) {
            return
        }

        if (highlightBook.bookId != bookId) {
            return
        }
        val layoutManager = bookstoreRecyclerView?.layoutManager ?: return
        val (firstVisibleItemPosition, lastVisibleItemPosition) = findVisibleRange(layoutManager as LinearLayoutManager)
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            val holder = bookstoreRecyclerView?.findViewHolderForAdapterPosition(i)
            // Subtracting headerLayoutCount turns the adapter position into a data index. The
            // header position maps to no item and is skipped.
            val item = adapter.getItem(i - adapter.headerLayoutCount)
            item ?: continue
            // Both the data item and the attached holder must be type 5, so a holder recycled for
            // a different row type is never bound with this book.
            if (item.itemType != 5) {
                continue
            }
            if (holder == null) {
                continue
            }
            if (holder.itemViewType != 5) {
                continue
            }
            val books = item.data.books
            val book = books.firstOrNull {
                it.bookId == bookId
            }
            book ?: continue
            adapter.bindBookRecommend(holder as BaseViewHolder, book)
        }
    }

    /**
     * Sets the scroll offset at which the operate group appears. bindChapterContent is the only
     * caller.
     */
    private fun setHighlightTop(position: Int) {
        highlightHeight = position
    }

    /**
     * Updates the bar only when bookId matches the last clicked book. Events for other books are
     * ignored.
     */
    private fun refreshBottomBar(bookId: String) {
        val book = bookByIdForBottomBar ?: return

        if (book.bookId != bookId) {
            return
        }


        mTitleView?.text = book.bookName

        if (viewModel.isBookRead(bookId)) {
            mStartReadBtn?.setText(R.string.continue_read)
        } else {
            mStartReadBtn?.setText(R.string.start_read)
        }

        // The add button is hidden once the book is on the bookshelf. The bookshelfAddBook and
        // bookshelfRemoveBook events call back here to toggle it.
        if (AppBizDataManager.isInBookshelf(book.bookId)) {
            mAddToBookshelfBtn?.visibility = View.GONE
        } else {
            mAddToBookshelfBtn?.visibility = View.VISIBLE
        }
    }

    /**
     * The cursors are saved before the empty check, so even an empty page updates what the next
     * load-more sends.
     */
    private fun onPageLoaded(data: BookstoreChannelPage) {
        currentSkip = data.skip
        currentSkipBooks = data.skipBooks
        // The flag is read and cleared together, so only the first page after loadData replaces
        // the list.
        val refresh = readyToRefreshBookstore
        if (readyToRefreshBookstore) {
            readyToRefreshBookstore = false
        }
        val bookList = data.bookList
        if (null == bookList || bookList.isEmpty()) {
            // An empty or null list disables load-more and returns without loadMoreComplete or any
            // change to the data.
            adapter.setEnableLoadMore(false)
            return
        }
        val list = java.util.ArrayList<BookstoreTypeAdapterItem>()

        for (e in bookList) {
            val itemAdapter = BookstoreTypeAdapterItem(e)
            list.add(itemAdapter)
        }
        if (refresh) {
            adapter.setNewData(list)
        } else {
            adapter.addData(list)
        }

        // A skip of -1 from the server disables further load-more. Any other value keeps paging
        // on.
        if (data.skip == -1) {
            adapter.setEnableLoadMore(false)
        } else {
            adapter.setEnableLoadMore(true)
        }
        adapter.loadMoreComplete()
    }

    /**
     * Load-more is disabled while a fresh first page is requested, so a load-more from the old
     * list is not started in the meantime. The request uses position 0 and zero cursors.
     */
    private fun loadData(init: Boolean = false) {
        adapter.setEnableLoadMore(false)
        swipeRefreshLayout?.isRefreshing = true
        readyToRefreshBookstore = true

        viewModel.getEndChannelDetails(extData, bookId, currentChannelId, currentSchemeId, 0, !init, 0, 0)
    }

    /**
     * Handles the switch button. It scrolls to each attached type-23 row and, 500 ms later, calls
     * adapter.nextPage on that row's holder.
     */
    private fun scheduleScrollToSection() {
        val layoutManager = bookstoreRecyclerView?.layoutManager ?: return
        val itemCount = adapter.data.size
        if (itemCount < 0) {
            return
        }
        // The inclusive range covers one more position than the data size, so it reaches the last
        // data row after the single header. findViewHolderForAdapterPosition gives null for rows
        // that are not laid out, so only attached rows are handled.
        for (i in 0..itemCount) {
            val holder = bookstoreRecyclerView?.findViewHolderForAdapterPosition(i)
            if (null == holder) {
                continue
            }
            if (holder.itemViewType != 23) {
                continue
            }
            targetPosition = i
            // The posted scroll reads targetPosition when it runs. If several type-23 rows are
            // attached, every posted scroll goes to the last one found.
            bookstoreRecyclerView?.post {
                bookstoreRecyclerView?.smoothScrollToPosition(targetPosition)
            }
            bookstoreRecyclerView?.postDelayed({ adapter.nextPage(holder as BaseViewHolder) }, 500L)
        }
    }

    /**
     * Index 0 is the first visible adapter position and index 1 the last one, both including the
     * header.
     */
    private fun findVisibleRange(manager: LinearLayoutManager): IntArray {
        return intArrayOf(
            manager.findFirstVisibleItemPosition(),
            manager.findLastVisibleItemPosition()
        )
    }

    /**
     * Switches only on a change of state. Repeated scroll calls with the same answer return
     * without touching any view.
     */
    private fun setOperateGroupVisible(visibility: Boolean) {
        if (!visibility) {
            if (mOperateGroupView?.visibility != View.GONE) {
                mTitleView?.alpha = 0.0f
                mGotoBookshelfBtn?.visibility = View.VISIBLE
                mGotoBookstoreBtn?.visibility = View.VISIBLE
                mOperateGroupView?.visibility = View.GONE
                mSwitchBookBtn?.visibility = View.GONE
            } else return
        } else {
            if (mOperateGroupView?.visibility != View.VISIBLE) {
                mTitleView?.alpha = 1.0f
                mGotoBookshelfBtn?.visibility = View.GONE
                mGotoBookstoreBtn?.visibility = View.GONE
                mOperateGroupView?.visibility = View.VISIBLE
                mSwitchBookBtn?.visibility = View.VISIBLE
            } else return
        }
    }

    /**
     * Chapter text is bound to the given book inside each attached type-23 row. The bottom-bar
     * threshold is also moved to the current book name view of that row.
     */
    private fun bindChapterContent(bookId: String, chapterContent: String?) {

        if (chapterContent.isNullOrBlank()) {
            return
        }
        val layoutManager = bookstoreRecyclerView?.layoutManager ?: return
        val itemCount = adapter.data.size
        if (itemCount < 0) {
            return
        }
        for (i in 0..itemCount) {
            val holder = bookstoreRecyclerView?.findViewHolderForAdapterPosition(i)
            if (null == holder) {
                continue
            }
            if (holder.itemViewType != 23) {
                continue
            }
            val item = adapter.getItem(i - adapter.headerLayoutCount)
            item ?: continue
            val books = item.data.books
            val book = books.find {
                it.bookId == bookId
            }
            // The row's on-screen top plus the name view's y gives its position on screen. Adding
            // offset converts this to scroll distance: offset 300, row top 500 and name y 40 give
            // a threshold of 840.
            val top =
                (holder.itemView.top + holder.itemView.findViewById<TextView>(R.id.currentBookNameView).y).toInt()
            // The threshold is set before the book check, so it moves even when the row does not
            // contain this book.
            setHighlightTop(offset + top)
            book ?: continue
            adapter.updateCurrentBook(holder as BaseViewHolder, book, chapterContent)
        }
    }

    override fun onResume() {
        super.onResume()
        resuming = true
    }

    override fun onPause() {
        super.onPause()
        resuming = false
    }

    /**
     * The adapter listener and the insets listener are cleared before super.onDestroy, so they no
     * longer call back into this activity.
     */
    override fun onDestroy() {
        adapter.setAdapterListener(null)
        mRootView?.removeOnApplyWindowInsetsListener()
        super.onDestroy()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.gotoBookshelfBtn -> MainActivity.startBookshelf(this)
            R.id.gotoBookstoreBtn -> MainActivity.startBookstore(this)
            R.id.switchBookBtn -> scheduleScrollToSection()
            // A book already on the bookshelf opens through viewModel.startRead; any other book
            // follows its startReadingLink action instead.
            R.id.startReadBtn -> bookByIdForBottomBar?.let {
                if (AppBizDataManager.isInBookshelf(it.bookId)) {
                    viewModel.startRead(it.bookId, it.bookName)
                } else {
                    NdActionUtil.openAction(this, it.startReadingLink)
                }
            }

            R.id.addToBookshelfBtn -> bookByIdForBottomBar?.let {
                AppBizDataManager.addToBookshelf(it.bookId, "1")
            }
        }
        // Runs after every click branch, including buttons with no matching id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Clicks that arrive while the activity is not resumed are ignored. A tobookdetail link opens
     * the detail screen, and any other link goes to NdActionUtil.openAction.
     */
    private fun onSectionItemClick(
        position: Int,
        sectionBook: BookstoreChannelItemBook,
        sectionBookList: java.util.ArrayList<BookstoreChannelItemBook>?
    ) {
        if (!resuming) {
            return
        }
        val action = NdActionUtil.parseAction(sectionBook.link) ?: return

        val actionName = action.actionName

        if ("tobookdetail" == actionName) {
            // With a non-empty list, the whole section becomes a detail banner opened at the
            // clicked position. Otherwise only the clicked book is opened.
            if (sectionBookList?.isNotEmpty() == true) {
                val books =
                    java.util.ArrayList<BookDetailBannerItem>()
                for (book in sectionBookList) {
                    books.add(
                        BookDetailBannerItem(
                            book.bookId, book.coverUrl, book.cornerMark, book.sendId
                        )
                    )
                }
                BookDetailActivity.start(
                    this,
                    books,
                    position
                )
            } else {
                BookDetailActivity.start(
                    this, sectionBook.bookId, sectionBook.coverUrl, sectionBook.sendId,
                    cornerMark = sectionBook.cornerMark
                )
            }
        } else {
            NdActionUtil.openAction(this, sectionBook.link)
        }
    }

    companion object {
        /**
         * Nothing is started when the context is null, the book id is blank or the page has no
         * channel, which are the same checks doOnCreated repeats.
         */
        fun start(context: Context?, bookId: String, endBookRecommendPage: EndBookRecommendPage) {
            context ?: return
            if (bookId.isBlank()) {
                return
            }
            endBookRecommendPage.channel ?: return
            // Only the key string returned by IntentDataHelper goes into the intent. doOnCreated
            // gets the page back by passing that key to takeExtra.
            val extra = IntentDataHelper.putExtra(
                endBookRecommendPage,
                "endBookRecommend"
            )
            val intent = Intent(context, EndBookRecommendActivity::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("endBookRecommendPage", extra)
            context.startActivity(intent)
        }
    }
}
