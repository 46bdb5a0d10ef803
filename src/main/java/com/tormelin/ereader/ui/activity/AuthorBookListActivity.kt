/*
 * Shows one author's books in a scrolling list, page by page, under a header with the author's
 * name, tag, head image and book count. start packs the ids and origin flag into an Intent, and
 * doOnCreated reads them back, builds the views, subscribes to the view model's result and asks
 * for page 1. Each successful result goes through bindPage, which fills the header once, appends
 * books, advances page and decides whether load-more stays on. The load-more listener then
 * requests page + 1.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.SystemBar
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.AuthorBookListPage
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.ui.adapter.AuthorBookAdapter
import com.tormelin.ereader.viewmodel.AuthorBookListViewModel

class AuthorBookListActivity : BaseBizActivity(), View.OnClickListener {

    companion object {

        /**
         * Returns without starting anything if there is no context or either id is blank. The
         * extra keys must match the ones read in doOnCreated.
         */
        fun start(context: Context?, bookId: String, authorId: String, fromBookstore: Boolean) {
            if (context == null || bookId.isBlank() || authorId.isBlank()) {
                return
            }
            val targetIntent = Intent(context, AuthorBookListActivity::class.java)
            targetIntent.putExtra("bookId", bookId)
            targetIntent.putExtra("authorId", authorId)
            targetIntent.putExtra("fromBookstore", fromBookstore)
            context.startActivity(targetIntent)
        }
    }

    private var bookId: String = ""
    private var authorId: String = ""
    /**
     * Counts pages that brought at least one book. It starts at 0, so the first request asks for
     * page 1.
     */
    private var page: Int = 0
    private var fromBookstore = false
    private var progressDialog: SimpleProgressDialog? = null
    private var titleView: TextView? = null
    private var bookListView: RecyclerView? = null
    private var headView: ImageView? = null
    private var authorNameView: TextView? = null
    private var tagView: TextView? = null
    private var bookCountView: TextView? = null
    private var rootView: View? = null
    private var toolbarRootView: View? = null
    /**
     * The helper returns a lambda rather than an Int, and lazy takes that lambda as its
     * initializer. The value is worked out on the first scroll, after the activity has a context.
     */
    private val scrollThreshold: Int by lazy(getDefaultScrollThreshold())

    private val adapter: AuthorBookAdapter by lazy(createAdapter())

    private fun getDefaultScrollThreshold() = {
        DisplayUtil.dpToPx(this, 102f)
    }

    private val viewModel: AuthorBookListViewModel by lazy(createViewModel(this))

    private fun createViewModel(activity: AuthorBookListActivity) = {
        activity.getViewModel(AuthorBookListViewModel::class.java)
    }

    private fun createAdapter() = {
        AuthorBookAdapter()
    }

    /**
     * The header is filled only while the toolbar title is still blank, so in practice only the
     * first successful page writes it. Later pages only append books.
     */
    private fun bindPage(data: AuthorBookListPage) {
        adapter.emptyView.visibility = View.VISIBLE
        if (titleView?.text.isNullOrBlank()) {
            authorNameView?.text = data.authorInfo.authorName
            bookCountView?.text = "(${data.pagination.recordNum})"
            titleView?.text = data.authorInfo.authorName
            tagView?.text = data.authorInfo.authorTag
            headView?.loadImage(data.authorInfo.authorHeadImgUrl, R.drawable.default_user_head)
        }
        val items = data.bookList
        // An empty or null list ends paging, and page stays as it was.
        if (items.isNullOrEmpty()) {
            adapter.setEnableLoadMore(false)
        } else {
            page++
            adapter.addData(items)
            // A page with fewer than 5 books is taken as the last one. For example, 3 books
            // disables load-more, while 5 or more keeps it on for the next request.
            if (items.size < 5) {
                adapter.setEnableLoadMore(false)
            } else {
                adapter.setEnableLoadMore(true)
            }
            adapter.loadMoreComplete()
        }
    }

    private fun initViews() {
        rootView = findViewById(R.id.rootView)
        toolbarRootView = findViewById(R.id.commonToolbarRootView)
        // The bottom safe inset becomes the root's bottom padding, so the list clears the
        // navigation bar. The top safe inset becomes the toolbar's top padding, so it clears the
        // status bar.
        rootView?.doOnApplyWindowInsets { windowInsets: WindowInsetsCompat, padding: InitialPadding, margin: InitialMargin ->
            rootView?.let { v ->
                val bottomInset = windowInsets.getBottomSafeInsets().bottom
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomInset)
            }
            toolbarRootView?.let {
                val topInset = windowInsets.getTopSafeInsets().top
                it.setPadding(it.paddingLeft, topInset, it.paddingRight, it.paddingBottom)
            }
        }

        findViewById<ImageView>(R.id.backBtn).run {
            setOnClickListener(this@AuthorBookListActivity)
        }

        titleView = findViewById(R.id.titleView)
        // The title starts invisible and is faded in by the scroll listener below.
        titleView?.run {
            alpha = 0f
        }

        bookListView = findViewById(R.id.bookListView)
        // The parent is passed only so the layout params resolve. With false, the view is not
        // attached here; the adapter takes it as its header.
        val headView = layoutInflater.inflate(
            R.layout.author_book_list_head_view,
            bookListView?.parent as ViewGroup?,
            false
        )
        authorNameView = headView.findViewById(R.id.authorNameView)
        this.headView = headView.findViewById(R.id.headView)
        tagView = headView.findViewById(R.id.tagView)
        bookCountView = headView.findViewById(R.id.bookCountView)

        val emptyView = layoutInflater.inflate(
            R.layout.common_list_empty_view,
            bookListView?.parent as ViewGroup?,
            false
        )
        adapter.setEmptyView(emptyView)
        // Hidden until the first result arrives, so the empty layout does not flash while loading.
        adapter.emptyView.visibility = View.GONE
        adapter.addHeaderView(headView)
        // Rebuilds the banner list from every loaded book on each tap and passes the tapped
        // position along. The detail screen can then page across all books loaded so far.
        adapter.setOnItemClickListener { adapter, view, position ->
            var items = arrayListOf<BookDetailBannerItem>()
            for (item in this.adapter.data) {
                items.add(
                    BookDetailBannerItem(
                        item.bookId,
                        item.coverUrl,
                        item.cornerMark,
                        item.sendId
                    )
                )
            }
            BookDetailActivity.start(this, items, position, fromBookstore)
        }
        adapter.setLoadMoreView(SimpleLoadMoreView())
        // Asks for the page after the last non-empty one. page only grows in bindPage, so a failed
        // request retries the same page number.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            viewModel.getBookList(
                bookId,
                authorId,
                page + 1
            )
        }, bookListView)
        bookListView?.run {
            layoutManager = LinearLayoutManager(
                this@AuthorBookListActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = this@AuthorBookListActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Fade the toolbar title in while the list scrolls past the header area
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val scrollY = recyclerView.computeVerticalScrollOffset()
                    // Alpha grows linearly up to the threshold. For example, with a threshold of
                    // 306 px (102 dp at density 3) and scrollY 153, alpha is 0.5; at 306 px or
                    // beyond it stays at 1.
                    if (scrollY < scrollThreshold) {
                        titleView?.alpha = (scrollY) * 1.0f / scrollThreshold
                    } else {
                        titleView?.alpha = 1f
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }

        // Shown once at startup and dismissed on the first result of any kind, including Loading.
        progressDialog = SimpleProgressDialog(this).apply {
            show()
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        bookId = intent?.getStringExtra("bookId") ?: ""
        authorId = intent?.getStringExtra("authorId") ?: ""
        fromBookstore = intent?.getBooleanExtra("fromBookstore", false) ?: false
        // Views must exist before observing, because a result can be delivered at once and
        // bindPage writes into them. The first request comes last so its result has an observer.
        initViews()
        observeData()
        viewModel.getBookList(bookId, authorId, page + 1)
    }

    private fun observeData() {
        viewModel.authorBookListResult.observe(this@AuthorBookListActivity) {
            progressDialog?.dismiss()
            when (it) {
                is ViewResult.Loading -> {

                }

                is ViewResult.Success<*> -> {
                    // Success carries an untyped payload, so only an AuthorBookListPage is bound;
                    // any other payload is ignored.
                    it.data?.let { page ->
                        if (page is AuthorBookListPage) {
                            bindPage(page)
                        }
                    }
                }

                is ViewResult.Error -> {
                    // On failure the empty view is shown and a load-more row waits for a tap to
                    // retry; page is left unchanged.
                    adapter.emptyView.visibility = View.VISIBLE
                    adapter.loadMoreFail()
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_author_book_list
    }

    override fun initSystemBar() {
        (mSystemBar as SystemBar).startImmersiveMode(Color.parseColor("#f5f5f5"), Color.WHITE)
        mSystemBar.setStatusBarTextColorDark(true)
        mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Dismisses the dialog in case no result arrived before the activity closed, and drops the
        // insets listener set up in initViews.
        progressDialog?.dismiss()
        this.rootView?.removeOnApplyWindowInsetsListener()
        super.onDestroy()
    }
}
