/*
 * Shows one bookstore channel as a paged list. On view creation it reads the channel, scheme and
 * extra data from the arguments, wires pull-to-refresh, a load-more adapter and a scroll listener,
 * then requests the first page. Pages come back through the view model's LiveData into applyPage,
 * which replaces the list after refreshData and appends after load-more, keeping the skip cursors
 * for the next request. Single items can be reloaded in place when shown, and visible book rows
 * are rebound when shelf or read-record events arrive. Scrolling drives a status bar color blend
 * reported to a listener while resumed.
 */
package com.tormelin.ereader.ui.fragment

import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.BookstoreChannelViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class BookstoreChannelFragment : BaseBizFragment() {
    private var channelId = 0
    private var schemeId = 0
    private var extData = ""
    /**
     * Set by refreshData and read-and-cleared by applyPage; it alone decides whether the next page
     * replaces the list or is appended.
     */
    private var refreshing = false
    /**
     * Tracks onResume/onPause; it gates status bar notifications and section book clicks.
     */
    private var resumed = false
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var adapter: BookstoreTypeAdapter
    /**
     * Time of the last pull gesture, accepted or not; reset to 0 on a load error so the next pull
     * is not throttled.
     */
    private var lastRefreshTime = 0L
    /**
     * Paging cursor copied from each page in applyPage; a page with skip == -1 turns load-more
     * off.
     */
    private var skip = 0
    private var skipBooks = 0

    private var statusBarColorListener: BookstoreFragment.OnCustomStatusBarColorListener? = null

    private val viewModel: BookstoreChannelViewModel by lazy {
        getViewModel(BookstoreChannelViewModel::class.java)
    }

    /**
     * Uses scrollY, the running sum of dy deltas from scrollListener, not computeScrollOffset, and
     * compares it with 50 dp.
     */
    fun isScrolledPastThreshold(): Boolean = scrollY > 50.dp

    private var scrollY = 0
    var isCustomStatusBarEnabled = false
        private set

    /**
     * Offset at which the custom status bar ends; computeScrollOffset also returns it once item 0
     * has scrolled out of view.
     */
    private val scrollThreshold = 150.dp
    private val startColor = ContextCompat.getColor(CDApplication.appContext, R.color.bookstore_index_custom_toolbar_start_color)
    private val endColor = ContextCompat.getColor(CDApplication.appContext, R.color.bookstore_index_custom_toolbar_end_color)
    private val argbEvaluator = ArgbEvaluator()
    /**
     * Last color reported, starting at endColor; updateStatusBar compares against it to skip
     * repeated notifications.
     */
    private var lastStatusColor = endColor

    /**
     * Each scroll delta triggers an unforced status bar update, and each scroll state change,
     * including settling to idle, posts Unit on the hideUserActivityAdFloatView bus key.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollY += dy
            updateStatusBar(false)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            LiveEventBus
                .get<Any>("hideUserActivityAdFloatView")
                .post(Unit)
        }
    }

    /**
     * May be null; updateStatusBar then still updates its cached state but notifies nobody.
     */
    fun setStatusBarColorListener(listener: BookstoreFragment.OnCustomStatusBarColorListener?) {
        statusBarColorListener = listener
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bookstore_channel

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Keys match those written by newInstance; missing arguments give 0 or an empty string.
        channelId = arguments?.getInt("channelId") ?: 0
        schemeId = arguments?.getInt("schemeId") ?: 0
        extData = arguments?.getString("extData").orEmpty()
        recyclerView = view.findViewById(R.id.bookstoreRecyclerView)
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
            setOnRefreshListener {
                // 5 秒内重复下拉不刷新，防止快速刷新
                val currentTime = System.currentTimeMillis()
                // The timestamp is saved even when a pull is ignored, so pulls at 0 s, 4 s and 8 s
                // refresh only at 0 s: each later pull is 4000 ms after the previous one.
                if ((currentTime - lastRefreshTime) > 5000) {
                    refreshData(false)
                } else {
                    isRefreshing = false
                }
                lastRefreshTime = currentTime
            }
            // The spinner shows at once because refreshData(true) runs at the end of this method.
            isRefreshing = true
        }

        adapter = BookstoreTypeAdapter(null, viewLifecycleOwner).also { newAdapter ->
            newAdapter.setLoadMoreView(SimpleLoadMoreView())
            // Requests the next page with the stored cursors and the current item count as
            // lastListIndex; refreshing is false here, so applyPage appends the result.
            newAdapter.setOnLoadMoreListener({
                viewModel.getChannelDetails(
                    schemeId = schemeId,
                    channelId = channelId,
                    skip = skip,
                    lastListIndex = adapter.data.size,
                    serverData = extData,
                    skipBooks = skipBooks
                )
            }, recyclerView)
            newAdapter.setAdapterListener(object : BookstoreTypeAdapter.OnAdapterListener {
                override fun onActionLinkClick(ndActionStr: String) {
                    val handled = NdActionUtil.openAction(
                        activity,
                        ndActionStr,
                        LocalNdActionExtraParams(isIgnorePageAnalyse = true)
                    )
                    // A non-null result means openAction handled the link; otherwise fall back to
                    // web or manual dispatch.
                    if (handled != null) return

                    if (ndActionStr.startsWith("http") || ndActionStr.startsWith("https")) {
                        CDWebViewActivity.startFromContext(context, ndActionStr)
                    } else {
                        // 按 actionid 手动分发
                        try {
                            // Only action ids 9004 (book list) and 9002 (book detail) are handled;
                            // other ids do nothing. Missing keys become empty strings, the channel
                            // defaults to "0", and non-numeric scheme or channel ids become 0. The
                            // local schemeId and channelId shadow the fields.
                            val action = NdActionUtil.parseAction(ndActionStr)
                            action?.parsedActionParamsMap?.let {
                                val nactionid = it["actionid"] ?: ""
                                if (nactionid.equals("9004", true)) {
                                    val title = it["title"] ?: ""
                                    val bookGroupId = it["id"] ?: ""
                                    val actionType = it["type"] ?: ""
                                    val channel = it["channel"] ?: "0"
                                    val sendId = it["sendid"].orEmpty()
                                    val schemeId = it["schemeid"]?.toIntOrNull() ?: 0
                                    val channelId = it["channelid"]?.toIntOrNull() ?: 0
                                    BookListActivity.start(
                                        context,
                                        title,
                                        bookGroupId,
                                        actionType,
                                        channel,
                                        sendId = sendId,
                                        schemeId = schemeId,
                                        channelId = channelId,
                                        sendShow = true
                                    )
                                } else if (nactionid.equals("9002", true)) {
                                    val bookId = it["bookid"] ?: ""
                                    val sendId = it["sendid"].orEmpty()
                                    BookDetailActivity.start(
                                        context,
                                        bookId,
                                        sendId = sendId,
                                        sendShow = true
                                    )
                                }
                            }
                        } catch (ex: Exception) {
                            // Parse or start failures are printed and swallowed, so a bad link
                            // leaves the screen unchanged.
                            ex.printStackTrace()
                        }
                    }
                }

                override fun onListItemShow(
                    listId: Int,
                    listIndex: Int,
                    skipBooks: Int,
                    take: Int,
                    itemType: Int
                ) {
                    // Asks the view model to reload one list entry; the result arrives on
                    // typeRefreshLiveData and replaces the adapter item at its position.
                    viewModel.getBookstoreTypeItemRefresh(
                        extData,
                        channelId,
                        schemeId,
                        listId,
                        listIndex,
                        skipBooks,
                        take,
                        itemType
                    )
                }

                override fun onBookClick(book: BookstoreChannelItemBook) {
                }

                override fun isBookRead(bookId: String) = viewModel.isBookRead(bookId)

                override fun onBookReadClick(book: BookstoreChannelItemBook) {
                }

                override fun onSectionBookClick(
                    position: Int,
                    sectionBook: BookstoreChannelItemBook,
                    sectionBookList: ArrayList<BookstoreChannelItemBook>
                ) {
                    // The list may be absent or empty; openSectionBook then opens the single book.
                    openSectionBook(position, sectionBook, sectionBookList)
                }

                override fun onDownloadRequest(bookId: String, downloadUrl: String) {
                }
            })
        }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Qualified to reach the fragment's adapter field rather than the RecyclerView's own
            // adapter property.
            adapter = this@BookstoreChannelFragment.adapter
            addOnScrollListener(scrollListener)
        }
        // Observers are attached before the first request is issued.
        observeViewModel()
        observeEvents()
        // 加载阅读记录
        viewModel.getAllReadRecordEntity()
        refreshData(true)
    }

    private fun observeViewModel() {
        // Every result, including Loading, hides the refresh spinner.
        viewModel.channelPageLiveData.observe(viewLifecycleOwner) { result ->
            swipeRefreshLayout?.isRefreshing = false
            when (result) {
                is ViewResult.Loading -> Unit
                is ViewResult.Success -> {
                    // A Success without data only hides the spinner and leaves the list and
                    // cursors unchanged.
                    result.data?.let { applyPage(it) }
                }

                is ViewResult.Error -> {
                    // Clears the throttle so the user can pull again at once after a failed load.
                    lastRefreshTime = 0
                    adapter.loadMoreFail()
                }
            }
        }

        viewModel.typeRefreshLiveData.observe(viewLifecycleOwner) { refresh ->
            if (refresh.position < 0 || refresh.itemType == -1) return@observe
            // Results for positions past the current list, for example after a refresh shortened
            // it, are dropped.
            if (refresh.position < adapter.data.size) {
                adapter.setData(
                    refresh.position, BookstoreTypeAdapterItem(
                        data = BookstoreChannelItem(
                            header = refresh.header,
                            books = refresh.bookList,
                            tagList = refresh.tagList,
                            banner = refresh.banner,
                            skipBooks = refresh.skipBooks
                        ),
                    )
                )
            }
        }

        viewModel.bookIdLiveData.observe(viewLifecycleOwner) { bookId ->
            refreshBookReadState(bookId)
        }
    }

    private fun observeEvents() {
        // Bus payloads are cast to String; any other payload type throws here.
        LiveEventBus.get<Any>("bookshelfAddBook")
            .observe(viewLifecycleOwner) { bookId ->
                refreshBookReadState(bookId as String)
            }

        LiveEventBus.get<Any>("bookshelfRemoveBook")
            .observe(viewLifecycleOwner) { bookId ->
                refreshBookReadState(bookId as String)
            }
        // A read record change is passed to the view model to reload that record, not rebound
        // directly.
        LiveEventBus.get<Any>("readRecordEntityAddOrUpdate")
            .observe(viewLifecycleOwner) { bookId ->
                viewModel.refreshReadRecordEntityWithBookId(bookId as String)
            }
    }

    private fun refreshBookReadState(bookId: String) {
        // Only visible rows are rebound. When nothing is visible both ends of the range are -1.
        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager? ?: return
        findVisibleRange(layoutManager).let { range ->
            for (i in range[0]..range[1]) {
                val holder = recyclerView?.findViewHolderForAdapterPosition(i) ?: continue
                val item = adapter.getItem(i) ?: continue
                // Item type 5 rows hold a book list; only the matching book is rebound on the
                // existing holder.
                if (item.itemType == 5) {
                    item.data.books?.find { it.bookId == bookId }?.let {
                        adapter.bindBookRecommend(holder as BaseViewHolder, it)
                    }
                }
            }
        }
    }

    private fun applyPage(data: BookstoreChannelPage) {
        // Cursors are stored before the empty check, so an empty page still updates them.
        skip = data.skip
        skipBooks = data.skipBooks
        // Captures and clears the flag so only the first page after refreshData replaces the list.
        val isRefresh = refreshing
        refreshing = false
        val bookList = data.bookList
        // An empty page ends paging; on a refresh the old list stays on screen and only the
        // not-full-screen check runs.
        if (bookList.isNullOrEmpty()) {
            adapter.setEnableLoadMore(false)
            if (isRefresh) {
                scheduleLoadMoreCheck()
            }
            return
        }

        val items = bookList.map { BookstoreTypeAdapterItem(it) }
        if (isRefresh) {
            // The status bar update waits for the next layout through a one-shot listener that
            // removes itself, so computeScrollOffset sees the new rows.
            adapter.setNewData(items)
            // 数据写入后等布局完成再更新状态栏
            scheduleLoadMoreCheck()
            recyclerView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    updateStatusBar(true)
                }
            })
        } else {
            adapter.addData(items)
        }

        // A skip of -1 marks the last page; any other value keeps load-more on.
        if (data.skip == -1) {
            adapter.setEnableLoadMore(false)
        } else {
            adapter.setEnableLoadMore(true)
        }
        adapter.loadMoreComplete()
    }

    private fun openSectionBook(
        position: Int,
        sectionBook: BookstoreChannelItemBook,
        sectionBookList: ArrayList<BookstoreChannelItemBook>?
    ) {
        // Clicks arriving while paused are ignored.
        if (!resumed) return
        // Unparsable links are ignored; actions other than tobookdetail go through the generic
        // opener.
        val action = NdActionUtil.parseAction(sectionBook.link) ?: return
        val actionName = action.actionName
        if (actionName != "tobookdetail") {
            NdActionUtil.openAction(activity, sectionBook.link)
            return
        }

        // With a section list, the detail screen gets every book as a banner item plus the clicked
        // index; otherwise it gets only the clicked book.
        if (!sectionBookList.isNullOrEmpty()) {
            val activityList = sectionBookList.mapTo(ArrayList()) {
                BookDetailBannerItem(
                    bookId = it.bookId,
                    bookCoverUrl = it.coverUrl,
                    cornerMark = it.cornerMark,
                    sendId = it.sendId
                )
            }
            BookDetailActivity.start(
                context,
                activityList,
                position = position,
                sendShow = true
            )
        } else {
            BookDetailActivity.start(
                context,
                sectionBook.bookId,
                coverUrl = sectionBook.coverUrl,
                sendId = sectionBook.sendId,
                sendShow = true,
                cornerMark = sectionBook.cornerMark
            )
        }
    }

    /**
     * Returns [first, last] visible adapter positions.
     */
    private fun findVisibleRange(layoutManager: LinearLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }


    /**
     * 内容不足一屏（首项和末项都完全可见）时通知 ViewModel
     */
    fun scheduleLoadMoreCheck() {
        // Posted so the check runs after the pending layout. Example: with four items that all
        // fit, the last completely visible index is 3, plus one equals the item count of 4, and
        // the first completely visible index is 0, so the channel is reported.
        recyclerView?.post {
            val rv = recyclerView ?: return@post
            if (rv.adapter == null) return@post
            val layoutManager = rv.layoutManager as LinearLayoutManager? ?: return@post

            val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition() + 1
            if (lastPosition == rv.adapter!!.itemCount) {
                val firstItem = layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                if (firstItem) {
                    viewModel.reportChannelNotFullScreen(channelId)
                }
            }
        }
    }

    fun refreshData(initRequest: Boolean) {
        // Load-more is turned off so paging cannot run during a refresh; applyPage turns it back
        // on.
        adapter.setEnableLoadMore(false)
        swipeRefreshLayout?.isRefreshing = true
        refreshing = true
        if (initRequest) {
            // The first request starts with zero cursors; later refreshes go through the view
            // model's refresh call.
            viewModel.getChannelDetails(extData, channelId, schemeId, 0, false, 0, 0)
        } else {
            viewModel.refresh(extData, channelId, schemeId)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Updates are not recorded while paused, so the status bar is forced back in sync on
        // return.
        resumed = true
        // 重新可见时强制刷新状态栏
        updateStatusBar(true)
    }

    fun isSpecialStyle(): Boolean {
        return try {
            // True only when the first item's header style is "S5"; any exception reading it gives
            // false.
            val firstItem = adapter.getItem(0)
            firstItem != null && firstItem.data.header.style == "S5"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * With threshold T, an offset up to T/4 keeps startColor. Between T/4 and T the ratio is
     * offset*0.8/T, so at T/2 it is 0.4. The ratio stays below 0.8, so the color jumps to endColor
     * and the custom mode ends once the offset reaches T. Exceptions are swallowed.
     */
    private fun updateStatusBar(forceUpdate: Boolean) {
        try {
            val offset = computeScrollOffset()
            val shouldCustom: Boolean
            val color: Int
            if (isSpecialStyle() && offset < scrollThreshold) {
                shouldCustom = true
                // 超过阈值四分之一后开始渐变
                color = if (offset > scrollThreshold / 4) {
                    val ratio = offset * 0.8f / scrollThreshold
                    argbEvaluator.evaluate(ratio, startColor, endColor) as Int
                } else {
                    startColor
                }
            } else {
                shouldCustom = false
                color = endColor
            }

            // While paused nothing is recorded or sent, even on a change.
            if (resumed && (forceUpdate || shouldCustom != isCustomStatusBarEnabled || color != lastStatusColor)) {
                isCustomStatusBarEnabled = shouldCustom
                lastStatusColor = color
                // 只有在前台且状态变化（或强制刷新）时才通知
                statusBarColorListener?.onStatusBarColorChanged(shouldCustom, color)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * 计算当前滚动位置或者吸顶值
     */
    fun computeScrollOffset(): Int {
        // Returns 0 with no view, no linear layout manager or no visible item.
        val rv = recyclerView ?: return 0
        val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return 0
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisiblePosition < 0) return 0
        if (firstVisiblePosition > 0) {
            return scrollThreshold
        }
        // Example: with paddingTop 0 and item 0 at top -120, the offset is 120; a top below the
        // padding is clamped to 0.
        val firstView = layoutManager.findViewByPosition(0) ?: return 0
        // 用距离顶部的偏移反推滚动进度
        val distance = rv.paddingTop - firstView.top
        return distance.coerceAtLeast(0)
    }

    override fun onDestroyView() {
        // Listeners and views are released before super, and the adapter's listener is cleared;
        // the adapter object itself stays in its field.
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.adapter = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        adapter.setAdapterListener(null)
        recyclerView = null
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument keys must match those read in doOnViewCreated.
         */
        fun newInstance(
            channelId: Int, schemeId: Int, extData: String,
        ): BookstoreChannelFragment {
            val fragment = BookstoreChannelFragment()
            val bundle = Bundle()
            bundle.putInt("channelId", channelId)
            bundle.putInt("schemeId", schemeId)
            bundle.putString("extData", extData)
            fragment.arguments = bundle
            return fragment
        }
    }
}
