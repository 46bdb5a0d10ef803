/*
 * Binds a list of bookstore sections, each drawn with the layout registered for its view type;
 * convert sends every item to one bind method per type. Most bind methods fill a shared header: a
 * title and an optional button, which may carry an icon loaded from a URL. Most also start the
 * section's countdown, then pass the section's books to a child adapter inside a nested
 * RecyclerView, a FlexboxLayout or a ViewPager2. Clicks, page selections and refresh requests
 * leave only through the OnAdapterListener given to setAdapterListener, which is cleared when the
 * adapter detaches. Countdown views are tagged on their item view, so attaching a row restarts its
 * timer and recycling the row cancels it.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil3.Image
import coil3.asDrawable
import coil3.target.Target
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.imageloader.loadBookCover
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.zhpan.bannerview.indicator.DrawableIndicator
import kotlin.math.abs
import kotlin.math.min

/**
 * mIsEndBookRecommend is the only switch that lets night colors apply. With its default of false,
 * every section binds in day colors whatever the reader's mode. dataList seeds the base adapter's
 * data.
 */
class BookstoreTypeAdapter(
    dataList: ArrayList<BookstoreTypeAdapterItem>? = null,
    private val mLifecycleOwner: LifecycleOwner? = null,
    private val mIsEndBookRecommend: Boolean = false,
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(dataList) {

    /**
     * These are the view-type ids passed to addItemType, and items report one of them as their
     * item type. The values do not follow the order of the names (TYPE_H7 is 23 and TYPE_A13 is
     * 22); they only have to be distinct.
     */
    companion object {
        //ItemView的类型
        const val TYPE_UNKNOWN = 0

        const val TYPE_H1 = 1

        const val TYPE_H2 = 2

        const val TYPE_H3 = 3

        const val TYPE_H4 = 4

        const val TYPE_H5 = 5

        const val TYPE_H6 = 6

        const val TYPE_H7 = 23

        const val TYPE_H10 = 24

        const val TYPE_A1 = 7

        const val TYPE_A2 = 8

        const val TYPE_A3 = 9

        const val TYPE_A4 = 10

        const val TYPE_A5 = 11

        const val TYPE_A6 = 12

        const val TYPE_A7 = 13

        const val TYPE_A13 = 22

        const val TYPE_A8 = 14

        const val TYPE_A9 = 15

        const val TYPE_A10 = 16

        const val TYPE_A11 = 17

        const val TYPE_A12 = 21

        const val TYPE_S1 = 18

        const val TYPE_S2 = 19

        const val TYPE_S5 = 20

        /**
         * Calls ReadBookControl.getInstance on each call; the adapter reaches it only once,
         * through readBookControlLazy.
         */
        private fun readBookControl(): ReadBookControl {
            return ReadBookControl.getInstance()
        }
    }

    /**
     * This init block runs before the property initializers declared below it. That is harmless
     * because registering layouts touches none of those properties. TYPE_UNKNOWN gets a layout but
     * has no branch in convert, so its rows are inflated and left unbound.
     */
    init {
        addItemType(TYPE_UNKNOWN, R.layout.bookstore_item_type_unknown)
        addItemType(TYPE_H1, R.layout.bookstore_item_type_h1)
        addItemType(TYPE_H2, R.layout.bookstore_item_type_h2)
        addItemType(TYPE_H3, R.layout.bookstore_item_type_h3)
        addItemType(TYPE_H4, R.layout.bookstore_item_type_h4)
        addItemType(TYPE_H5, R.layout.bookstore_item_type_h5)
        addItemType(TYPE_H6, R.layout.bookstore_item_type_h6)
        addItemType(TYPE_H7, R.layout.bookstore_item_type_h7)
        addItemType(TYPE_H10, R.layout.bookstore_item_type_h10)

        addItemType(TYPE_A1, R.layout.bookstore_item_type_a1)
        addItemType(TYPE_A2, R.layout.bookstore_item_type_a2)
        addItemType(TYPE_A3, R.layout.bookstore_item_type_a3)
        addItemType(TYPE_A4, R.layout.bookstore_item_type_a4)
        addItemType(TYPE_A5, R.layout.bookstore_item_type_a5)
        addItemType(TYPE_A6, R.layout.bookstore_item_type_a6)
        addItemType(TYPE_A7, R.layout.bookstore_item_type_a7)
        addItemType(TYPE_A8, R.layout.bookstore_item_type_a8)
        addItemType(TYPE_A9, R.layout.bookstore_item_type_a9)
        addItemType(TYPE_A10, R.layout.bookstore_item_type_a10)
        addItemType(TYPE_A11, R.layout.bookstore_item_type_a11)
        addItemType(TYPE_A12, R.layout.bookstore_item_type_a12)
        addItemType(TYPE_A13, R.layout.bookstore_item_type_a13)

        addItemType(TYPE_S2, R.layout.bookstore_item_type_s2)
        addItemType(TYPE_S5, R.layout.bookstore_item_type_s5)
        addItemType(TYPE_S1, R.layout.bookstore_item_type_s1)
    }

    /**
     * Receives every click, refresh and page-selection event. It is null until setAdapterListener
     * is called and again after onDetachedFromRecyclerView, so every call goes through ?. and is
     * dropped when no listener is set.
     */
    private var onAdapterListener: OnAdapterListener? = null
    /**
     * 9 dp in pixels. In the code shown it is used only as the width and height of the icon loaded
     * into a header button.
     */
    private val itemSpacing = getDp(9)

    /**
     * Reading through the lazy means ReadBookControl.getInstance runs on first use, not while the
     * adapter is being constructed.
     */
    private fun getReadBookControlInstance(): ReadBookControl {
        return readBookControlLazy.value
    }

    /**
     * True only when the reader is in night mode and this adapter was built with
     * mIsEndBookRecommend. It is evaluated again on every bind, so a change of mode shows once
     * rows are rebound.
     */
    private fun isNightMode(): Boolean {
        return getReadBookControlInstance().isNightMode && mIsEndBookRecommend
    }

    /**
     * #deffffff is white at about 87% opacity for night; #333333 is the dark gray used by day.
     */
    private fun getTitleColor(): Int {
        return if (isNightMode()) {
            Color.parseColor("#deffffff")
        } else {
            Color.parseColor("#333333")
        }
    }

    /**
     * Lazy holder for the reader settings object; only isNightMode reads it.
     */
    private val readBookControlLazy = lazy { readBookControl() }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    fun setAdapterListener(onAdapterListener: OnAdapterListener?) {
        this.onAdapterListener = onAdapterListener
    }

    /**
     * Dispatches on the holder's view type, which the base adapter took from the item when it
     * chose the layout. TYPE_A8 goes to bindTypeHeadMore and TYPE_A9 to bindTypeH9Books.
     * TYPE_UNKNOWN, and any id without a branch, binds nothing.
     */
    override fun convert(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        when (helper.itemViewType) {
            TYPE_H1 -> {
                bindTypeH1Books(helper, item)
            }

            TYPE_H2 -> {
                bindTypeH2Books(helper, item)
            }

            TYPE_H3 -> {
                bindTypeH3Books(helper, item)
            }

            TYPE_H4 -> {
                bindTypeH4Books(helper, item)
            }

            TYPE_H5 -> {
                bindTypeH5Pager(helper, item)
            }

            TYPE_H6 -> {
                bindTypeH6Pager(helper, item)
            }

            TYPE_H7 -> {
                bindTypeH7Pager(helper, item)
            }

            TYPE_H10 -> {
                bindTypeH10Books(helper, item)
            }

            TYPE_A1 -> {
                bindTypeA1Books(helper, item)
            }

            TYPE_A2 -> {
                bindTypeA2Books(helper, item)
            }

            TYPE_A3 -> {
                bindTypeA3Books(helper, item)
            }

            TYPE_A4 -> {
                bindTypeA4Books(helper, item)
            }

            TYPE_A5 -> {
                bindTypeA5Books(helper, item)
            }

            TYPE_A6 -> {
                bindTypeA6Books(helper, item)
            }

            TYPE_A7 -> {
                bindTypeA7Books(helper, item)
            }

            TYPE_A8 -> {
                bindTypeHeadMore(helper, item)
            }

            TYPE_A9 -> {
                bindTypeH9Books(helper, item)
            }

            TYPE_A10 -> {
                bindTypeA10Books(helper, item)
            }

            TYPE_A11 -> {
                bindTypeA11Pager(helper, item)
            }

            TYPE_A12 -> {
                bindTypeA12Books(helper, item)
            }

            TYPE_A13 -> {
                bindTypeA13Books(helper, item)
            }

            TYPE_S1 -> {
                bindTypeS1Tags(helper, item)
            }

            TYPE_S2 -> {
                bindTypeS2Books(helper, item)
            }

            TYPE_S5 -> {
                bindTypeS5Banner(helper, item)
            }
        }
    }

    /**
     * Binds an H1 section: title, optional link button, countdown, then a horizontal grid of books
     * with header.rowLength rows. A horizontal GridLayoutManager treats its span count as the
     * number of rows, and it rejects a span count below 1 with IllegalArgumentException, so
     * rowLength must be at least 1. Example: rowLength 2 with 6 books fills 3 columns of 2, in
     * column order.
     */
    private fun bindTypeH1Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            // The more button shows only when both its text and its link are non-blank. setGone
            // with true makes it visible and with false sets it GONE, so a recycled row that
            // showed a button loses it here.
            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                // The icon is fetched only for a non-blank URL. It arrives asynchronously and is
                // placed at the end of the button text by loadMoreButtonIcon.
                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        // A new child adapter is built on every bind, so its click lambda always refers to this
        // section's book list. Its night flag is fixed when it is constructed.
        val bookListAdapter = BookstoreTypeH1TypeAdapter(isNightMode())
        // Reports the tapped book, its index in the section and the whole list. If getItem returns
        // null for the position, the lambda returns without a callback.
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            // The layout manager is replaced on every bind, so a recycled view picks up this
            // section's rowLength.
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        // The books are handed over after the adapter and layout manager are attached.
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Same header, countdown and rowLength-row horizontal grid as bindTypeH1Books, using the H2
     * child adapter.
     */
    private fun bindTypeH2Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeH2TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Same binding as bindTypeH1Books, using the H3 child adapter; rowLength again sets the number
     * of grid rows.
     */
    private fun bindTypeH3Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeH3TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Same binding as bindTypeH1Books, using the H4 child adapter; rowLength again sets the number
     * of grid rows.
     */
    private fun bindTypeH4Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeH4TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Same binding as bindTypeH1Books, using the H10 child adapter; rowLength again sets the
     * number of grid rows.
     */
    private fun bindTypeH10Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeH10TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Bound for TYPE_A9. Unlike most sections, the see-all button needs only non-blank text, so it
     * shows even when the link is blank. Books go into a fixed 3-column vertical grid, so 7 books
     * take 3 rows with one book in the last row.
     */
    private fun bindTypeH9Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            // Only the text is checked here; the link is forwarded to onActionLinkClick as it is.
            if (!bookListData.header.buttonText.isNullOrBlank()) {
                helper.setGone(R.id.seeAllBtn, true)
                helper.setText(R.id.seeAllBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.seeAllBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }
            } else {
                helper.setGone(R.id.seeAllBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA9TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                3,
                RecyclerView.VERTICAL,
                false
            )
            // The layout manager is replaced on every bind, but decorations stay on the
            // RecyclerView. The spacing decoration is therefore added only when none is attached;
            // without this check, each rebind of a recycled row would stack another decoration.
            if (itemDecorationCount < 1) {
                addItemDecoration(
                    GridSpaceDecoration(
                        3,
                        getDp(95),
                        getDp(19)
                    )
                )
            }
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A10 section as one large head book (index 0) and a row of up to three small books
     * (indices 1 to 3); books past index 3 are not shown. These views are built by hand rather
     * than by a child adapter, so every rebind clears them and inflates them again.
     */
    private fun bindTypeA10Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.seeAllBtn, true)
                helper.setText(R.id.seeAllBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.seeAllBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }
            } else {
                helper.setGone(R.id.seeAllBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        // With no books the method returns after the title, button and countdown are bound, before
        // the cover, badge, tags or small-book row are touched.
        if (bookListData.books.isEmpty()) {
            return
        }
        val firstBook = bookListData.books.first()
        helper.getView<RoundCornerImageView>(R.id.bookCoverView).run {
            // #80000000 is half-transparent black laid over the cover to dim it at night; day mode
            // uses no overlay.
            foregroundColor = if (isNightMode()) Color.parseColor("#80000000") else Color.TRANSPARENT
            loadBookCover(coverUrl = firstBook.coverUrl, errorResId = R.drawable.default_book_cover_icon)
        }

        // The book name uses the same day and night colors as getTitleColor.
        helper.setText(R.id.bookNameView, firstBook.bookName)
        helper.setTextColor(
            R.id.bookNameView,
            if (isNightMode()) {
                Color.parseColor("#deffffff")
            } else {
                Color.parseColor("#333333")
            }
        )
        helper.setText(R.id.authorView, firstBook.author)
        helper.setText(R.id.bookDescView, firstBook.introduction)

        helper.getView<TextView>(R.id.bookStateView).run {
            //展示标签
            if (!firstBook.cornerMark.text.isNullOrEmpty()) {
                // The corner badge shows only with non-empty text. Its background start color, end
                // color and text color each come from the day or night field of the corner mark,
                // and each defaults to an empty string.
                isVisible = true
                text = firstBook.cornerMark.text

                val bgColor = if (isNightMode()) {
                    firstBook.cornerMark.bgNightColor.orEmpty()
                } else {
                    firstBook.cornerMark.bgColor.orEmpty()
                }

                val endBgColor = if (isNightMode()) {
                    firstBook.cornerMark.endBgNightColor.orEmpty()
                } else {
                    firstBook.cornerMark.endBgColor.orEmpty()
                }

                val textColor = if (isNightMode()) {
                    firstBook.cornerMark.textNightColor.orEmpty()
                } else {
                    firstBook.cornerMark.textColor.orEmpty()
                }

                // Color.parseColor throws IllegalArgumentException for a malformed string, and the
                // catch lets the bind continue. Because the background is set first, a bad
                // background or end color also skips the text color.
                try {
                    if (bgColor.isNotEmpty()) {
                        val cornerRadii = getDp(4).toFloat()
                        // The background is set only when bgColor is non-empty; a blank end color
                        // passes white as the second gradient color. Corners use a 4 dp radius,
                        // and the view's RTL state is passed along.
                        background = if (endBgColor.isNullOrBlank()) {
                            ImageUtil.createGradientDrawable(
                                Color.parseColor(bgColor),
                                Color.WHITE,
                                cornerRadii,
                                this.isConfigurationRtl()
                            )
                        } else {
                            ImageUtil.createGradientDrawable(
                                Color.parseColor(bgColor),
                                Color.parseColor(endBgColor),
                                cornerRadii,
                                this.isConfigurationRtl()
                            )
                        }
                    }

                    if (textColor.isNotEmpty()) {
                        setTextColor(Color.parseColor(textColor))
                    }
                } catch (e: IllegalArgumentException) {
                }
            } else {
                isVisible = false
            }
        }

        // Tags are rebuilt from scratch. All chips are removed first, so a recycled row does not
        // keep the previous book's tags, and then one chip is inflated per tag with day or night
        // background and text color.
        helper.getView<FlexboxLayout>(R.id.tagListView).run {
            if (!firstBook.tagList.isNullOrEmpty()) {
                removeAllViews()
                for (tagItem in firstBook.tagList) {
                    val view = LayoutInflater.from(mContext)
                        .inflate(R.layout.bookstore_item_type_tag_item, this, false)
                    val bgRes: Int
                    val textColor: Int
                    if (isNightMode()) {
                        bgRes =
                            R.drawable.bookstore_item_type_list_item_tag_bg_night
                        textColor = Color.parseColor("#8c1e55")
                    } else {
                        bgRes = R.drawable.bookstore_item_type_list_item_tag_bg
                        textColor = Color.parseColor("#ea328d")
                    }
                    view.findViewById<TextView>(R.id.tagView).run {
                        text = tagItem.tagName
                        setBackgroundResource(bgRes)
                        setTextColor(textColor)
                    }
                    addView(view)
                }
                isVisible = true
            } else {
                // With no tags the container is emptied as well as hidden, so the old chips do not
                // reappear when it is shown again.
                removeAllViews()
                isVisible = false
            }
        }

        // 设置第一个 item 点击监听器
        helper.setOnClickListener(R.id.headBookRoot) {
            // The head book always reports index 0.
            onAdapterListener?.onSectionBookClick(0, firstBook, bookListData.books)
        }

        // Always adds exactly three slots, for indices 1, 2 and 3. Example: with 3 books, the
        // slots for indices 1 and 2 are filled and the third slot is left empty.
        helper.getView<FlexboxLayout>(R.id.bookFlexboxLayout).run {
            removeAllViews()
            for (i in 1..3) {
                val book = bookListData.books.getOrNull(i)
                val listItemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.bookstore_item_type_a10_list_item, this, false)
                val bookIconView =
                    listItemView.findViewById<RoundCornerImageView>(R.id.bookCoverView)
                val bookNameView =
                    listItemView.findViewById<TextView>(R.id.bookNameView)
                val bookStateView = listItemView.findViewById<TextView>(R.id.bookStateView)
                // A missing book's slot is made INVISIBLE rather than GONE, so it still takes its
                // share of the row and the filled slots keep their place.
                if (book != null) {
                    listItemView.isVisible = true
                    //展示标签
                    if (!book.cornerMark.text.isNullOrEmpty()) {
                        bookStateView.isVisible = true
                        bookStateView.text = book.cornerMark.text

                        val bgColor = if (isNightMode()) {
                            book.cornerMark.bgNightColor.orEmpty()
                        } else {
                            book.cornerMark.bgColor.orEmpty()
                        }

                        val endBgColor = if (isNightMode()) {
                            book.cornerMark.endBgNightColor.orEmpty()
                        } else {
                            book.cornerMark.endBgColor.orEmpty()
                        }

                        val textColor = if (isNightMode()) {
                            book.cornerMark.textNightColor.orEmpty()
                        } else {
                            book.cornerMark.textColor.orEmpty()
                        }

                        try {
                            if (bgColor.isNotEmpty()) {
                                val cornerRadii = getDp(4).toFloat()
                                bookStateView.background = if (endBgColor.isNullOrBlank()) {
                                    ImageUtil.createGradientDrawable(
                                        Color.parseColor(bgColor),
                                        Color.WHITE,
                                        cornerRadii,
                                        bookStateView.isConfigurationRtl()
                                    )
                                } else {
                                    ImageUtil.createGradientDrawable(
                                        Color.parseColor(bgColor),
                                        Color.parseColor(endBgColor),
                                        cornerRadii,
                                        bookStateView.isConfigurationRtl()
                                    )
                                }
                            }

                            if (textColor.isNotEmpty()) {
                                bookStateView.setTextColor(Color.parseColor(textColor))
                            }
                        } catch (e: IllegalArgumentException) {
                        }
                    } else {
                        bookStateView.isVisible = false
                    }
                    bookIconView.run {
                        foregroundColor = if (isNightMode()) Color.parseColor("#80000000") else Color.TRANSPARENT
                        loadBookCover(coverUrl = book.coverUrl, errorResId = R.drawable.default_book_cover_icon)
                    }
                    bookNameView.run {
                        text = book.bookName
                        setTextColor(
                            if (isNightMode()) {
                                Color.parseColor("#deffffff")
                            } else {
                                Color.parseColor("#333333")
                            }
                        )
                    }

                    // 设置点击监听器
                    listItemView.setOnClickListener {
                        // i is the book's real index in the section list, so listeners get the
                        // same indices as from sections that use a child adapter.
                        onAdapterListener?.onSectionBookClick(i, book, bookListData.books)
                    }
                } else {
                    listItemView.visibility = View.INVISIBLE
                }
                addView(listItemView)
            }
        }
    }

    /**
     * Same header, countdown and rowLength-row horizontal grid as bindTypeH1Books, using the A13
     * child adapter.
     */
    private fun bindTypeA13Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }


        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA13TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Same header, countdown and rowLength-row horizontal grid as bindTypeH1Books, using the A12
     * child adapter.
     */
    private fun bindTypeA12Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA12TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                bookListData.header.rowLength,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A7 section whose header button asks for a new batch of books instead of opening a
     * link. The button shows with non-blank text alone, and a tap calls onListItemShow. Books go
     * into a fixed 3-column vertical grid.
     */
    private fun bindTypeA7Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank()) {
                helper.setGone(R.id.refreshBtn, true)
                helper.setText(R.id.refreshBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.refreshBtn) {
                    // The position is read when the button is tapped. Subtracting the base
                    // adapter's header count turns the adapter position into the section's index
                    // in data; for example, with one header row the section at position 4 reports
                    // 3. skipBooks and the current book count are passed as skip and take.
                    onAdapterListener?.onListItemShow(
                        bookListData.header.id,
                        helper.position - headerLayoutCount,
                        bookListData.skipBooks,
                        bookListData.books.size,
                        bookListData.header.bookstoreItemType
                    )
                }
            } else {
                helper.setGone(R.id.refreshBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA7TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                3,
                RecyclerView.VERTICAL,
                false
            )
            // The decoration is added once per RecyclerView, as in bindTypeH9Books, so rebinds do
            // not stack spacing.
            if (itemDecorationCount < 1) {
                addItemDecoration(
                    GridSpaceDecoration(
                        3,
                        getDp(95),
                        getDp(19)
                    )
                )
            }
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds a tag cloud. The refresh button needs both text and link to show, but a tap requests
     * new tags through onListItemShow, with the tag count as take. No countdown is bound for this
     * type.
     */
    private fun bindTypeS1Tags(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.refreshBtn, true)
                helper.setText(R.id.refreshBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.refreshBtn) {
                    // Passes tagList.size as take, where book sections pass books.size.
                    onAdapterListener?.onListItemShow(
                        bookListData.header.id,
                        helper.position - headerLayoutCount,
                        bookListData.skipBooks,
                        bookListData.tagList.size,
                        bookListData.header.bookstoreItemType
                    )
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.refreshBtn)
                    )
                }
            } else {
                helper.setGone(R.id.refreshBtn, false)
            }
        }

        val bookListAdapter = BookstoreTypeS1TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            // A tag opens its link only when the link is non-blank; other taps do nothing.
            if (!realItem.link.isNullOrBlank()) {
                onAdapterListener?.onActionLinkClick(realItem.link)
            }
        }
        helper.getView<RecyclerView>(R.id.tagListView).run {
            adapter = bookListAdapter
            // Tags wrap row by row from the start edge and are stretched to the line height;
            // maxLine is set to 2 on the project's layout manager.
            layoutManager = FlexboxLayoutManagerWithMaxLines(mContext).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                alignItems = AlignItems.STRETCH
                justifyContent = JustifyContent.FLEX_START
                maxLine = 2
            }
        }
        bookListAdapter.setNewData(bookListData.tagList)
    }

    /**
     * Binds the H7 carousel: a ViewPager2 of books with a gallery transform, plus a block for the
     * book being read, whose text is filled later by updateCurrentBook. The pager's adapter,
     * transformer and page callback are created only on the first bind of a given pager. Later
     * binds reuse them and only replace the books and the click handler.
     */
    private fun bindTypeH7Pager(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data

        // 设置 itemView 最小高度
        helper.itemView.run {
            // The minimum height is the status bar height plus 264 dp, computed on every bind.
            minimumHeight = DisplayUtil.getStatusBarHeight(this.context) + getDp(264)
        }

        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val pager2View = helper.getView<ViewPager2>(R.id.bookViewPager)
        // as? gives null both when no adapter is set yet and when an adapter of another type is
        // attached; either way a new H7 adapter is built.
        var adapter = pager2View.adapter as? BookstoreTypeH7Adapter
        if (null == adapter) {
            adapter = BookstoreTypeH7Adapter(isNightMode())
            pager2View.adapter = adapter
            // The transformer finds the page's view holder through a view tag. A missing tag, or
            // one of another type, makes the cast null and leaves the page untransformed. Side
            // pages shrink to 0.79 with the pivot at the container's bottom edge, and any
            // exception during the transform is ignored.
            pager2View.setPageTransformer { page, position ->
                try {
                    (page.getTag(R.id.view_tag_bookstore_item_type_h5_view_holder) as? BookstoreTypeH7Adapter.BookstoreIndexTypeH7ViewHolder)?.run {
                        applyPageTransform(
                            page,
                            position,
                            this.container,
                            0.79f,
                            this.container.height.toFloat(),
                            0f
                        )
                    }
                } catch (e: Exception) {
                }
            }
            pager2View.orientation = ViewPager2.ORIENTATION_HORIZONTAL // 水平滑动
            // Keeps up to six pages on each side of the current one laid out, so nearby books are
            // already drawn and transformed while swiping.
            pager2View.offscreenPageLimit = 6  // 离屏供6个页面
            // Registered only once per pager, together with the adapter. It closes over that first
            // adapter, which stays attached because later binds reuse it.
            pager2View.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Each selected page's book goes to onBookClick; a position with no book ends
                    // the callback.
                    val book = adapter?.getBook(position) ?: return
                    onAdapterListener?.onBookClick(book)
                }
            })
        }

        // Stores this bind's holder on the pager under the H7 key, replacing the holder from any
        // earlier bind.
        pager2View.setTag(R.id.view_tag_bookstore_item_type_h7_pager_helper, helper)
        // setBooks replaces the pager's data. The click handler is then set again so its lambda
        // refers to this bind's book list rather than the list from the first bind.
        adapter.setBooks(bookListData.books)

        // 点击两侧的书时先滑动到该书，点击当前书时打开
        adapter.setOnItemClickListener { _, _, position ->
            if (position != pager2View.currentItem) {
                // A tap on a side page scrolls smoothly to it. Once that page is current, a second
                // tap reports it as a section book click.
                pager2View.setCurrentItem(position, true)
            } else {
                adapter?.getBook(position)?.let { book ->
                    onAdapterListener?.onSectionBookClick(position, book, bookListData.books)
                }
            }
        }

        // Both branches set every color and background of the current-book block, so a recycled
        // row never keeps the other mode's styling.
        if (isNightMode()) {
            val currentBookRecommendView = helper.getView<TextView>(R.id.currentBookRecommendView)
            currentBookRecommendView.setTextColor(Color.parseColor("#61ffffff"))
            currentBookRecommendView.setBackgroundResource(R.drawable.end_book_recommend_current_book_recommend_night_bg)

            helper.setTextColor(R.id.currentBookNameView, Color.parseColor("#deffffff"))
            helper.setTextColor(R.id.currentChapterNameView, Color.parseColor("#8c8c8c"))
            helper.setTextColor(R.id.currentChapterContentView, Color.parseColor("#8c8c8c"))
        } else {
            val currentBookRecommendView = helper.getView<TextView>(R.id.currentBookRecommendView)
            currentBookRecommendView.setTextColor(Color.parseColor("#999999"))
            currentBookRecommendView.setBackgroundResource(R.drawable.end_book_recommend_current_book_recommend_bg)

            helper.setTextColor(R.id.currentBookNameView, Color.parseColor("#333333"))
            helper.setTextColor(R.id.currentChapterNameView, Color.parseColor("#333333"))
            helper.setTextColor(R.id.currentChapterContentView, Color.parseColor("#333333"))
        }
    }

    /**
     * Binds an H6 section as a horizontal grid with two rows, fed by a ConcatAdapter. The first
     * book goes to a head adapter and spans both rows; the remaining books follow, one per cell.
     */
    private fun bindTypeH6Pager(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListHeaderAdapter = BookstoreTypeH6HeaderTypeAdapter(isNightMode())
        bookListHeaderAdapter.setOnItemClickListener { _, _, position ->
            val realItem =
                bookListHeaderAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        // headList holds at most the first book. For an empty section it stays empty and both
        // adapters show nothing.
        val headList = ArrayList<BookstoreChannelItemBook>()
        bookListData.books.getOrNull(0)?.let { array ->
            headList.add(array)
        }
        bookListHeaderAdapter.setNewData(headList)

        val bookListAdapter = BookstoreTypeH6TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            // The second adapter counts from 0, so headList.size (1 when a head book exists) is
            // added back to give the index in the full list. Example: tapping position 2 of that
            // adapter reports index 3.
            onAdapterListener?.onSectionBookClick(position + headList.size, realItem, bookListData.books)
        }
        // subList gives a view of the books from index 1 on; with 0 or 1 books an empty list is
        // used, since nothing follows the head.
        bookListAdapter.setNewData(
            if (bookListData.books.size > 1) {
                bookListData.books.subList(1, bookListData.books.size)
            } else {
                arrayListOf()
            }
        )

        val gridLayoutManager = GridLayoutManager(mContext, 2, RecyclerView.HORIZONTAL, false)
        // Position 0 of the combined list is the head book. A span size of 2, in a horizontal grid
        // whose span count is 2, makes it fill both rows. Example: a head plus 4 books puts the
        // head in column 0 and two books each in columns 1 and 2.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 头部的书占满两行
                return if (position == 0) 2 else 1
            }
        }
        // ConcatAdapter shows the head adapter's item first and then the other items, as one list
        // for the grid.
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = ConcatAdapter(bookListHeaderAdapter, bookListAdapter)
            layoutManager = gridLayoutManager
        }
    }

    /**
     * Binds the H5 carousel: a ViewPager2 of covers plus a detail block (name, intro, tags, read
     * and bookshelf buttons) that bindBookRecommend fills for the current book. The pager is set
     * up once; each bind then replaces the data, sets the colors again and fills the block for the
     * current page directly.
     */
    private fun bindTypeH5Pager(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val pager2View = helper.getView<ViewPager2>(R.id.bookViewPager)
        var adapter = pager2View.adapter as? BookstoreTypeH5Adapter
        if (null == adapter) {
            adapter = BookstoreTypeH5Adapter(isNightMode())
            // Created only during first setup and captured by the page callback. The first
            // onPageSelected the callback receives is ignored, because the end of the bind has
            // already reported and bound the current book. Every later selection reports
            // onBookClick and rebinds the detail block.
            var isPageSelected = true
            pager2View.adapter = adapter
            // Same gallery transform as H7, applied to the holder's bookContainer: side pages
            // shrink to 0.79 and the pivot sits at the bottom edge.
            pager2View.setPageTransformer { page, position ->
                try {
                    (page.getTag(
                        R.id.view_tag_bookstore_item_type_h5_view_holder
                    ) as? BookstoreTypeH5Adapter.BookstoreIndexTypeH5ViewHolder)?.run {
                        applyPageTransform(
                            page,
                            position,
                            this.bookContainer,
                            0.79f,
                            this.bookContainer.height.toFloat(),
                            0f
                        )
                    }
                } catch (e: Exception) {
                }
            }
            pager2View.orientation = ViewPager2.ORIENTATION_HORIZONTAL // 水平滑动
            // Keeps the same six-page window of laid-out pages on each side as H7.
            pager2View.offscreenPageLimit = 6  // 离屏供6个页面
            pager2View.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // 首次选中时当前书已在绑定时处理
                    if (isPageSelected) {
                        isPageSelected = false
                        return
                    }
                    val book = adapter?.getBook(position) ?: return
                    onAdapterListener?.onBookClick(book)
                    (pager2View.getTag(R.id.view_tag_bookstore_item_type_h5_pager_helper) as? BaseViewHolder)?.let {
                        // The callback is registered only once, so it reads the holder from the
                        // pager tag instead of capturing one; the most recently bound holder
                        // receives the details.
                        bindBookRecommend(it, book)
                    }
                }
            })
        }

        // Updated on every bind, so page callbacks fill this holder's views.
        pager2View.setTag(R.id.view_tag_bookstore_item_type_h5_pager_helper, helper)
        // After the new data, the click handler is replaced so it uses this bind's book list. Taps
        // on side pages scroll to them, and a tap on the current page reports it.
        adapter.setData(bookListData.books)

        // 点击两侧的书时先滑动到该书，点击当前书时打开
        adapter.onItemClickListener = BookstoreTypeH5Adapter.OnItemClickListener { _, _, position ->
            if (position != pager2View.currentItem) {
                pager2View.setCurrentItem(position, true)
            } else {
                adapter?.getBook(position)?.let { book ->
                    onAdapterListener?.onSectionBookClick(position, book, bookListData.books)
                }
            }
        }

        // By day the detail block uses plain white text. At night it uses white at lower opacity:
        // #61 is about 38% and #de about 87%.
        helper.setBackgroundRes(
            R.id.contentGroupView,
            if (isNightMode()) {
                R.drawable.bookstore_item_type_h5_bg_night
            } else {
                R.drawable.bookstore_item_type_h5_bg
            }
        )

        helper.setTextColor(R.id.bookDescView, if (isNightMode()) {
            Color.parseColor("#61ffffff")
        } else {
            Color.parseColor("#ffffff")
        })

        helper.setTextColor(R.id.bookNameView, if (isNightMode()) {
            Color.parseColor("#deffffff")
        } else {
            Color.parseColor("#ffffff")
        })

        helper.setTextColor(R.id.startReadBtn, if (isNightMode()) {
            Color.parseColor("#deffffff")
        } else {
            Color.parseColor("#ffffff")
        })

        // currentItem is the page the pager shows now, which is 0 on a fresh pager. If getBook
        // yields null there, nothing is reported and the detail block is left as it was.
        val currentBook = adapter.getBook(pager2View.currentItem)
        if (null != currentBook) {
            onAdapterListener?.onBookClick(currentBook)

            bindBookRecommend(helper, currentBook)
        }
    }

    /**
     * Binds an A5 section: a title with a see-all button that needs both text and link and has no
     * icon, the countdown, and a vertical list of books.
     */
    private fun bindTypeA5Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.seeAllBtn, true)
                helper.setText(R.id.seeAllBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.seeAllBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }
            } else {
                helper.setGone(R.id.seeAllBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA5TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A6 section in a two-column vertical grid. As in bindTypeH9Books, the spacing
     * decoration is added only once per RecyclerView.
     */
    private fun bindTypeA6Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA6TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                2,
                RecyclerView.VERTICAL,
                false
            )
            if (itemDecorationCount < 1) {
                addItemDecoration(
                    GridSpaceDecoration(
                        2,
                        getDp(151),
                        getDp(19)
                    )
                )
            }
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A4 section: the shared header with a more button and optional icon, the countdown,
     * and a vertical list of books.
     */
    private fun bindTypeA4Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA4TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Same binding as bindTypeA4Books, using the A3 child adapter.
     */
    private fun bindTypeA3Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA3TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A2 section with no title, button or countdown: only a vertical list whose taps
     * report the book and its index.
     */
    private fun bindTypeA2Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        val bookListAdapter = BookstoreTypeA2TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A1 section: a title and a vertical list, with no button or countdown. The head view
     * is hidden when the item just before has style "A1", so consecutive A1 sections read as one
     * list under the first title. Example: three A1 items in a row show the head only on the
     * first.
     */
    private fun bindTypeA1Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())
        }
        // prePosition is derived from the holder's adapter position. Position 0 has no item before
        // it and always shows its head.
        val prePosition = helper.position - 1
        if (prePosition > -1) {
            val prevItem = getItem(prePosition)
            val style = prevItem?.data?.header?.style
            // A null previous item, or a null header style, counts as not "A1", so the head is
            // shown.
            if (style == "A1") {
                helper.setGone(R.id.headView, false)
            } else {
                helper.setGone(R.id.headView, true)
            }
        } else {
            helper.setGone(R.id.headView, true)
        }

        val bookListAdapter = BookstoreTypeA1TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds an A11 section as a paged ViewPager2 with a dot indicator. Unlike H5 and H7, a new
     * adapter is created and attached on every bind, and the indicator is set up again with it.
     */
    private fun bindTypeA11Pager(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA11Adapter(isNightMode())
        // Clicks arrive through the adapter's own listener interface, which hands over the book
        // directly instead of a position lookup.
        bookListAdapter.setAdapterListener(object : BookstoreTypeA11Adapter.AdapterListener {
            override fun onItemClick(
                adapter: BookstoreTypeA11Adapter,
                view: View,
                position: Int,
                book: BookstoreChannelItemBook
            ) {
                onAdapterListener?.onSectionBookClick(position, book, bookListData.books)
            }
        })

        val pager2View = helper.getView<ViewPager2>(R.id.bookViewPager)
        val indicatorView = helper.getView<DrawableIndicator>(R.id.viewPageIndicatorView)
        pager2View.adapter = bookListAdapter
        bookListAdapter.setData(bookListData.books)
        // Sets a 6 dp gap between indicator dots. The first drawable passed is for unselected
        // pages and the second for the selected page; each has a night variant.
        indicatorView.setIndicatorGap(getDp(6))
        indicatorView.setIndicatorDrawable(
            if (isNightMode()) {
                R.drawable.bookstore_item_type_a11_indicator_normal_night
            } else {
                R.drawable.bookstore_item_type_a11_indicator_normal
            },
            if (isNightMode()) {
                R.drawable.bookstore_item_type_a11_indicator_selected_night
            } else {
                R.drawable.bookstore_item_type_a11_indicator_selected
            },
        )
        // Called after the adapter and data are set, so the indicator is set up with the pager's
        // current pages.
        indicatorView.setupWithViewPager(pager2View)
    }

    /**
     * Bound for TYPE_A8: the shared header with a more button, the countdown, and books in a
     * 3-column vertical grid whose spacing decoration is added only once.
     */
    private fun bindTypeHeadMore(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())

            if (!bookListData.header.buttonText.isNullOrBlank() && !bookListData.header.buttonLink.isNullOrBlank()) {
                helper.setGone(R.id.moreBtn, true)
                helper.setText(R.id.moreBtn, bookListData.header.buttonText)
                helper.setOnClickListener(R.id.moreBtn) {
                    onAdapterListener?.onActionLinkClick(bookListData.header.buttonLink)
                }

                if (!bookListData.header.buttonIcon.isNullOrBlank()) {
                    loadMoreButtonIcon(
                        bookListData.header.buttonIcon,
                        helper.getView(R.id.moreBtn)
                    )
                }
            } else {
                helper.setGone(R.id.moreBtn, false)
            }
        }

        // 绑定计时view
        bindCountdown(helper, item.data)

        val bookListAdapter = BookstoreTypeA8TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onSectionBookClick(position, realItem, bookListData.books)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = GridLayoutManager(
                context,
                3,
                RecyclerView.VERTICAL,
                false
            )
            if (itemDecorationCount < 1) {
                addItemDecoration(
                    GridSpaceDecoration(
                        3,
                        getDp(95),
                        getDp(19)
                    )
                )
            }
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * Binds a banner carousel: a ViewPager2 of banners, with the current banner's title and
     * subtitle shown in the book name and description views. The adapter, click handling,
     * transformer, focus rule and page callback are created once per pager; later binds only
     * replace the banners and refresh the texts.
     */
    private fun bindTypeS5Banner(
        helper: BaseViewHolder,
        item: BookstoreTypeAdapterItem
    ) {
        val bookListData = item.data
        val pager2View = helper.getView<ViewPager2>(R.id.bookViewPager)
        val bookNameView = helper.getView<TextView>(R.id.bookNameView)
        val bookDescView = helper.getView<TextView>(R.id.bookDescView)
        var adapter = pager2View.adapter as? BookstoreTypeS5Adapter
        if (null == adapter) {
            // The click handler is set only here, when the adapter is created. A tap on a side
            // banner scrolls to it, and a tap on the current banner opens its link.
            adapter = BookstoreTypeS5Adapter()
            // 点击两侧的 banner 时先滑动到该页，点击当前页时跳转
            adapter.setOnItemClickListener(object : BookstoreTypeS5Adapter.OnItemClickListener {
                override fun onItemClick(adapter: BookstoreTypeS5Adapter, view: View, position: Int) {
                    if (position != pager2View.currentItem) {
                        pager2View.setCurrentItem(position, true)
                    } else {
                        adapter.getBanner(position)?.let { onAdapterListener?.onActionLinkClick(it.link) }
                    }
                }
            })
            pager2View.adapter = adapter
            pager2View.setPageTransformer { page, position ->
                try {
                    (page.getTag(
                        R.id.view_tag_bookstore_item_type_S5_view_holder
                    ) as? BookstoreTypeS5Adapter.BookstoreTypeS5ViewHolder)?.run {
                        // Uses a milder 0.86 scale, a vertically centered pivot, and a 2 dp edge
                        // correction added to the page shift.
                        applyPageTransform(
                            page = page,
                            position = position,
                            bookContainer = container,
                            scaleRatio = 0.86f,
                            pivotY = container.height / 2f,
                            edgeCorrection = getDp(2).toFloat()
                        )
                    }
                } catch (e: Exception) {
                }
            }
            pager2View.orientation = ViewPager2.ORIENTATION_HORIZONTAL // 水平滑动
            pager2View.offscreenPageLimit = 3  // 离屏供3个页面
            // FOCUS_BLOCK_DESCENDANTS keeps the pager's child views from taking focus.
            pager2View.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // Captures bookNameView and bookDescView from the first bind. They sit in the same
            // item view as the pager, so they stay the right views on later binds.
            pager2View.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Shows the selected banner's title and subtitle; a missing banner leaves the
                    // texts as they were.
                    adapter?.getBanner(position)?.run {
                        bookNameView.text = title
                        bookDescView.text = subTitle
                    }
                }
            })
        }
        // The texts are set right after the new banners because a rebind that keeps the same page
        // may not trigger onPageSelected. A null banner at currentItem leaves the texts unchanged.
        adapter.setBanners(bookListData.banner)
        adapter.getBanner(pager2View.currentItem)?.run {
            bookNameView.text = title
            bookDescView.text = subTitle
        }
    }

    /**
     * Binds an S2 section as a horizontal list. A tap sends the item's link to onActionLinkClick
     * instead of reporting a book click, and the link is not checked for blank. There is no header
     * button or countdown.
     */
    private fun bindTypeS2Books(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val bookListData = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = bookListData.header.title
            setTextColor(getTitleColor())
        }

        val bookListAdapter = BookstoreTypeS2TypeAdapter(isNightMode())
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val realItem = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            onAdapterListener?.onActionLinkClick(realItem.link)
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).run {
            adapter = bookListAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        bookListAdapter.setNewData(bookListData.books)
    }

    /**
     * 根据页面位置缩放并平移书籍容器，实现画廊效果
     */
    private fun applyPageTransform(
        page: View,
        position: Float,
        bookContainer: View,
        scaleRatio: Float,
        pivotY: Float,
        edgeCorrection: Float = 0f,
    ) {
        // position is the page's offset from the current page, in page widths. The parent's width
        // is used as the page width, with the screen width as a fallback while the parent still
        // measures 0.
        val isRtl = page.isConfigurationRtl()
        val pageWidth = (page.parent as View).width.takeIf { it > 0 }
            ?: DisplayUtil.getScreenWidth(page.context.applicationContext)
        // The scale falls linearly from 1 at the center to scaleRatio at one page away and stays
        // there further out. Example with 0.79: position 0.5 gives 1 - 0.5 * 0.21 = 0.895, and
        // position 2 gives 0.79.
        val scale = min(
            1f,
            if (abs(position) > 1f) scaleRatio else 1 - abs(position) * (1 - scaleRatio)
        )
        val containerWidth = bookContainer.width
        // The pivot slides across the container as the page moves. It is 0.5 at the center, 0 at
        // position 0.5 or more, and 1 at -0.5 or less, mirrored in RTL. Example: position 0.25
        // puts pivotX at 25% of the container width in LTR.
        val pivotRatio = MathUtils.clamp(0.5f - position, 0f, 1f)
        bookContainer.pivotY = pivotY
        val containerWidthF = containerWidth.toFloat()
        bookContainer.pivotX = (if (isRtl) 1 - pivotRatio else pivotRatio) * containerWidthF
        bookContainer.scaleX = scale
        bookContainer.scaleY = scale
        // The pageWidth * position term, negated in translationX, pulls every page back toward the
        // current one; the rest aligns the container with the page center. pageWidth / 2 is
        // integer division. Example with pageWidth 1000 and container 600: position 0 gives 500 -
        // 300 = 200, so translationX is -200, and position -1 gives -200, so translationX is 200.
        var offset = pageWidth * position + pageWidth / 2 - ((position - 0.5f) * containerWidthF + containerWidthF)
        // The sign of position, with 1 for the current page so nothing is divided by zero.
        val direction = if (position == 0f) 1f else abs(position) / position
        // More than one page away, the scaled container is pulled further by the width lost to
        // scaling, once for each extra page. Example: at position 2 with the numbers above, 600 *
        // 0.21 * 1 = 126 is added, raising offset from 1000 to 1126.
        if (abs(position) > 1f) {
            offset += containerWidthF * (1 - scaleRatio) * (abs(position) - 1) * direction
        }
        // LTR negates the offset and subtracts the edge correction; RTL uses the offset as it is
        // and adds the correction, which mirrors the motion.
        page.translationX = if (isRtl) offset + edgeCorrection else -offset - edgeCorrection
    }

    /**
     * Clears the listener, so callbacks still held by views, timers or pagers no longer reach
     * their former host. Attaching the adapter again needs another setAdapterListener call.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        onAdapterListener = null
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // Restarts a reattached row's countdown from header.getActTime() when that value is
        // positive, and cancels it otherwise. The item is looked up by holder.position in data.
        // Any exception is printed, and the base handling still runs after it.
        try {
            (holder.itemView.getTag(R.id.view_tag_count_down_view) as SimpleCountdownView?)?.let { view ->
                data.getOrNull(holder.position)?.let { typeAdapterItem ->
                    if (typeAdapterItem.data.header.getActTime() > 0) {
                        view.startCountdown(typeAdapterItem.data.header.getActTime())
                    } else {
                        view.cancelCountdown()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onViewAttachedToWindow(holder)
    }

    /**
     * 绑定活动倒计时
     */
    private fun bindCountdown(holder: BaseViewHolder, item: BookstoreChannelItem) {
        // Sets day or night colors on the countdown, then tags it on the item view so
        // onViewAttachedToWindow and onViewRecycled can find it.
        holder.getView<SimpleCountdownView>(R.id.countdownView).apply {
            setContentBg(
                if (isNightMode()) {
                    R.drawable.bookstore_item_type_count_down_bg_night
                } else {
                    R.drawable.bookstore_item_type_count_down_bg
                }
            )
            setContentTextColor(
                if (isNightMode()) {
                    Color.parseColor("#ddffffff")
                } else {
                    Color.WHITE
                }
            )
            setDividerTextColor(
                if (isNightMode()) {
                    Color.parseColor("#8c1e55")
                } else {
                    Color.parseColor("#ea328d")
                }
            )
            holder.itemView.setTag(R.id.view_tag_count_down_view, this)
            // There are three cases. countDown of 0 or less hides the timer. countDown above 0
            // with a positive getActTime shows and starts the timer, and when it finishes the
            // listener is asked to reload the section. countDown above 0 with no time left hides
            // the timer and asks for the reload at once, on every bind of that row.
            if (item.header.countDown > 0) {
                if (item.header.getActTime() > 0) {
                    isVisible = true
                    startCountdown(item.header.getActTime())
                    setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            // The position, minus the header count, is read when the timer
                            // finishes; books.size is passed as take.
                            onAdapterListener?.onListItemShow(
                                item.header.id,
                                holder.position - headerLayoutCount,
                                item.skipBooks,
                                item.books.size,
                                item.header.bookstoreItemType
                            )
                        }
                    })
                } else {
                    isVisible = false
                    // This request is sent during binding itself, on every bind of this row, for
                    // as long as getActTime stays at 0 or below.
                    onAdapterListener?.onListItemShow(
                        item.header.id,
                        holder.position - headerLayoutCount,
                        item.skipBooks,
                        item.books.size,
                        item.header.bookstoreItemType
                    )
                }
            } else {
                isVisible = false
            }
        }
    }

    /**
     * Stops the tagged countdown before the holder is reused, so its timer cannot fire for the
     * section shown next.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        (holder.itemView.getTag(R.id.view_tag_count_down_view) as SimpleCountdownView?)?.cancelCountdown()
        super.onViewRecycled(holder)
    }

    /**
     * Loads a header button icon by URL at itemSpacing by itemSpacing pixels and places it at the
     * end of the text, which is the left side in RTL. On error the end drawable is cleared.
     */
    private fun loadMoreButtonIcon(imgUrl: String, moreBtn: TextView) {
        // setBounds is required because setCompoundDrawablesRelative uses the drawable's bounds as
        // they are.
        val loadCallback = { drawable: Drawable? ->
            // 图标显示在按钮文字末尾
            drawable?.setBounds(0, 0, itemSpacing, itemSpacing)
            moreBtn.setCompoundDrawablesRelative(null, null, drawable, null)
        }
        CDImageLoader.enqueueSized(
            context = mContext,
            url = imgUrl,
            width = itemSpacing,
            height = itemSpacing,
            target = object : Target {
                // Success turns the coil Image into a Drawable with the app resources. Success and
                // error both go through loadCallback, so the button is updated whatever the
                // outcome.
                override fun onSuccess(result: Image) = loadCallback(result.asDrawable(mContext.resources))
                override fun onError(error: Image?) = loadCallback(null)
            },
        )
    }

    /**
     * 跳转到下一页
     */
    fun nextPage(helper: BaseViewHolder) {
        // Moves the holder's bookViewPager forward one page with smooth scrolling. ViewPager2
        // clamps the target to its last page, so on the last page it stays there. Any exception
        // thrown here is ignored.
        try {
            val pager2View = helper.getView<ViewPager2>(R.id.bookViewPager)
            val nextPosition = pager2View.currentItem + 1
            pager2View.setCurrentItem(nextPosition, true)
        } catch (e: Exception) {
        }
    }

    /**
     * 更新全书结束页当前阅读图书
     */
    fun updateCurrentBook(
        helper: BaseViewHolder,
        book: BookstoreChannelItemBook,
        chapterContent: String,
    ) {
        // Fills the current-book block of an H7 row, but only when the pager's current book has
        // the same bookId as book. With no adapter, no current book or a different id, it returns
        // without changes.
        try {
            val pager2View = helper.getView<ViewPager2>(R.id.bookViewPager)
            if (null == pager2View.adapter) {
                return
            }
            // The cast expects a BookstoreTypeH7Adapter. Any other adapter type throws
            // ClassCastException, which the catch ignores like every other error here.
            val currentBook = (pager2View.adapter as BookstoreTypeH7Adapter).getBook(
                pager2View.currentItem
            )
            if (null == currentBook) {
                return
            }
            if (currentBook.bookId != book.bookId) {
                return
            }

            helper.setText(R.id.currentBookNameView, book.bookName)
            // 去除首尾空格
            helper.setText(
                R.id.currentChapterNameView,
                BookChapterManager.stripLeadingTag(book.firstChapterName).trim()
            )
            // chapterContent is shown as it is given; only the chapter name is stripped and
            // trimmed.
            helper.setText(
                R.id.currentChapterContentView,
                chapterContent
            )
            helper.setText(R.id.currentBookRecommendView, book.introduction)
        } catch (err: Exception) {
        }
    }

    /**
     * Callbacks raised by this adapter; every call site uses ?., so none fires without a listener.
     */
    interface OnAdapterListener {

        fun onBookReadClick(book: BookstoreChannelItemBook)

        // 刷新列表数据
        fun onListItemShow(
            listId: Int, listIndex: Int, skipBooks: Int, take: Int, itemType: Int
        )

        // 点击列表中的图书
        fun onSectionBookClick(
            position: Int,
            sectionBook: BookstoreChannelItemBook,
            sectionBookList: ArrayList<BookstoreChannelItemBook>,
        )

        fun onDownloadRequest(bookId: String, downloadUrl: String)

        /**
         * Most header buttons need a non-blank link before they show, and S1 tags skip blank
         * links. S2 items, banners, the start-read button and the A9 see-all button pass their
         * links without a blank check.
         */
        fun onActionLinkClick(
            ndActionStr: String,
        )

        /**
         * Called whenever an H5 or H7 pager selects a book, and for the current H5 book on each
         * bind, not only on taps.
         */
        fun onBookClick(book: BookstoreChannelItemBook)

        /**
         * bindBookRecommend treats null as read; only an explicit false turns a shelved book's
         * button back to the start-reading label.
         */
        fun isBookRead(bookId: String): Boolean?
    }

    /**
     * 绑定结束书籍推荐信息
     */
    fun bindBookRecommend(helper: BaseViewHolder, book: BookstoreChannelItemBook) {
        // Fills an H5 row's detail block for one book: intro, name, tag chips, the read button and
        // the bookshelf button. Shelf state is read once here, so the labels and icons show the
        // state at bind time. Any exception is swallowed, which can leave the block partly filled.
        try {
            // 推荐书籍详情
            helper.setText(R.id.bookDescView, book.introduction)
            helper.setText(R.id.bookNameView, book.bookName)

            // Shelf membership is looked up once and reused by every check below, including the
            // bookshelf click.
            val isOnShelf: Boolean = AppBizDataManager.isInBookshelf(book.bookId)

            val mAddToBookshelfBtn = helper.getView<TextView>(R.id.addToBookshelfBtn)
            val mStartReadBtn = helper.getView<TextView>(R.id.startReadBtn)
            val mTagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
            // Chips are cleared first, so switching books never adds to the previous book's tags.
            mTagListView.removeAllViews()
            if (!book.tagList.isNullOrEmpty()) {
                mTagListView.isVisible = true
                for (tag in book.tagList) {
                    val view = LayoutInflater.from(mTagListView.getContext())
                        .inflate(R.layout.bookstore_item_type_h5_list_item_tag_item, mTagListView, false)
                    view.findViewById<TextView>(R.id.tagView).run {
                        text = tag.tagName
                        setTextColor(
                            if (isNightMode()) {
                                Color.parseColor("#61ffffff")
                            } else {
                                Color.parseColor("#b3ffffff")
                            }
                        )
                    }
                    mTagListView.addView(view)
                }
            } else {
                mTagListView.isVisible = false
            }

            // The start button sends the book's start-reading link as it is, with no blank check.
            mStartReadBtn.setOnClickListener {
                onAdapterListener?.onActionLinkClick(book.startReadingLink)
            }
            val isRead: Boolean? = onAdapterListener?.isBookRead(book.bookId)
            // The continue label needs the book on the shelf and an answer other than false. On
            // the shelf with null or true gives "continue"; not on the shelf, or on the shelf with
            // false, gives "start".
            if (isOnShelf && isRead != false) {
                mStartReadBtn.text = mContext.getString(R.string.continue_read)
            } else {
                mStartReadBtn.text = mContext.getString(R.string.start_read)
            }
            // The click adds the book only if it was off the shelf at bind time, passing an empty
            // second argument. The click does not restyle the button; that waits for the next call
            // of this method.
            mAddToBookshelfBtn.setOnClickListener {
                if (!isOnShelf) {
                    AppBizDataManager.addToBookshelf(book.bookId, "")
                }
            }
            // The shelved style uses the added icon, the success text and dimmed white. Otherwise
            // the add icon is used with full white by day, or 87% white at night.
            if (isOnShelf) {
                mAddToBookshelfBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.bookstore_item_type_h5_added_icon,
                    0, 0, 0
                )
                mAddToBookshelfBtn.text = mContext.getString(R.string.bookstore_add_to_bookshelf_success)
                mAddToBookshelfBtn.setTextColor(Color.parseColor(if (isNightMode()) "#33ffffff" else "#4dffffff"))
            } else {
                mAddToBookshelfBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bookstore_item_type_h5_add_icon, 0, 0, 0)
                mAddToBookshelfBtn.text = mContext.getString(R.string.bookstore_add_to_bookshelf)
                mAddToBookshelfBtn.setTextColor(if (isNightMode()) Color.parseColor("#deffffff") else Color.WHITE)
            }
        } catch (e: Exception) {
        }
    }
}
