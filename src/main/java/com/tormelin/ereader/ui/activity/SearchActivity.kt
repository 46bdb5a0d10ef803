/*
 * The search screen switches between three panes in one place: home, hints and results.
 * SearchViewModel supplies the history, hot books, hints and result pages through LiveData. Typing
 * asks for hints, and clearing the box clears the search and hints and returns home. A search from
 * the keyboard, a history word or a hint sets the box, resets the results and asks for the first
 * page. A later page uses the text in the box when the adapter asks for more, and settingText
 * keeps the screen's own writes to the box from asking for hints.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader.ui.adapter.SearchHintAdapter
import com.tormelin.ereader.ui.adapter.SearchHistoryAdapter
import com.tormelin.ereader.ui.adapter.SearchHotAdapter
import com.tormelin.ereader.ui.adapter.SearchResultAdapter
import com.tormelin.ereader.viewmodel.SearchViewModel

/**
 * Search: the history and the hot list until the user types, hints while typing, then the results
 * (or, when nothing matches, the server's recommendations).
 */
class SearchActivity : BaseBizActivity() {

    companion object {
        /** [from] names the page the search was opened from. */
        fun start(context: Context?, isVipArea: Boolean, from: String) {
            context ?: return
            context.startActivity(Intent(context, SearchActivity::class.java).apply {
                putExtra("isVipArea", isVipArea)
                putExtra("from", from)
            })
        }
    }

    /**
     * This flag goes with every search request, both the first page and the later ones.
     */
    private var isVipArea = false
    /** True while the screen itself puts a word in the box: no hints for it. */
    private var settingText = false
    private lateinit var searchInput: EditText
    private lateinit var homeGroupView: View
    private lateinit var hintListView: RecyclerView
    private lateinit var resultListView: RecyclerView
    private val historyAdapter by lazy { SearchHistoryAdapter() }
    private val hotAdapter by lazy { SearchHotAdapter() }
    private val hintAdapter by lazy { SearchHintAdapter() }
    private val resultAdapter by lazy { SearchResultAdapter() }
    private val viewModel by lazy { getViewModel(SearchViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_search

    override fun doOnCreated(savedInstanceState: Bundle?) {
        isVipArea = intent.getBooleanExtra("isVipArea", false)
        searchInput = findViewById(R.id.searchInputView)
        homeGroupView = findViewById(R.id.searchHomeGroupView)
        hintListView = findViewById(R.id.searchHintListView)
        resultListView = findViewById(R.id.searchResultListView)
        findViewById<View>(R.id.cancelBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.clearHistoryBtn).setOnClickListener { viewModel.clearHistory() }

        findViewById<RecyclerView>(R.id.searchHistoryListView).run {
            layoutManager = GridLayoutManager(context, 2)
            adapter = historyAdapter
        }
        // A history word runs the same search as typing it.
        historyAdapter.setOnItemClickListener { _, _, position -> historyAdapter.getItem(position)?.let { search(it) } }
        findViewById<RecyclerView>(R.id.searchHotListView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = hotAdapter
        }
        // A hot book opens its detail directly, without a search.
        hotAdapter.setOnItemClickListener { _, _, position ->
            hotAdapter.getItem(position)?.let { BookDetailActivity.start(this, it.bookId, coverUrl = it.coverUrl) }
        }
        hintListView.layoutManager = LinearLayoutManager(this)
        hintListView.adapter = hintAdapter
        hintAdapter.setOnItemClickListener { _, _, position -> hintAdapter.getItem(position)?.let { search(it.name) } }

        resultListView.layoutManager = LinearLayoutManager(this)
        resultListView.adapter = resultAdapter
        // The empty view shows while the result list has no items.
        resultAdapter.setEmptyView(layoutInflater.inflate(R.layout.bookstore_empty_view, resultListView, false))
        resultAdapter.setOnItemClickListener { _, _, position ->
            val book = resultAdapter.getItem(position)?.data as? SearchBook ?: return@setOnItemClickListener
            BookDetailActivity.start(this, book.bookId, coverUrl = book.coverUrl)
        }
        resultAdapter.recommendBookListener = object : SearchResultAdapter.OnRecommendBookListener {
            override fun onRecommendBookClick(position: Int, book: SearchRecommendBook, bookList: ArrayList<SearchRecommendBook>) {
                BookDetailActivity.start(this@SearchActivity, book.bookId, coverUrl = book.coverUrl)
            }
        }
        resultAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // false asks for a later page, while search() passes true for the first page.
            viewModel.search(searchInput.text.toString().trim(), false, isVipArea)
        }, resultListView)

        searchInput.doAfterTextChanged {
            // The text is trimmed, so a box of only spaces counts as empty.
            val word = it?.toString()?.trim().orEmpty()
            if (word.isEmpty()) {
                // An empty box always goes home, whether or not settingText is set.
                viewModel.clearSearch()
                viewModel.clearHintList()
                show(homeGroupView)
            } else if (!settingText) {
                viewModel.getRelatedKeywords(word)
                show(hintListView)
            }
        }
        searchInput.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(v.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        viewModel.historyLiveData.observe(this) { historyAdapter.setNewData(it) }
        viewModel.hotBookLiveData.observe(this) { hotAdapter.setNewData(it) }
        viewModel.hintLiveData.observe(this) { hintAdapter.setNewData(it) }
        viewModel.searchResultLiveData.observe(this) { list ->
            // Only books move the paging on: a later page without any ends the list.
            if (list.any { it.itemType == 1 }) {
                // The first page replaces the list, which search() has just cleared. Later pages
                // are appended.
                if (resultAdapter.data.isEmpty()) resultAdapter.setNewData(list) else resultAdapter.addData(list)
                resultAdapter.loadMoreComplete()
            } else {
                // An answer without books still shows when the list is empty, and then load more
                // stops.
                if (resultAdapter.data.isEmpty()) resultAdapter.setNewData(list)
                resultAdapter.setEnableLoadMore(false)
            }
        }
        // The home pane's data is requested once, when the screen opens.
        viewModel.getHistoryList()
        viewModel.getHotList()
    }

    /** Searches for [keyword] from its first page, and puts it at the top of the history. */
    private fun search(keyword: String) {
        val word = keyword.trim()
        if (word.isEmpty()) return
        // The box is rewritten only when the word differs, e.g. for a tapped hint. Typing a word
        // and pressing search leaves the box as it is.
        if (searchInput.text.toString().trim() != word) {
            settingText = true
            searchInput.setText(word)
            searchInput.setSelection(searchInput.text.length)
            // The flag is set only around setText, so the text-change callback, which runs during
            // setText, asks for no hints.
            settingText = false
        }
        getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(searchInput.windowToken, 0)
        // null clears the old results, so the first answer takes the replace branch in the
        // observer above.
        resultAdapter.setNewData(null)
        // Load more is turned back on because the previous search may have turned it off.
        resultAdapter.setEnableLoadMore(true)
        viewModel.addHistory(word)
        viewModel.search(word, true, isVipArea)
        show(resultListView)
    }

    /** Shows one of the three panes: home (history and hot list), hints, or results. */
    private fun show(pane: View) {
        // Panes are compared by identity, so exactly one of the three is visible at a time.
        for (v in listOf(homeGroupView, hintListView, resultListView)) v.visibility = if (v === pane) View.VISIBLE else View.GONE
    }
}
