package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.tormelin.ereader.ui.adapter.BookDetailAdapter
import com.tormelin.ereader.ui.fragment.BookDetailReportDialogFragment
import com.tormelin.ereader.ui.fragment.RewardGiftDialogFragment
import com.tormelin.ereader.viewmodel.BookDetailViewModel

/**
 * A book's detail: cover, title, author, score, tags, introduction and chapters, then the server's
 * cells (comments, the author's other books, recommendations, the first chapter). From here the
 * user adds the book to the shelf, reads it, opens its chapters, comments or author's books, or
 * reports it.
 */
class BookDetailActivity : BaseBizActivity(), BookDetailAdapter.Listener {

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
            val book = books.getOrNull(position) ?: return
            if (context == null || book.bookId.isBlank()) return
            context.startActivity(Intent(context, BookDetailActivity::class.java).apply {
                putExtra("book", book)
                putExtra("fromBookstore", fromBookstore)
                putExtra("sendShow", sendShow)
            })
        }
    }

    private var bookId = ""
    private var fromBookstore = false
    private var page: BookDetailPage? = null
    private val adapter by lazy { BookDetailAdapter(this) }
    private val viewModel by lazy { getViewModel(BookDetailViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_book_detail

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val book = intent.getSerializableExtra("book") as? BookDetailBannerItem ?: BookDetailBannerItem()
        bookId = book.bookId
        fromBookstore = intent.getBooleanExtra("fromBookstore", false)
        findViewById<ImageView>(R.id.bookCoverView).loadImage(book.bookCoverUrl, R.drawable.default_book_cover_icon)
        findViewById<RecyclerView>(R.id.cellListView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookDetailActivity.adapter
        }
        adapter.setListener(this)
        for (id in intArrayOf(R.id.backBtn, R.id.authorView, R.id.catalogView, R.id.addToBookshelfBtn, R.id.readBtn,
                R.id.commentBtn, R.id.rewardBtn, R.id.reportBtn)) {
            findViewById<View>(id).setOnClickListener(::onClick)
        }
        viewModel.bookDetailLiveData.observe(this) { result ->
            val detail = (result as? ViewResult.Success)?.data ?: return@observe
            page = detail
            bind(detail)
        }
        viewModel.addToBookshelfLiveData.observe(this) {
            findViewById<TextView>(R.id.addToBookshelfBtn).isEnabled = false
            ToastUtil.show(this, getString(R.string.bookstore_add_to_bookshelf_success))
        }
        viewModel.readIntentionLiveData.observe(this) { ReadBookActivity.start(this, it) }
        viewModel.reportBookLiveData.observe(this) { result ->
            val reasons = (result as? ViewResult.Success)?.data?.reasonList ?: return@observe
            BookDetailReportDialogFragment.newInstance(bookId, reasons).show(supportFragmentManager, "report")
        }
        viewModel.refreshPageLiveData.observe(this) { result ->
            cellHolder(result.extData)?.let { adapter.updateRecommendBooks(it, result.extData!!, result.data.item.recommendBooks, result.data.skipBooks) }
        }
        viewModel.chapterParseLiveData.observe(this) { adapter.updateChapterContent(it.bookId, it.content) }
        viewModel.localBookStatusLiveData.observe(this) {
            if (it.bookId == bookId && it.inBookshelf) findViewById<TextView>(R.id.addToBookshelfBtn).isEnabled = false
        }
        viewModel.supportCommentResultLiveData.observe(this) { result ->
            if (result.data.message.isNotBlank()) ToastUtil.show2(this, result.data.message)
            if (result.data.success) cellHolder(result.extData)?.let {
                adapter.updateCommentSupport(it, result.data.hasSupported, result.data.commentId, result.data.position)
            }
        }
        viewModel.reportCommentResultLiveData.observe(this) { result ->
            if (result.data.message.isNotBlank()) ToastUtil.show2(this, result.data.message)
            if (result.data.success) cellHolder(result.extData)?.let {
                adapter.removeComment(it, result.extData!!, result.data.commentId, result.data.position)
            }
        }
        viewModel.getBookDetail(bookId)
        viewModel.checkLocalBookStatus(bookId)
    }

    /** The holder of the cell at adapter position [listIndex], if it is laid out. */
    private fun cellHolder(listIndex: Int?) = listIndex?.let {
        findViewById<RecyclerView>(R.id.cellListView).findViewHolderForAdapterPosition(it) as? BaseViewHolder
    }

    private fun bind(detail: BookDetailPage) {
        val info = detail.content
        findViewById<ImageView>(R.id.bookCoverView).loadImage(info.coverUrl, R.drawable.default_book_cover_icon)
        findViewById<TextView>(R.id.bookNameView).text = info.name
        findViewById<TextView>(R.id.authorView).text = info.authorName
        findViewById<TextView>(R.id.scoreView).text = info.score
        findViewById<TextView>(R.id.tagsView).text = (listOf(info.category) + info.tags.map { it.tagName }).filter { it.isNotBlank() }.joinToString(" · ")
        findViewById<TextView>(R.id.introView).text = info.introduce
        findViewById<TextView>(R.id.catalogView).text = listOf(info.catalog.chapterName, info.catalog.updateRemark).filter { it.isNotBlank() }.joinToString("  ")
        findViewById<TextView>(R.id.addToBookshelfBtn).isEnabled = !detail.navigation.inBookshelf
        adapter.setBookInfo(info)
        adapter.setNewData(detail.cellList.mapTo(ArrayList()) { BookDetailTypeAdapterItem(it) })
    }

    private fun onClick(v: View) {
        val info = page?.content
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.authorView -> page?.cellList?.firstOrNull { it.authorBooks.authorId.isNotBlank() }?.let {
                AuthorBookListActivity.start(this, bookId, it.authorBooks.authorId, fromBookstore)
            }
            R.id.catalogView -> if (info != null) ChapterListActivity.start(this, bookId, info.name, info.authorName, info.coverUrl)
            R.id.addToBookshelfBtn -> if (info != null) viewModel.addToBookshelf(bookId, info.chapterId.toString())
            R.id.readBtn -> if (info != null) viewModel.startRead(bookId, info.name)
            R.id.commentBtn -> CommentListActivity.start(this, bookId)
            R.id.rewardBtn -> RewardGiftDialogFragment.newInstance(bookId).show(supportFragmentManager, "rewardGiftDialogFragment")
            R.id.reportBtn -> viewModel.getBookReportReasonList(bookId)
        }
    }

    override fun onRecommendClick(ndactionStr: String, bookDetailBannerList: ArrayList<BookDetailBannerItem>, position: Int) {
        start(this, bookDetailBannerList, position, fromBookstore)
    }

    override fun onCommentClick(bookId: String, commentId: String) = CommentListActivity.start(this, bookId)

    override fun onAuthorClick(bookId: String, authorId: String) = AuthorBookListActivity.start(this, bookId, authorId, fromBookstore)

    override fun onSkipBooksClick(listIndex: Int, listId: Int, skipBooks: Int) {
        val detail = page ?: return
        viewModel.bookDetailChangeBooks(detail.channelId, detail.schemeId, listId, bookId, skipBooks, listIndex)
    }

    override fun onViewAllCommentsClick(bookId: String) = CommentListActivity.start(this, bookId)

    override fun onWriteCommentClick(bookId: String) = CommentListActivity.start(this, bookId)

    override fun onCommentSupportClick(listIndex: Int, comment: Comment, position: Int) =
        viewModel.commitSupport(listIndex, comment.commentId, true, position)

    override fun onCommentDislikeClick(listIndex: Int, comment: Comment, position: Int) =
        viewModel.commitReport(listIndex, comment.commentId, position)

    override fun onStartReadClick(ndactionStr: String) {
        page?.content?.let { viewModel.startRead(bookId, it.name) }
    }

    override fun onFirstChapterClick(bookId: String, downloadUrl: String) = viewModel.getChapterContent(bookId, downloadUrl)
}
