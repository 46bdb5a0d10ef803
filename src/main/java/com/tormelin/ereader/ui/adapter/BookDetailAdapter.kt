/*
 * Binds the sections of a book detail screen (first chapter preview, comments, two recommendation
 * layouts and the author's other books) into one multi-type list, choosing a binder from each
 * row's view type. Each binder builds a fresh child adapter per bind and routes clicks to a single
 * `Listener` the host sets. `bookInfo` and `chapterContent` are shared state: `setBookInfo` must
 * come first, because `updateChapterContent` only accepts content for that same book id and then
 * rebinds the preview rows. The host's later `update*`/`removeComment` calls take back the adapter
 * position the listener reported and patch the bound view in place.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.AuthorBookItem
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookDetailInfo
import com.tormelin.ereader.model.BookDetailListCell
import com.tormelin.ereader.model.BookDetailRecommend
import com.tormelin.ereader.model.BookDetailTypeAdapterItem
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.util.AppBizUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zhpan.bannerview.indicator.DrawableIndicator

class BookDetailAdapter(
    val mLifecycleOwner: LifecycleOwner
) : BaseMultiItemQuickAdapter<BookDetailTypeAdapterItem, BaseViewHolder>(null) {
    /**
     * Callbacks for every user action in the list. Each `listIndex` the adapter sends is
     * `helper.position` of the section row, so it includes header views; `removeComment` and
     * `updateRecommendBooks` expect that same value back and subtract `headerLayoutCount`
     * themselves.
     */
    interface Listener {
        /**
         * @param position 当前在列表中的位置索引
         */
        fun onRecommendClick(
            ndactionStr: String,
            bookDetailBannerList: ArrayList<BookDetailBannerItem>,
            position: Int
        )

        fun onCommentClick(bookId: String, commentId: String)

        fun onAuthorClick(bookId: String, authorId: String)

        fun onSkipBooksClick(listIndex: Int, listId: Int, skipBooks: Int)

        fun onViewAllCommentsClick(bookId: String)

        fun onWriteCommentClick(bookId: String)

        fun onCommentSupportClick(listIndex: Int, comment: Comment, position: Int)

        fun onCommentDislikeClick(listIndex: Int, comment: Comment, position: Int)
        fun onStartReadClick(ndactionStr: String)
        fun onFirstChapterClick(bookId: String, downloadUrl: String)
    }

    /**
     * Single receiver for all clicks; when it is null, taps only run tracking and change nothing.
     */
    private var listener: Listener? = null
    /**
     * Set by `setBookInfo`; while it is null, the chapter preview shows only its title and the
     * comment/author buttons do nothing.
     */
    private var bookInfo: BookDetailInfo? = null
    /**
     * Preview text for the first chapter; it is blank until the host answers `onFirstChapterClick`
     * through `updateChapterContent`.
     */
    private var chapterContent: String = ""
    /**
     * Caps how many comments the embedded list shows and sets the threshold for the "view all"
     * link.
     */
    private val maxPreviewComments = 3
    /**
     * Number of lines the chapter preview is clamped to while collapsed.
     */
    private val collapsedLineCount = 12

    /**
     * Types 3 and 4 share one layout and differ only in their child adapter and scroll direction
     * (see `bindComments`). Type 0 has a layout but no branch in `convert`, so such rows stay
     * unbound.
     */
    init {
        addItemType(
            0,
            R.layout.bookstore_item_type_unknown
        )
        addItemType(
            3,
            R.layout.book_detail_comment_area
        )
        addItemType(
            4,
            R.layout.book_detail_comment_area
        )
        addItemType(
            5,
            R.layout.book_detail_style_a_recommend_area
        )
        addItemType(
            6,
            R.layout.book_detail_style_b_recommend_area
        )
        addItemType(
            7,
            R.layout.book_detail_author_other_books_area
        )
        addItemType(
            8,
            R.layout.book_detail_chapter_preview_area
        )
    }

    /**
     * Dispatches on the holder's view type, which was registered in `init`; any type without a
     * branch here is left as inflated.
     */
    override fun convert(helper: BaseViewHolder, item: BookDetailTypeAdapterItem) {
        when (helper.itemViewType) {
            8 -> {
                setupFirstChapter(helper, item.data)
            }

            3 -> {
                bindComments(helper, item.data)
            }

            4 -> {
                bindComments(helper, item.data)
            }

            5 -> {
                bindRecommendStyleA(helper, item.data)
            }

            6 -> {
                bindRecommendStyleB(helper, item.data)
            }

            7 -> {
                bindAuthorBooks(helper, item.data)
            }
        }
    }

    /**
     * Requires `firstChapter` to be non-null on type-8 cells. `hasReadChapter` is local to this
     * bind, so every rebind (for example after `updateChapterContent`) starts collapsed again.
     */
    private fun setupFirstChapter(helper: BaseViewHolder, data: BookDetailListCell) {
        val firstChapter = data.firstChapter!!
        var hasReadChapter = false
        val chapterNameView = helper.getView<TextView>(R.id.chapterNameView)
        val chapterContentView = helper.getView<TextView>(R.id.chapterContentView)
        val contentMaskView = helper.getView<View>(R.id.chapterContentMaskView)
        val btnView = helper.getView<TextView>(R.id.continueBtn)
        btnView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0,
            R.drawable.book_detail_continue_btn_suffix_down_icon,
            0
        )
        // The first tap expands the text in place and swaps the arrow icon; later taps hand
        // `startReadLink` to the listener. A null or blank link makes that tap do nothing beyond
        // tracking.
        btnView.setOnClickListener {
            if (!hasReadChapter) {
                hasReadChapter = true
                chapterContentView.maxLines = Int.MAX_VALUE
                // Adds 53dp of bottom padding so the expanded text is not hidden under the button
                // area.
                chapterContentView.setPaddingRelative(
                    chapterContentView.paddingStart, chapterContentView.paddingTop,
                    chapterContentView.paddingEnd,
                    DisplayUtil.dpToPx(mContext, 53f)
                ) // 扩展章节展示区
                btnView.text = mContext.getString(R.string.book_detail_read_the_next_chapter)
                contentMaskView.gone()
                btnView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    R.drawable.book_detail_continue_btn_suffix_right_icon,
                    0
                )
            } else {
                firstChapter.startReadLink?.let { startReadLink ->
                    if (startReadLink.isNotBlank()) {
                        listener?.onStartReadClick(startReadLink)
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        chapterNameView.text =
            BookChapterManager.convertChinese(firstChapter.firstChapterName).trim() // 使用的是章名
        // With no book set, there is no id to request content for, so only the chapter title is
        // shown.
        if (bookInfo == null) {
            chapterContentView.gone()
            btnView.gone()
            contentMaskView.gone()
            return
        }
        // With no content yet, it asks the host to fetch the chapter. The answer comes back
        // through `updateChapterContent`, which rebinds this row and so skips this branch on the
        // next pass.
        if (chapterContent.isNullOrBlank()) {
            chapterContentView.gone()
            btnView.gone()
            contentMaskView.gone()
            listener?.onFirstChapterClick(bookInfo!!.bookId, firstChapter.firstChapterUrl)
            return
        }
        btnView.visible()
        chapterContentView.visible()
        // 设置内容
        chapterContentView.text = chapterContent
        // 根据文本溢出显示或隐藏遮罩
        chapterContentView.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                chapterContentView.viewTreeObserver.removeOnPreDrawListener(this)
                // Expands only if the text exceeds 12 lines and the button was already tapped
                // before this draw. Otherwise it clamps to 12 lines, restores zero bottom padding
                // and shows the fade mask, even for short text.
                if (chapterContentView.lineCount > collapsedLineCount && hasReadChapter) {
                    chapterContentView.setPaddingRelative(
                        chapterContentView.paddingStart, chapterContentView.paddingTop,
                        chapterContentView.paddingEnd, DisplayUtil.dpToPx(mContext, 53f)
                    ) // 扩展章节展示区
                    chapterContentView.maxLines = Int.MAX_VALUE
                    btnView.text =
                        mContext.getString(R.string.book_detail_read_the_next_chapter)
                    contentMaskView.gone()
                } else {
                    chapterContentView.setPaddingRelative(
                        chapterContentView.paddingStart,
                        chapterContentView.paddingTop, chapterContentView.paddingEnd, 0
                    ) // 恢复章节默认展示区
                    chapterContentView.maxLines = collapsedLineCount
                    btnView.text = mContext.getString(R.string.book_detail_continue_read_chapter)
                    contentMaskView.visible()
                }
                // Returning false cancels this one draw pass, so the next pass draws with the new
                // maxLines and padding already applied.
                return false
            }
        })
    }

    /**
     * Requires `bookDetailComment` on type 3/4 cells. A new child adapter is created on every
     * bind, so old listeners and data are not carried over when the holder is reused.
     */
    private fun bindComments(helper: BaseViewHolder, data: BookDetailListCell) {
        val bookDetailComment = data.bookDetailComment!!
        val context = mContext // 保存对 Context 的引用
        val clickListener = object : View.OnClickListener {
            // When `bookInfo` is missing, each early return still tracks the click, so tracking
            // runs exactly once per tap on every path.
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.writeBookCommentView -> {
                        if (bookInfo == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            return
                        }
                        listener?.onWriteCommentClick(bookInfo!!.bookId)
                    }

                    R.id.viewAllCommentView -> {
                        if (bookInfo == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            return
                        }
                        listener?.onViewAllCommentsClick(bookInfo!!.bookId)
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        // The cell's header type picks the child adapter; type 3 also gets a vertical list and
        // type 4 a horizontal one (see the layout manager below).
        val commentListAdapter: BaseQuickAdapter<Comment, BaseViewHolder> =
            if (data.header.itemType == 3) {
                CommentListAdapter()
            } else {
                BookDetailCommentListAdapter()
            }
        val countView = helper.getView<TextView>(R.id.commentCountView)
        val writeCommentView = helper.getView<TextView>(R.id.writeBookCommentView)
        val commentRecyclerView = helper.getView<RecyclerView>(R.id.commentRecyclerView)
        writeCommentView.setOnClickListener(clickListener)
        val viewAllCommentView = helper.getView<TextView>(R.id.viewAllCommentView)
        viewAllCommentView.setOnClickListener(clickListener)
        // Inflates the empty view with the list's parent for layout params but does not attach it,
        // because the adapter manages it.
        commentListAdapter.setEmptyView(
            LayoutInflater.from(context).inflate(
                R.layout.comment_list_empty_view,
                commentRecyclerView.parent as ViewGroup, false
            )
        )
        commentListAdapter.setHeaderAndEmpty(true)
        commentListAdapter.emptyView.setVisibility(View.GONE)
        // Uses the comment's position within the preview list, not within this outer adapter; taps
        // are ignored until `bookInfo` is set.
        commentListAdapter.setOnItemClickListener { _, _, position ->
            if (bookInfo != null) {
                val cell = commentListAdapter.getItem(position) as? Comment
                cell?.let {
                    listener?.onCommentClick(bookInfo!!.bookId, it.commentId)
                }
            }
        }
        // Support and dislike pass this row's outer adapter position together with the inner
        // comment position; the host later hands both back to `updateCommentSupport` or
        // `removeComment`.
        commentListAdapter.setOnItemChildClickListener { _, view, position ->
            val item = commentListAdapter.getItem(position) as? Comment
            when (view.id) {
                R.id.supportCountView -> {
                    item?.let {
                        listener?.onCommentSupportClick(
                            helper.position,
                            it, position
                        )
                    }
                }

                R.id.dislikeView -> {
                    item?.let {
                        listener?.onCommentDislikeClick(
                            helper.position,
                            it, position
                        )
                    }
                }
            }
        }
        commentRecyclerView.adapter = commentListAdapter
        commentRecyclerView.layoutManager = LinearLayoutManager(
            context,
            if (data.header.itemType == 3) {
                LinearLayoutManager.VERTICAL
            } else {
                LinearLayoutManager.HORIZONTAL
            }, false
        )
        countView.text = AppBizUtils.getFormattedString(
            context,
            R.string.comment_count_placeholder,
            bookDetailComment.count.toString()
        )
        // The empty view is made visible before data is set, so it appears only if the comment
        // list is empty.
        commentListAdapter.emptyView.setVisibility(View.VISIBLE)
        // Shows at most 3 comments: with 5 loaded, `subList(0, 3)` is a view over the first three,
        // not a copy.
        if (bookDetailComment.commentList.size > maxPreviewComments) {
            commentListAdapter.setNewData(bookDetailComment.commentList.subList(0, maxPreviewComments))
        } else {
            commentListAdapter.setNewData(bookDetailComment.commentList)
        }
        // Decides on the server total `count`, not on the loaded list size, so with count 10 and
        // only 3 loaded the "view all" link still shows.
        if (bookDetailComment.count > maxPreviewComments) {
            viewAllCommentView.setVisibility(View.VISIBLE)
        } else {
            viewAllCommentView.setVisibility(View.GONE)
        }
    }

    /**
     * Paged carousel layout. Every bind creates a new adapter and wires the indicator to the
     * current ViewPager2.
     */
    private fun bindRecommendStyleA(helper: BaseViewHolder, data: BookDetailListCell) {
        val recommendBooks = data.recommendBooks
        val bookListAdapter = BookDetailRecommendStyleAAdapter()
        bookListAdapter.setListener(
            object : BookDetailRecommendStyleAAdapter.AdapterListener {
                override fun onItemClick(
                    adapter: BookDetailRecommendStyleAAdapter,
                    view: View,
                    position: Int, book: BookDetailRecommend
                ) {
                    // Builds the banner list from every book in the adapter so the receiver gets
                    // the whole set plus the tapped index.
                    val bookDetailBannerList = ArrayList<BookDetailBannerItem>()
                    for (item in adapter.getData()) {
                        bookDetailBannerList.add(
                            BookDetailBannerItem(
                                item.bookId, item.imgUrl, item.cornerMark, item.sendId
                            )
                        )
                    }
                    listener?.onRecommendClick(book.link, bookDetailBannerList, position)
                }
            })
        val bookListView = helper.getView<ViewPager2>(R.id.bookListView)
        bookListView.adapter = bookListAdapter
        // Keeps one page on each side laid out next to the current page.
        bookListView.offscreenPageLimit = 1
        bookListAdapter.setData(recommendBooks)
        val indicatorView = helper.getView<DrawableIndicator>(R.id.bookListIndicatorView)
        indicatorView.setIndicatorDrawable(
            R.drawable.bookstore_item_type_a11_indicator_normal,
            R.drawable.bookstore_item_type_a11_indicator_selected
        )
        indicatorView.setIndicatorGap(6.getDp())
        indicatorView.setupWithViewPager(bookListView)
        // A single page needs no indicator, so it is hidden unless there are at least 2 items.
        if (bookListAdapter.itemCount > 1) {
            indicatorView.visible()
        } else {
            indicatorView.gone()
        }
    }

    /**
     * Grid layout with a "refresh" button. The button reports the section's `header.id` and its
     * current `skipBooks` offset; the host answers through `updateRecommendBooks`, which calls
     * this method again.
     */
    private fun bindRecommendStyleB(helper: BaseViewHolder, data: BookDetailListCell) {
        val refreshBtn = helper.getView<TextView>(R.id.refreshBtn)
        refreshBtn.setOnClickListener {
            listener?.onSkipBooksClick(helper.position, data.header.id, data.header.skipBooks)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val bookListAdapter = BookDetailRecommendStyleBAdapter()
        bookListAdapter.setNewData(data.recommendBooks)
        bookListAdapter.setOnItemClickListener { _, _, position ->
            onRecommendItemClick(bookListAdapter, position)
        }
        val bookListRecyclerView = helper.getView<RecyclerView>(R.id.bookListRecyclerView)
        bookListRecyclerView.adapter = bookListAdapter
        bookListRecyclerView.layoutManager =
            GridLayoutManager(bookListRecyclerView.context, 4, RecyclerView.VERTICAL, false)
        // Decorations stay on the RecyclerView across rebinds, so it adds one only if none is
        // present; otherwise each refresh would stack another offset.
        if (bookListRecyclerView.itemDecorationCount < 1) {
            bookListRecyclerView.addItemDecoration(
                GridSpaceDecoration(
                    4,
                    DisplayUtil.dpToPx(mContext, 73f), DisplayUtil.dpToPx(mContext, 46f)
                )
            )
        }
    }

    /**
     * Author section. "See all" reports the current book id and the author id, and does nothing
     * while `bookInfo` is null.
     */
    private fun bindAuthorBooks(helper: BaseViewHolder, data: BookDetailListCell) {
        val authorBooks = data.authorBooks
        val seeAllBtn = helper.getView<TextView>(R.id.seeAllBtn)
        seeAllBtn.setOnClickListener {
            // Inside `let`, `it` is the `BookDetailInfo`; the tracking call below uses the outer
            // `it`, the clicked view.
            bookInfo?.let {
                listener?.onAuthorClick(it.bookId, authorBooks.authorId)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val bookCountView = helper.getView<TextView>(R.id.bookCountView)
        // Hides the count when it is 0; a count of 12 shows as "(12)".
        if (authorBooks.bookCount != 0) {
            bookCountView.text = "(${authorBooks.bookCount})"
            bookCountView.visible()
        } else {
            bookCountView.gone()
        }
        val bookListAdapter = AuthorBookAdapter()
        // Like the other recommendation lists, it sends the tapped book's link, a banner list of
        // all author books (using `coverUrl` as the image) and the tapped index.
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val item = bookListAdapter.getItem(position) as? AuthorBookItem ?: return@setOnItemClickListener
            val bookDetailBannerList = ArrayList<BookDetailBannerItem>()
            for (recommend in bookListAdapter.data) {
                bookDetailBannerList.add(
                    BookDetailBannerItem(
                        recommend.bookId, recommend.coverUrl,
                        recommend.cornerMark, recommend.sendId
                    )
                )
            }
            listener?.onRecommendClick(item.link, bookDetailBannerList, position)
        }
        val bookListRecyclerView = helper.getView<RecyclerView>(R.id.bookListRecyclerView)
        bookListRecyclerView.adapter = bookListAdapter
        bookListAdapter.setNewData(authorBooks.bookList)
    }

    /**
     * Shared click path for the style B grid; a position whose item is not a `BookDetailRecommend`
     * is ignored.
     */
    private fun onRecommendItemClick(
        adapter: BookDetailRecommendStyleBAdapter,
        position: Int
    ) {
        val item =
            adapter.getItem(position) as? BookDetailRecommend ?: return
        val bookDetailBannerList = ArrayList<BookDetailBannerItem>()
        for (recommend in adapter.data) {
            bookDetailBannerList.add(
                BookDetailBannerItem(
                    recommend.bookId,
                    recommend.imgUrl, recommend.cornerMark, recommend.sendId
                )
            )
        }
        listener?.onRecommendClick(item.link, bookDetailBannerList, position)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * 设置当前展示的书籍信息（会重置章节内容）
     */
    fun setBookInfo(bookDetailInfo: BookDetailInfo) {
        this.bookInfo = bookDetailInfo
        this.chapterContent = ""
    }

    /**
     * 更新章节内容
     * @param bookId  相同时才会生效
     */
    fun updateChapterContent(bookId: String, chapterContent: String) {
        // Drops blank input and content for any book other than the current one, for example a
        // late reply after `setBookInfo` has switched books.
        if (bookId.isNullOrBlank() || chapterContent.isNullOrBlank() || bookId != bookInfo?.bookId) {
            return
        }
        this.chapterContent = chapterContent
        // 刷新列表中的对应布局
        for (position in data.indices) {
            val cell = data.getOrNull(position)
            if (cell == null || cell?.data?.header?.itemType != 8) {
                continue
            }
            notifyItemChanged(position + headerLayoutCount)
        }
    }

    /**
     * Shifts grid items horizontally so the leftover width is spread evenly across columns. Both
     * widths are in pixels.
     */
    inner class GridSpaceDecoration(
        val gridSize: Int,
        private val itemWidth: Int,
        private val recyclerViewPadding: Int
    ) : RecyclerView.ItemDecoration() {
        // gridSize 一行item数量
        // itemWidth item实际宽度
        // recyclerViewPadding recyclerView宽度到item内容最左、右的距离之和
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // With one column there is nothing to spread, and the `gridSize - 1` divisor below
            // would be zero.
            if (gridSize < 2) {
                return
            }
            val column = parent.getChildAdapterPosition(view) % gridSize
            val screenWidth = DisplayUtil.getScreenWidth(view.context)
            // Worked example: screen 1080px, item 219px, 4 columns, padding 138px gives avlPadding
            // 66 and itemSpace 66/3 - 66/4 = 22 - 16 = 6. Columns 0 to 3 are then offset by 0, 6,
            // 12 and 18px. Integer division truncates each term.
            val avlPadding = (screenWidth - itemWidth * gridSize - recyclerViewPadding)
            val itemSpace = avlPadding / (gridSize - 1) - avlPadding / gridSize
            // Applies the offset on the side columns advance from, so RTL layouts mirror the LTR
            // spacing.
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                // RTL布局
                outRect.right = column * itemSpace
            } else {
                // LTR布局
                outRect.left = column * itemSpace
            }
        }
    }

    /**
     * 刷新部分列表之后，调用该方法刷新评论列表中的指定数据
     */
    fun updateCommentSupport(
        helper: BaseViewHolder,
        hasSupported: Boolean,
        commentId: String,
        position: Int
    ) {
        // Works only on comment rows and changes the comment in place only if the one at
        // `position` still has the expected id. This guards against the list having changed since
        // the click.
        if (helper.itemViewType == 3 || helper.itemViewType == 4) {
            val commentRecyclerView =
                helper.getView<RecyclerView>(R.id.commentRecyclerView).adapter
            if (commentRecyclerView != null && commentRecyclerView is BaseQuickAdapter<*, *>) {
                val data = commentRecyclerView.data.getOrNull(position) as Comment?
                if (data != null && data.commentId == commentId) {
                    if (hasSupported) {
                        // Counts one up when supported. When unsupported it counts down only while
                        // above 1, so a count of 1 stays at 1.
                        data.supportCount++
                    } else if (data.supportCount > 1) {
                        data.supportCount--
                    }
                    data.hasSupport = hasSupported
                    // Redraws only that one comment inside the nested list, not the whole outer
                    // row.
                    commentRecyclerView.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * 刷新部分列表之后，调用该方法刷新评论列表中的指定数据
     */
    fun removeComment(
        helper: BaseViewHolder,
        listIndex: Int,
        commentId: String,
        position: Int
    ) {
        // Removes a comment from the nested list and lowers the section's total. Both the inner
        // position and the comment id must match before anything changes.
        if (helper.itemViewType == 3 || helper.itemViewType == 4) {
            val commentRecyclerView =
                helper.getView<RecyclerView>(R.id.commentRecyclerView)
            if (commentRecyclerView != null) {
                val adapter = commentRecyclerView.adapter
                if (adapter != null && adapter is BaseQuickAdapter<*, *>) {
                    if (position < adapter.data.size) {
                        val data =
                            adapter.data.getOrNull(position) as Comment?
                        if (data != null) {
                            // `listIndex` is an adapter position from the listener, so the header
                            // count is subtracted to reach the data index.
                            val item = getItem(listIndex - headerLayoutCount)
                            if (item != null) {
                                val cell = item.data
                                if (cell != null) {
                                    val bookDetailComment = cell.bookDetailComment
                                    if (bookDetailComment != null && data.commentId == commentId) {
                                        adapter.remove(position)
                                        // Decrements the stored total so later rebinds of this
                                        // section show the reduced count, then refreshes the
                                        // visible text directly.
                                        bookDetailComment.count--
                                        // 刷新评论总数量
                                        helper.getView<TextView>(R.id.commentCountView).text =
                                            AppBizUtils.getFormattedString(
                                                mContext,
                                                R.string.comment_count_placeholder,
                                                bookDetailComment.count.toString()
                                            )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新部分列表之后，调用该方法刷新书籍列表中的指定数据
     * @param listIndex 对应的是数据类，要考虑head的索引偏差
     */
    fun updateRecommendBooks(
        helper: BaseViewHolder,
        listIndex: Int,
        recommendBooks: ArrayList<BookDetailRecommend>,
        skipBooks: Int
    ) {
        // Applies only to the style B grid (type 6); an empty refresh result leaves the current
        // books in place.
        if (recommendBooks.isNullOrEmpty() || helper.itemViewType != 6) {
            return
        }
        val item = data.getOrNull(listIndex - headerLayoutCount)
        if (item != null) {
            // Mutates the cell's own list in place and records the new offset, so the next refresh
            // click sends the updated `skipBooks`.
            item.data?.header?.skipBooks = skipBooks
            item.data?.recommendBooks?.clear()
            item.data?.recommendBooks?.addAll(recommendBooks)
            // Rebinds the existing holder directly instead of notifying the adapter, reusing the
            // guarded decoration setup in `bindRecommendStyleB`.
            bindRecommendStyleB(helper, item.data!!)
        }
    }
}
