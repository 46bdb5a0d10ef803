/*
 * Shows a bottom-sheet popup that recommends books, either as a single book card or as a swipeable
 * pager of books, with a text preview of the current book's chapter. onViewCreated wires the
 * views, shows a loading dialog and asks the view model for the page. Results come back through
 * three LiveData observers: the page, a replacement book list from the refresh button, and chapter
 * text. The `page` and `book` fields hold the current state, and bindBookInfo then asks for that
 * book's chapter. Expanding the sheet or tapping continue opens the book and closes the popup.
 */
package com.tormelin.ereader.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.AlignTextView
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.ChangePushBookPopupResult
import com.tormelin.ereader.model.LocalPushBookPopupChapterParseResult
import com.tormelin.ereader.model.PushBookPopupBook
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.ui.adapter.PushBookPopupBookListAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.PushBookPopupViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.abs
import kotlin.math.min

class PushBookPopupFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Passed as the first argument to loadPage when the popup starts.
     */
    var type = 1
    var pageType = 0
    /**
     * Sent with chapterId both to the first page load and to each refresh request.
     */
    var bookId = "0"
    var chapterId = "0"
    lateinit var loadingDialog: SimpleProgressDialog
    /**
     * The book whose details and chapter preview are shown; set from the first entry in single
     * style, or from the pager selection otherwise.
     */
    var book: PushBookPopupBook? = null
    var page: PushBookPopupPage? = null
    lateinit var continueReadBtn: View
    lateinit var chapterContentView: AlignTextView

    lateinit var currentBookNameView: TextView
    lateinit var bookViewPager: ViewPager2
    lateinit var type2GroupView: ViewGroup

    lateinit var type1GroupView: ViewGroup
    lateinit var type1AuthorNameView: TextView
    lateinit var type1BookNameView: TextView
    lateinit var type1BookCoverView: RoundCornerImageView

    lateinit var refreshBtn: TextView
    lateinit var titleView: TextView

    var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null

    val viewModel: PushBookPopupViewModel by lazy { PushBookPopupViewModel() }
    val bookAdapter: PushBookPopupBookListAdapter by lazy { PushBookPopupBookListAdapter() }

    // Shrinks side books and shifts pages so the neighbouring books stay next to the current one.
    private fun transformBookPage(bookCoverView: View, position: Float, bookView: View) {
        val rtl = bookCoverView.isConfigurationRtl()
        // Falls back to the screen width when the parent has no width yet, so the first transform
        // before layout still gets a usable width.
        val pageWidth =
            (bookCoverView.parent as View).width.let { if (it <= 0) DisplayUtil.getScreenWidth(bookCoverView.context.applicationContext) else it }
        // Pages within one slot of the centre shrink linearly, e.g. position 0.5 gives 1 - 0.5 *
        // 0.36 = 0.82; pages further out stay at 0.64.
        val scale = if (abs(position) > 1f) {
            1f * 0.64f
        } else {
            1f - abs(position) * (1f - 0.64f)
        }
        val scaleFactor = min(1.0f, scale)
        val measuredWidth = bookView.width.toFloat()
        // Position 0 pivots at the middle, position 1 or more at the left edge and -1 or less at
        // the right edge (mirrored in RTL), so a shrunken neighbour keeps the edge nearest the
        // centre book in place.
        val center = MathUtils.clamp(0.5f - position, 0f, 1f)

        bookView.pivotX = if (rtl) {
            (1 - center) * measuredWidth
        } else {
            center * measuredWidth
        }
        bookView.pivotY = bookView.height / 2f
        bookView.scaleX = scaleFactor
        bookView.scaleY = scaleFactor
        // This reduces to position * (pageWidth - measuredWidth), so the page at position 1 moves
        // back by the gap between page and book widths and sits right beside the centre book;
        // position 0 stays put.
        var translation = pageWidth * position -
                (position - 0.5f) * measuredWidth - measuredWidth / 2f
        val sign = when {
            // Position 0 has no sign of its own; 1 is used to avoid dividing by zero.
            position == 0f -> 1f
            else -> abs(position) / position
        }
        if (abs(position) > 1f) {
            // Books two or more slots away are pulled further in by the width lost to shrinking,
            // e.g. position 2 adds 0.36 * measuredWidth.
            translation += measuredWidth * (1f - 0.64f) * (abs(position) - 1f) * sign
        }
        bookCoverView.translationX = if (rtl) {
            translation
        } else {
            -translation
        }
    }

    private fun bindBookInfo() {
        // Returns quietly when no page has loaded or no book is selected yet.
        val singleStyle = page?.isSingleStyle() ?: return
        val book = book ?: return
        if (singleStyle) {
            type1BookCoverView.loadImage(book.bookCoverUrl, R.drawable.default_book_cover_icon)
            type1BookNameView.text = book.bookName
            type1AuthorNameView.text = book.bookAuthor
        } else {
            currentBookNameView.text = book.bookName
        }
        // Requests the chapter preview; the answer arrives in showChapterContent, which only
        // applies it if this book is still selected.
        viewModel.changeBook(book.bookId, book.firstChapterUrl)
    }

    internal fun refreshPage() {
        val page = this.page ?: return
        // A style this popup cannot render closes it instead of showing an empty sheet.
        if (!page.isValidStyle()) {
            dismiss()
            return
        }
        titleView.text = page.title
        if (page.isSingleStyle()) {
            type2GroupView.gone()
            type1GroupView.visible()
            refreshBtn.visible()
            // Single style only ever shows the first book, and an empty list closes the popup.
            this.book = page.pushBookPopupBookPage.books.getOrNull(0)
            if (this.book == null) {
                dismiss()
                return
            }
        } else {
            type1GroupView.gone()
            refreshBtn.gone()
            type2GroupView.visible()
            bookAdapter.setData(page.pushBookPopupBookPage.books)
            // Jumps without animation; in this style `book` is not set here but by the page-change
            // callback, so bindBookInfo uses whichever book is held at this point.
            bookViewPager.setCurrentItem(bookAdapter.getStartPosition(), false)
        }
        bindBookInfo()
    }

    internal fun startReading() {
        val book = book ?: return
        // Does nothing until a book is selected; otherwise opens the book's reading link, then
        // closes the popup.
        NdActionUtil.openAction(activity, book.startReadingHref)
        dismiss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.continueReadBtn -> {
                startReading()
            }
            R.id.refreshBtn -> {
                // Only acts when the page has change info; currentIndex goes with the request, and
                // the new book list comes back through applyChangeResult.
                page?.pushBookPopupBookPage?.changeInfo?.let {
                    viewModel.changePushBook(
                        it.channelId,
                        it.schemeId,
                        it.listId,
                        bookId,
                        chapterId,
                        it.currentIndex
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PushBookPopupBottomSheetDialog)
        // The flag lives in the companion object, so it is shared by every instance and is cleared
        // again in onDismiss.
        isShowing = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_push_book_popup, null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Wrapped because loadingDialog is lateinit and throws if the popup is dismissed before
        // onViewCreated has created it.
        runCatching {
            loadingDialog.dismiss()
        }
        super.onDismiss(dialog)
        isShowing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            dialog?.run {
                this.findViewById<FrameLayout>(com.tormelin.app.ereader.R.id.design_bottom_sheet)?.let { sheetInternal ->
                    val bottomSheetHeight = getDp(631)
                    sheetInternal.layoutParams.height = bottomSheetHeight
                    bottomSheetBehavior = BottomSheetBehavior.from(sheetInternal)
                    bottomSheetBehavior?.run {
                        // Peek is one pixel less than the full height, so any upward drag reaches
                        // STATE_EXPANDED, which opens the book.
                        peekHeight = bottomSheetHeight - 1
                        addBottomSheetCallback(object :
                            BottomSheetBehavior.BottomSheetCallback() {
                            // Keeps the last offset from onSlide; between collapsed and hidden it
                            // runs from 0 down to -1.
                            private var slideOffset = 0f
                            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                                this.slideOffset = slideOffset
                            }

                            override fun onStateChanged(bottomSheet: View, newState: Int) {
                                when {
                                    newState == BottomSheetBehavior.STATE_EXPANDED -> {
                                        startReading()
                                    }
                                    newState == BottomSheetBehavior.STATE_DRAGGING -> {
                                        // nothing to do while the user is still dragging
                                    }
                                    // Released more than 20% of the way from collapsed toward
                                    // hidden: the popup closes; smaller drags snap back to
                                    // collapsed below.
                                    slideOffset < -0.2 -> {
                                        this@PushBookPopupFragment.dismiss()
                                    }
                                    else -> {
                                        bottomSheetBehavior?.state =
                                            BottomSheetBehavior.STATE_COLLAPSED
                                    }
                                }
                            }
                        })
                    }
                }
            }
            dialog?.setOnCancelListener { di -> }
        } catch (exception: Exception) {

        }
        titleView = view.findViewById(R.id.titleView)
        refreshBtn = view.findViewById(R.id.refreshBtn)

        type1GroupView = view.findViewById(R.id.type1GroupView)
        type1BookCoverView = view.findViewById(R.id.type1BookCoverView)
        type1BookNameView = view.findViewById(R.id.type1BookNameView)
        type1AuthorNameView = view.findViewById(R.id.type1AuthorNameView)

        type2GroupView = view.findViewById(R.id.type2GroupView)
        bookViewPager = view.findViewById(R.id.type2BookViewPager)
        currentBookNameView = view.findViewById(R.id.type2CurrentBookNameView)

        chapterContentView = view.findViewById(R.id.currentChapterContentView)
        continueReadBtn = view.findViewById(R.id.continueReadBtn)
        continueReadBtn.setOnClickListener(this)
        refreshBtn.setOnClickListener(this)

        bookAdapter.setOnItemClickListener(object : PushBookPopupBookListAdapter.OnItemClickListener {
            override fun onItemClick(adapter: PushBookPopupBookListAdapter, view: View, position: Int) {
                bookAdapter.getBook(position).let {
                    // Scrolls only when the tapped item holds a book and is not already the
                    // current page.
                    if (it != null && (abs(position - bookViewPager.currentItem) > 0)) {
                        bookViewPager.setCurrentItem(position, true)
                    }
                }
            }
        })

        val pageTransformer = object : ViewPager2.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                try {
                    (page.getTag(R.id.view_tag_push_book_popup_view_holder) as? PushBookPopupBookListAdapter.PushBookPopupBookListViewHolder)?.let { holder ->
                        transformBookPage(page, position, holder.container)
                    }
                } catch (exception: Exception) {

                }
            }
        }
        bookViewPager.apply {
            adapter = bookAdapter
            setPageTransformer(pageTransformer)
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Keeps two pages built on each side so the shrunken neighbours are laid out and
            // visible.
            offscreenPageLimit = 2
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Waits 300 ms and reads currentItem when the delay ends rather than the given
                    // position, so after several quick swipes the page that ends up current is the
                    // one bound.
                    bookViewPager.postDelayed({
                        this@PushBookPopupFragment.book = bookAdapter.getBook(bookViewPager.currentItem)
                        bindBookInfo()
                    }, 300)
                }
            })
        }

        viewModel.pageResultLiveData().observe(viewLifecycleOwner, this::handleViewResult)
        viewModel.changeResultLiveData().observe(viewLifecycleOwner, this::applyChangeResult)
        viewModel.chapterResultLiveData().observe(this, this::showChapterContent)

        loadingDialog = SimpleProgressDialog(requireContext())
        // The loading dialog is shown before the request so it covers the whole first load.
        loadingDialog.show()
        // loadingDialog is shown here and dismissed once the page loads, or in onDismiss.
        viewModel.loadPage(type, bookId, chapterId)
    }

    private fun handleViewResult(result: ViewResult<PushBookPopupPage>) {
        when (result) {
            is ViewResult.Loading -> Unit
            is ViewResult.Success -> {
                // A successful load with no data closes the popup; onDismiss then closes the
                // loading dialog.
                if (result.data == null) {
                    dismiss()
                } else {
                    loadingDialog.dismiss()
                    this.page = result.data
                    refreshPage()
                }
            }
            is ViewResult.Error -> {
                // Shows a toast only when the error has a non-empty message, but always closes the
                // popup.
                if (result.exception?.message?.isEmpty() == false) {
                    ToastUtil.showToast(context, result.exception?.message)
                }
                dismiss()
            }
        }
    }

    private fun applyChangeResult(result: ChangePushBookPopupResult) {
        // Ignored until a page has loaded; only the book list is replaced, while the title and
        // style stay as they were.
        this.page?.let {
            it.pushBookPopupBookPage = result.pushBookPopupBookPage
            refreshPage()
        }
    }

    private fun showChapterContent(result: LocalPushBookPopupChapterParseResult) {
        val book = this.book ?: return
        // Drops chapter text that arrives for a book that is no longer selected, e.g. after the
        // user has swiped on.
        if (book.bookId != result.bookId) {
            return
        }
        chapterContentView.text = result.content
    }

    companion object {

        fun newInstance(
            pushBookType: Int,
            bookId: String,
            chapterId: String,
            pageType: Int
        ): PushBookPopupFragment {
            // The arguments are stored in plain fields and read in onViewCreated when the page
            // load starts.
            return PushBookPopupFragment().apply {
                this.type = pushBookType
                this.bookId = bookId
                this.chapterId = chapterId
                this.pageType = pageType
                this.isCancelable = true
            }
        }

        private var isShowing: Boolean = false

        fun isShowing(): Boolean {
            return isShowing
        }
    }
}
