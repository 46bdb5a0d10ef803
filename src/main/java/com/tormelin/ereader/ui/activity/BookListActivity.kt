/*
 * Shows the books of one list from BookListViewModel. It asks for page 1 on open and for the next
 * page each time the adapter wants more. page counts the pages that came back with books, so the
 * next request is always page + 1. An empty or failed answer turns loading more off for the rest
 * of the screen's life. When that happens before any book arrived, the empty view shows in place
 * of the list.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.ui.adapter.BookListAdapter
import com.tormelin.ereader.viewmodel.BookListViewModel

/**
 * A book list: a category's, a rank's or an editor's list of books, a page at a time.
 */
class BookListActivity : BaseBizActivity() {

    companion object {
        /** Opens nothing without a context or a list id. */
        fun start(
            context: Context?, title: String, id: String, type: String, channel: String, isVipArea: Boolean = false,
            sendId: String = "", schemeId: Int = 0, channelId: Int = 0, sendShow: Boolean = false,
        ) {
            if (context == null || id.isBlank()) return
            context.startActivity(Intent(context, BookListActivity::class.java).apply {
                putExtra("title", title)
                putExtra("id", id)
                putExtra("type", type)
                putExtra("channel", channel)
                putExtra("isVipArea", isVipArea)
                putExtra("sendId", sendId)
                putExtra("schemeId", schemeId)
                putExtra("channelId", channelId)
                putExtra("sendShow", sendShow)
            })
        }
    }

    /**
     * These request parameters come from the intent and are sent unchanged with every page
     * request.
     */
    private var id = ""
    private var type = ""
    private var channel = ""
    private var schemeId = 0
    private var channelId = 0
    /** Pages loaded so far; only a page with books moves it on. */
    private var page = 0
    private val adapter by lazy { BookListAdapter() }
    private val viewModel by lazy { getViewModel(BookListViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_book_list

    override fun doOnCreated(savedInstanceState: Bundle?) {
        id = intent.getStringExtra("id").orEmpty()
        type = intent.getStringExtra("type").orEmpty()
        channel = intent.getStringExtra("channel").orEmpty()
        schemeId = intent.getIntExtra("schemeId", 0)
        channelId = intent.getIntExtra("channelId", 0)
        findViewById<TextView>(R.id.titleView).text = intent.getStringExtra("title").orEmpty()
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        val listView = findViewById<RecyclerView>(R.id.bookListView)
        listView.layoutManager = LinearLayoutManager(this)
        adapter.setEmptyView(layoutInflater.inflate(R.layout.bookstore_empty_view, listView, false))
        // The empty view is hidden until the first answer, so it does not show while page 1 loads.
        adapter.emptyView.visibility = View.GONE
        adapter.setOnItemClickListener { _, _, position ->
            val book = adapter.getItem(position) ?: return@setOnItemClickListener
            BookDetailActivity.start(this, book.bookId, coverUrl = book.coverUrl, sendId = book.sendId)
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // For example, after pages 1 and 2 came back with books, page is 2 and this asks for
            // page 3.
            viewModel.getBookList(id, type, channel, schemeId, channelId, page + 1)
        }, listView)
        listView.adapter = adapter
        viewModel.getBookListData().observe(this) { result ->
            adapter.emptyView.visibility = View.VISIBLE
            val books = (result as? ViewResult.Success)?.data
            if (books.isNullOrEmpty()) {
                // A failed answer is handled like an empty page, and no further page is requested.
                adapter.setEnableLoadMore(false)
            } else {
                page++
                adapter.addData(books)
                adapter.loadMoreComplete()
            }
        }
        // page stays 0 until this first page comes back with books.
        viewModel.getBookList(id, type, channel, schemeId, channelId, 1)
    }
}
