package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.ads.LocalNativeAdLoadResult
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.ui.activity.BookshelfRecommendActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.adapter.BookshelfAdapter
import com.tormelin.ereader.ui.adapter.BookshelfBottomRecommendListAdapter
import com.tormelin.ereader.ui.adapter.ReadHistoryAdapter
import com.tormelin.ereader.ui.bookshelf.BookshelfAdCells
import com.tormelin.ereader.ui.bookshelf.BookshelfToolbarPopupWindow
import com.tormelin.ereader.ui.widget.BookshelfWatchAdTaskView
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.viewmodel.BookshelfViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

/**
 * The bookshelf tab: the top recommendation and watch-ad task, the user's books (the local list,
 * then the server's), and "you may like" below. Edit mode shows a delete badge on each book; the
 * toolbar popup's reading history stands in the shelf's place.
 */
class BookshelfFragment : BaseBizFragment() {

    /**
     * The first load requests below are sent only after this view model and every observer are set
     * up.
     */
    private lateinit var viewModel: BookshelfViewModel
    private val bookshelfAdapter = BookshelfAdapter(arrayListOf())
    private val bottomRecommendAdapter = BookshelfBottomRecommendListAdapter()
    private val readHistoryAdapter = ReadHistoryAdapter()
    private lateinit var readHistoryGroup: View
    private lateinit var shelfScrollView: View
    private lateinit var topRecommendView: ImageView
    private lateinit var watchAdTaskView: BookshelfWatchAdTaskView
    private lateinit var editDoneBtn: TextView
    private lateinit var bottomRecommendGroup: View
    private var topRecommendPage: BookshelfTopRecommendPage? = null
    private lateinit var adCells: BookshelfAdCells
    /**
     * The last book list shown, kept so the ad cells can rebuild the grid around it when their ads
     * change.
     */
    private var shownBooks: List<BookshelfBook> = emptyList()
    /** The reader reported a chapter since the shelf last loaded. */
    private var shelfStale = false

    override fun getLayoutResId() = R.layout.bookshelf_fragment

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(BookshelfViewModel::class.java)
        topRecommendView = view.findViewById(R.id.topRecommendView)
        watchAdTaskView = view.findViewById(R.id.watchAdTaskView)
        editDoneBtn = view.findViewById(R.id.editDoneBtn)
        bottomRecommendGroup = view.findViewById(R.id.bottomRecommendGroup)
        readHistoryGroup = view.findViewById(R.id.readHistoryGroup)
        shelfScrollView = view.findViewById(R.id.shelfScrollView)
        // Each change in the ads rebuilds the grid from the last book list, not from a new load.
        adCells = BookshelfAdCells { showBooks(shownBooks) }

        view.findViewById<RecyclerView>(R.id.bookRecyclerView).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = bookshelfAdapter
        }
        view.findViewById<RecyclerView>(R.id.bottomRecommendRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bottomRecommendAdapter
        }
        view.findViewById<RecyclerView>(R.id.readHistoryRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = readHistoryAdapter
        }
        readHistoryAdapter.setOnItemChildClickListener { _, v, position ->
            val item = readHistoryAdapter.getItem(position) ?: return@setOnItemChildClickListener
            when (v.id) {
                R.id.rootView -> NdActionUtil.openAction(activity, item.link)
                R.id.deleteBtn -> viewModel.removeReadHistory(item.bookId)
                R.id.addToBookshelfBtn -> AppBizDataManager.addToBookshelf(item.bookId, item.bookChapterId)
            }
        }
        view.findViewById<View>(R.id.readHistoryBackBtn).setOnClickListener { showReadHistory(false) }
        bookshelfAdapter.setOnItemClickListener { _, _, position ->
            val item = bookshelfAdapter.getItem(position) ?: return@setOnItemClickListener
            when {
                // The add cell opens the bookstore even in edit mode; in edit mode a book does not
                // open; an ad cell does nothing here.
                item.itemType == BookshelfAdapterItem.TYPE_ADD_PLACEHOLDER -> MainActivity.startBookstore(context)
                bookshelfAdapter.editMode -> Unit
                item.data is BookshelfBook -> openBook(item.data)
            }
        }
        bookshelfAdapter.setOnItemChildClickListener { _, v, position ->
            val book = bookshelfAdapter.getItem(position)?.data
            // A book the adapter refuses to delete keeps its badge tap inert; the cell leaves the
            // grid before the view model deletes the book.
            if (v.id == R.id.deleteBtn && book is BookshelfBook && bookshelfAdapter.canDelete(book)) {
                bookshelfAdapter.remove(position)
                viewModel.deleteBook(book)
            }
            if (v.id == R.id.closeAdBtn && book is LocalNativeAdLoadResult) closeAd(position, book)
        }
        bottomRecommendAdapter.setOnItemClickListener { _, _, position ->
            val book = bottomRecommendAdapter.getItem(position) ?: return@setOnItemClickListener
            // A "you may like" book always starts at chapter index 0.
            viewModel.startRead(book.bookId, book.bookName, 0)
        }
        topRecommendView.setOnClickListener {
            // With no page or an empty book list the tap does nothing, matching the banner being
            // gone.
            topRecommendPage?.bookList?.takeIf { it.isNotEmpty() }?.let { BookshelfRecommendActivity.start(context, it) }
        }
        editDoneBtn.setOnClickListener { setEditMode(false) }
        view.findViewById<View>(R.id.moreBtn).setOnClickListener {
            // unread customer-service messages mark the menu's customer-service entry
            BookshelfToolbarPopupWindow(it.context).apply { setCustomServiceTipVisible(((activity as? MainActivity)?.customServiceUnread ?: 0) > 0) }.showAsDropDown(it)
        }
        watchAdTaskView.setOnWatchAdTaskListener(object : BookshelfWatchAdTaskView.OnWatchAdTaskListener {
            override fun onWatchLinkClicked(watchUrl: String) = CDWebViewActivity.startFromContext(context, watchUrl)
            override fun onTaskClicked(taskId: Int) = viewModel.receiveWatchAdTaskBonus(taskId)
            override fun onCoolingClicked() = WatchAdTaskCoolingFragment.newInstance(1).show(childFragmentManager, "cooling")
        })
        WatchAdTaskCoolingManager.checkUnfinishedCooling()
        observeViewModel()
        viewModel.getTopArea()
        viewModel.getBookshelfList()
        viewModel.getBottomRecommendData()
        viewModel.checkBookshelfPreloadRewardedAd()
    }

    private fun observeViewModel() {
        // Both the local list and a successful server page with data replace the shelf; an error
        // or empty page leaves it as it is.
        viewModel.getBookshelfBookList().observe(viewLifecycleOwner) { showBooks(it) }
        viewModel.bookshelfPageLiveData.observe(viewLifecycleOwner) { result ->
            if (result is ViewResult.Success) result.data?.let { showBooks(it.shelfBookList) }
        }
        viewModel.topAreaLiveData.observe(viewLifecycleOwner) { area ->
            topRecommendPage = area.recommendPage
            topRecommendView.visibility = if (area.recommendPage?.bookList.isNullOrEmpty()) View.GONE else View.VISIBLE
            topRecommendView.loadImage(area.recommendPage?.bookshelfTopBanner?.imgUrl, R.drawable.default_book_cover_icon)
            val watchAdTaskPage = area.watchAdTaskPage
            // The task view is filled whenever a page arrives, even when it stays hidden because
            // needShow is not true.
            watchAdTaskView.visibility = if (watchAdTaskPage?.needShow == true) View.VISIBLE else View.GONE
            if (watchAdTaskPage != null) watchAdTaskView.setupData(watchAdTaskPage)
        }
        viewModel.bottomRecommendRefreshLiveData.observe(viewLifecycleOwner) {
            // Visibility follows the view model's list, not the event's value.
            bottomRecommendGroup.visibility = if (viewModel.bottomRecommendList.isEmpty()) View.GONE else View.VISIBLE
            bottomRecommendAdapter.setNewData(viewModel.bottomRecommendList)
        }
        viewModel.readIntentionLiveData.observe(viewLifecycleOwner) { ReadBookActivity.start(context, it) }
        // A collected watch-ad bonus: the task card loads its page again.
        viewModel.receiveRewardLiveData.observe(viewLifecycleOwner) { viewModel.getWatchAdTaskPage() }
        viewModel.readHistoryLiveData.observe(viewLifecycleOwner) { readHistoryAdapter.setNewData(it) }
        LiveEventBus.get<Unit>("bookshelfToolbarPopupReadHistory").observe(viewLifecycleOwner) {
            showReadHistory(true)
            viewModel.getReadHistory()
        }
        // "bookshelfAddBook" is also observed in observeShelfChanges; this one reloads the shelf.
        LiveEventBus.get<String>("bookshelfAddBook").observe(viewLifecycleOwner) { viewModel.getBookshelfList() }
        LiveEventBus.get<Unit>("bookshelfToolbarPopupEdit").observe(viewLifecycleOwner) { setEditMode(true) }
        LiveEventBus.get<Unit>("bookshelfToolbarPopupShowCustomService").observe(viewLifecycleOwner) {
            CDCustomService.showConversationView(requireContext())
        }
        LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate").observe(viewLifecycleOwner) { viewModel.getWatchAdTaskPage() }
        LiveEventBus.get<Unit>("watchRewardAdReportSuccessTargetBookshelf").observe(viewLifecycleOwner) {
            watchAdTaskView.refreshCooling()
            viewModel.getWatchAdTaskPage()
        }
        observeShelfChanges()
        viewModel.adConfigLiveDataValue.observe(viewLifecycleOwner) { config ->
            viewLifecycleOwner.lifecycleScope.launch { adCells.load(requireContext(), config) }
        }
        LiveEventBus.get<String>("shelfbookChapterRecorded").observe(viewLifecycleOwner) {
            // The flag is set first, so a report that lands while hidden or paused still reloads
            // the shelf later.
            shelfStale = true
            reloadIfShown()
        }
    }

    override fun onResume() {
        super.onResume()
        reloadIfShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden fragment stays resumed, so showing it again comes through here, not onResume.
        reloadIfShown()
    }

    /** The shelf loads again when it shows after the reader's report landed. */
    private fun reloadIfShown() {
        if (!shelfStale || !isResumed || isHidden) return
        // The flag clears before the load, so a report during that load asks for one more.
        shelfStale = false
        viewModel.getBookshelfList()
    }

    override fun onDestroyView() {
        // The cells' ads go to the view model before the view is torn down.
        viewModel.clearNativeAd(adCells.release())
        super.onDestroyView()
    }

    /** An ad cell's close: the remove-ad page when the shelf offers it, else the cell goes. */
    private fun closeAd(position: Int, ad: LocalNativeAdLoadResult) {
        // Until an ad config has arrived, closing an ad does nothing.
        val config = adCells.config ?: return
        if (config.showRemoveAdValid()) {
            NdActionUtil.openAction(activity, config.removeAdUrl)
        } else {
            // The ad leaves the cells' list too, so a later rebuild does not bring it back.
            adCells.ads.remove(ad)
            bookshelfAdapter.remove(position)
            viewModel.clearNativeAd(listOf(ad))
        }
    }

    /**
     * "You may like" is asked again when the shelf changes (shown from the cache it refills, or hidden); a new user
     * reloads the shelf; a consent change on the shown shelf preloads its ads.
     */
    private fun observeShelfChanges() {
        viewModel.bottomRecommendVisibleLiveData.observe(viewLifecycleOwner) { visible ->
            if (visible) viewModel.getBottomRecommendData() else bottomRecommendGroup.visibility = View.GONE
        }
        LiveEventBus.get<String>("bookshelfAddBook").observe(viewLifecycleOwner) { viewModel.requestBottomRecommendPage() }
        LiveEventBus.get<String>("bookshelfRemoveBook").observe(viewLifecycleOwner) { viewModel.requestBottomRecommendPage() }
        LiveEventBus.get<Unit>("notifyBookshelfUpdate").observe(viewLifecycleOwner) {
            viewModel.getBookshelfList()
            viewModel.requestBottomRecommendPage()
        }
        // While the tab is hidden a consent change preloads nothing.
        LiveEventBus.get<Any>("googleUMPChanged").observe(viewLifecycleOwner) { if (!isHidden) viewModel.checkBookshelfPreloadRewardedAd() }
    }

    private fun showBooks(books: List<BookshelfBook>) {
        shownBooks = books
        val items = adCells.cells(books)
        // The add cell is always last, so an empty shelf still shows it.
        items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_ADD_PLACEHOLDER, Unit))
        bookshelfAdapter.setNewData(items)
        // The history rows are redrawn whenever the shelf list changes.
        readHistoryAdapter.notifyDataSetChanged()
    }

    /** The reading history stands in the shelf's place until Back. */
    private fun showReadHistory(show: Boolean) {
        readHistoryGroup.visibility = if (show) View.VISIBLE else View.GONE
        shelfScrollView.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun openBook(book: BookshelfBook) {
        if (book.isResetCornerMark) viewModel.setBookshelfCornerMark(book.bookId)
        // The chapter sent is one less than readLastChapter, never below 0: 5 gives 4, 0 gives 0.
        viewModel.startRead(book.bookId, book.bookName, (book.readLastChapter - 1).coerceAtLeast(0))
    }

    fun setEditMode(edit: Boolean) {
        bookshelfAdapter.editMode = edit
        // Edit mode shows the ads' close buttons along with the delete badges.
        bookshelfAdapter.showCloseAd = edit
        editDoneBtn.visibility = if (edit) View.VISIBLE else View.GONE
    }
}
