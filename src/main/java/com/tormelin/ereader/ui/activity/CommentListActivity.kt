/*
 * Shows one book's comments in a paged list, with a header summarising the book and a blank footer
 * spacer. The book id comes in as an intent extra. doOnCreated builds the adapter, routes its item
 * and child clicks to the view model and requests page 0; observers then feed the book info,
 * comment pages, report results and support results back into the views. pageIndex is advanced
 * only in showComments, so load-more always asks for the page after the last one shown. When
 * commentChanged is set, exitPage posts the book id on the "commentChanged" bus before finishing.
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
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.CommentBook
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.adapter.CommentListAdapter
import com.tormelin.ereader.ui.fragment.BindEmailDialogFragment
import com.tormelin.ereader.ui.fragment.CommentPrivacyDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.CommentListViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class CommentListActivity : BaseBizActivity(), View.OnClickListener {
    companion object {
        /**
         * Does nothing when context is null; the book id travels under the "bookId" extra that
         * doOnCreated reads back.
         */
        fun start(context: Context?, bookId: String) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CommentListActivity::class.java)
            intent.putExtra("bookId", bookId)
            context.startActivity(intent)
        }
    }

    private var rootView: View? = null
    /**
     * Set by a successful report or support and by any "commentChanged" event; exitPage posts its
     * own change event only while this is true.
     */
    private var commentChanged: Boolean = false
    /**
     * When true, bindBookInfo refreshes only the comment count and leaves the cover, name and
     * reading count as they are.
     */
    private var commentRemoved: Boolean = false
    private var commonToolbarRootView: View? = null
    private var bookSummaryView: View? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var bookId: String = ""
    /**
     * Resolved on first access through getCommentViewModel and getCommentAdapter.
     */
    private val viewModelLazy = lazy { getViewModel(CommentListViewModel::class.java) }
    private val adapterLazy = lazy { CommentListAdapter() }
    /**
     * Index of the last page shown; -1 means none yet, so the next non-empty result becomes page 0
     * and replaces the data instead of being appended.
     */
    private var pageIndex = -1

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val bookId = intent?.getStringExtra("bookId")
        // Without a book id nothing can be loaded, so the screen closes before any view is set up.
        if (bookId.isNullOrEmpty()) {
            finish()
            return
        }
        this.bookId = bookId

        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        // Pads the root by the bottom safe inset and the toolbar by the top safe inset so content
        // clears the system bars in immersive mode; onDestroy removes this listener.
        rootView?.doOnApplyWindowInsets { insets, _, _ ->
            rootView?.updatePadding(
                bottom = insets.getBottomSafeInsets().bottom
            )
            commonToolbarRootView?.updatePadding(
                top = insets.getTopSafeInsets().top
            )
        }
        findViewById<TextView>(R.id.titleView).text = getString(R.string.book_comment)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        // Inflated without a parent because the adapter attaches it as a header view.
        bookSummaryView = layoutInflater.inflate(R.layout.comment_list_book_summary, null)
        val emptyLayout = layoutInflater.inflate(
            R.layout.comment_list_empty_view, recyclerView?.parent as ViewGroup, false
        )
        getCommentAdapter().run {
            // 添加头部
            setHeaderAndEmpty(true)
            addHeaderView(bookSummaryView)
            // 添加尾部
            addFooterView(View(this@CommentListActivity).apply {
                // Blank 86dp-tall footer that leaves room below the last comment.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 86f)
                )
            })
            // 空视图
            setEmptyView(emptyLayout)
            // Hidden at first so the empty placeholder does not show while page 0 is loading;
            // showComments makes it visible once any result arrives.
            emptyView.visibility = View.GONE
            // 列表点击
            setOnItemClickListener { _, _, position ->
                val comment = getCommentAdapter().getItem(position) ?: return@setOnItemClickListener
                CommentReplyListActivity.start(
                    this@CommentListActivity, bookId, comment.commentId
                )
            }
            // 子视图点击
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.dislikeView -> {
                        getCommentAdapter().getItem(position)?.run {
                            // The position is sent along so reportResult can remove the same row.
                            getCommentViewModel().commitReport(commentId, position)
                        }
                    }

                    R.id.supportCountView -> {
                        getCommentAdapter().getItem(position)?.run {
                            // Asks for the opposite of the current support state; the comment id
                            // and position come back in supportResult to update the row.
                            getCommentViewModel().commitSupport(
                                commentId, !hasSupport, position, false
                            )
                        }
                    }
                }
            }
            // 关联到RecyclerView
            setLoadMoreView(SimpleLoadMoreView())
            setOnLoadMoreListener({
                // Example: after pages 0 and 1 have been shown pageIndex is 1, so this requests
                // page 2; before any page has arrived it requests page 0.
                val newIndex = if (pageIndex == -1) 0 else pageIndex + 1
                getCommentViewModel().getCommentList(bookId, newIndex)
            }, recyclerView)
        }
        recyclerView?.adapter = getCommentAdapter()
        findViewById<TextView>(R.id.writeBookCommentBtn).setOnClickListener(this)
        // Pull-to-refresh is turned off; the layout only shows a spinner until the first list
        // arrives.
        swipeRefreshLayout?.run {
            isEnabled = false
            isRefreshing = true
        }
        // 监听ViewModel的变化
        observeViewModel()
        // Observers are registered first so the result of this request is not missed.
        getCommentViewModel().getCommentList(bookId, 0)
    }

    private fun observeViewModel() {
        // The observer is kept in a field so exitPage can detach it before posting on the same
        // key.
        LiveEventBus.get<String>("commentChanged").observe(this, commentChangedObserver)
        // 监听书籍
        getCommentViewModel().book.observe(this) { book ->
            bindBookInfo(book)
        }
        // 监听评论列表
        getCommentViewModel().comments.observe(this) { comments ->
            swipeRefreshLayout?.isRefreshing = false
            showComments(comments)
        }
        // 监听举报
        getCommentViewModel().reportResult.observe(this) { result ->
            if (!result.message.isNullOrBlank()) {
                // 显示提示消息
                ToastUtil.show2(this, result.message)
            }
            if (result.success) {
                // 删除已举报的评论
                val position = result.position
                // Guards against a stale position after the list has shrunk or been reloaded.
                if (position in 0 until getCommentAdapter().itemCount) {
                    commentChanged = true
                    getCommentAdapter().remove(position)
                }
            }
        }
        LiveEventBus.get<Unit>("bindEmailOrAgreedCommentPrivacySuccess").observe(this) {
            // Every open instance receives this event, so only the topmost one opens the editor.
            if (AppUtil.isTopActivity(this, CommentListActivity::class.java.simpleName)) {
                WriteBookCommentActivity.start(this, bookId)
            }
        }
        // 监听点赞
        getCommentViewModel().supportResult.observe(this) { result ->
            if (!result.message.isNullOrBlank()) {
                ToastUtil.show2(this, result.message)
            }
            if (result.success) {
                // 刷新评论点赞
                commentChanged = true
                val position = result.position
                if (position in 0 until getCommentAdapter().itemCount) {
                    getCommentAdapter().getData().getOrNull(position)?.run {
                        // Compared by id because the row at this position may have changed between
                        // the request and its result, for example after a reload.
                        if (commentId == result.commentId) {
                            if (result.hasSupported) {
                                supportCount = supportCount + 1
                            } else if (supportCount > 0) {
                                supportCount = supportCount - 1
                            }
                            hasSupport = result.hasSupported
                            // Adapter positions include headers, so data position 3 with one
                            // header becomes item 4.
                            getCommentAdapter().notifyItemChanged(position + getCommentAdapter().headerLayoutCount)
                        }
                    }
                }
            }
        }
    }

    private val commentChangedObserver = Observer<String> {
        try {
            commentChanged = true
            // Resetting to -1 makes the reload of page 0 replace the list instead of appending to
            // it.
            pageIndex = -1
            getCommentViewModel().getCommentList(bookId, 0)
        } catch (e: Exception) {
        }
    }

    private fun bindBookInfo(book: CommentBook) {
        // Either way the count text comes from the comment_count_placeholder format with
        // book.commentCount.
        if (commentRemoved) {
            bookSummaryView?.apply {
                findViewById<TextView>(R.id.commentCountView).text = AppBizUtils.getFormattedString(
                    this@CommentListActivity,
                    R.string.comment_count_placeholder,
                    book.commentCount.toString()
                )
            }
        } else {
            bookSummaryView?.apply {
                findViewById<ImageView>(R.id.bookCoverView).loadImage(
                    book.cover, R.drawable.default_book_cover_icon
                )
                findViewById<TextView>(R.id.bookNameView).text = book.name
                findViewById<TextView>(R.id.bookReadingCountView).text = book.readNum.toString()
                findViewById<TextView>(R.id.commentCountView).text = AppBizUtils.getFormattedString(
                    this@CommentListActivity,
                    R.string.comment_count_placeholder,
                    book.commentCount.toString()
                )
            }
        }
    }

    private fun showComments(newCommentList: ArrayList<Comment>?) {
        // The empty view is shown from the first result onward; it appears only while the adapter
        // holds no data.
        getCommentAdapter().emptyView.visibility = View.VISIBLE
        // An empty or null page ends paging without touching the existing rows or pageIndex.
        if (newCommentList.isNullOrEmpty()) {
            getCommentAdapter().setEnableLoadMore(false)
            return
        }
        // Pre-increment: from -1 this yields 0, so the first page replaces the data and later
        // pages are appended.
        if (++pageIndex == 0) {
            getCommentAdapter().replaceData(newCommentList)
        } else {
            getCommentAdapter().addData(newCommentList)
        }
        getCommentAdapter().setEnableLoadMore(true)
        // Clears the loading footer; the next call turns load-more off when the rows do not fill
        // the screen.
        getCommentAdapter().loadMoreComplete()
        // 判断是否需要禁用加载更多
        getCommentAdapter().disableLoadMoreIfNotFullPage()
    }

    private fun getCommentViewModel() = viewModelLazy.value

    private fun getCommentAdapter() = adapterLazy.value

    override fun getLayoutResId(): Int = R.layout.activity_comment_list

    override fun initSystemBar() {
        // White status and navigation bars, so the bar icons are switched to dark.
        mSystemBar.startImmersiveMode(Color.WHITE, Color.WHITE)
        this.mSystemBar.setStatusBarTextColorDark(true)
        this.mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.writeBookCommentBtn -> {
                // The checks run in order: real-name verification, then, when CDConfigs.isAbroad()
                // is true, email binding and comment-privacy consent. Each failed check opens a
                // prompt and returns. The editor is opened only when all checks pass, or later by
                // the "bindEmailOrAgreedCommentPrivacySuccess" observer.
                if (!UserRepository.getInstance().passesRealNameVerification()) {
                    // 绑定手机号
                    BindPhoneActivity.start(this)
                    return
                }
                if (CDConfigs.isAbroad()) {
                    // 判断是否需要绑定邮箱
                    if (UserRepository.getInstance().needEmailBinding()) {
                        // 显示绑定邮箱提示
                        BindEmailDialogFragment.newInstance()
                            .show(supportFragmentManager, "bindEmailDialogFragment")
                        return
                    }
                    if (!AppPreferencesHelper.hasAgreedCommentPrivacy()) {
                        // 显示评论隐私提示
                        CommentPrivacyDialogFragment.newInstance()
                            .show(supportFragmentManager, "commentPrivacyFragmentTag")
                        return
                    }
                }
                WriteBookCommentActivity.start(this, bookId)
            }

            R.id.backBtn -> {
                exitPage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the insets listener that was attached in doOnCreated.
        rootView?.removeOnApplyWindowInsetsListener()
    }

    /**
     * Back presses go through exitPage so the change event is posted; returning true marks the
     * press as handled.
     */
    override fun onHandleBackPressed(): Boolean {
        exitPage()
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    private fun exitPage() {
        if (commentChanged) {
            // Detaching first keeps this screen from reloading its own list in response to its own
            // post.
            LiveEventBus.get<String>("commentChanged").removeObserver(commentChangedObserver)
            // 通知评论已变化
            LiveEventBus.get<String>("commentChanged").post(bookId)
        }
        finish()
    }
}
