package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.model.BookstoreRankTab
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.adapter.BookstoreRankAdapter
import com.tormelin.ereader.ui.adapter.RankTabAdapter
import com.tormelin.ereader.viewmodel.BookstoreRankViewModel
import com.tormelin.ereader.widget.verticaltablayout.TabView
import com.tormelin.ereader.widget.verticaltablayout.VerticalTabLayout

/**
 * The bookstore's rank tab: the ranks down the side, the chosen rank's books beside them, a page
 * at a time; a book opens its detail.
 */
class BookstoreRankFragment : BaseBizFragment() {
    private var channelId = 0
    private var tabs: List<BookstoreRankTab> = emptyList()
    private var tab: BookstoreRankTab? = null
    /** Pages of the chosen rank loaded so far; only a page with books moves it on. */
    private var page = 0
    /** The rank whose page is on its way (one at a time: the answers do not say which rank asked). */
    private var asked: BookstoreRankTab? = null
    private val adapter by lazy { BookstoreRankAdapter() }
    private val viewModel by lazy { getViewModel(BookstoreRankViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.fragment_bookstore_rank

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        channelId = arguments?.getInt("channelId") ?: 0
        val tabLayout = view.findViewById<VerticalTabLayout>(R.id.tabLayout)
        val listView = view.findViewById<RecyclerView>(R.id.bookListView)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val book = adapter.getItem(position) ?: return@setOnItemClickListener
            BookDetailActivity.start(context, book.bookId, coverUrl = book.coverUrl, sendId = book.sendId)
        }
        // Load-more asks for the page after the last one that brought books.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadBooks(page + 1) }, listView)
        tabLayout.addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabView?, position: Int) {
                selectRank(tabs.getOrNull(position))
            }

            override fun onTabReselected(tab: TabView?, position: Int) {
            }
        })
        viewModel.rankTabsLiveData.observe(viewLifecycleOwner) { result ->
            tabs = (result as? ViewResult.Success)?.data.orEmpty()
            tabLayout.setTabAdapter(RankTabAdapter(tabs.map { it.name }))
            // Each new rank list starts again on the first rank.
            selectRank(tabs.firstOrNull())
        }
        viewModel.rankBooksLiveData.observe(viewLifecycleOwner) { result ->
            // An answer for a rank no longer selected is dropped; the selected rank then asks for its page
            val rank = asked
            asked = null
            // Identity, not equality: switching ranks while rank A's page is on its way sets page
            // to 0 and loadBooks(1) is refused; A's answer lands here, is dropped, and asks page 1
            // for the new rank.
            if (rank !== tab) return@observe loadBooks(page + 1)
            val books = (result as? ViewResult.Success)?.data
            // A failed or empty page ends load-more for this rank; page does not move.
            if (books.isNullOrEmpty()) {
                adapter.setEnableLoadMore(false)
            } else {
                page++
                adapter.addData(books)
                adapter.loadMoreComplete()
            }
        }
        viewModel.loadRankTabs(channelId)
    }

    private fun selectRank(rank: BookstoreRankTab?) {
        tab = rank
        page = 0
        // Changing rank clears the list and turns load-more back on.
        adapter.setNewData(null)
        adapter.setEnableLoadMore(true)
        // With no rank the list stays empty and nothing is asked.
        if (rank != null) loadBooks(1)
    }

    private fun loadBooks(pageIndex: Int) {
        val rank = tab ?: return
        // A second request waits until the first answer has landed.
        if (asked != null) return
        asked = rank
        viewModel.loadRankBooks(rank.moreId, rank.moreType.toString(), rank.channel.toString(), pageIndex)
    }

    companion object {
        fun newInstance(channelId: Int): BookstoreRankFragment = BookstoreRankFragment().apply {
            arguments = Bundle().apply { putInt("channelId", channelId) }
        }
    }
}
