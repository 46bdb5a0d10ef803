/*
 * Binds a mixed search result list of three row kinds, chosen by each item's type: book rows,
 * section title rows, and a horizontal strip of recommended books. convert dispatches on the
 * holder's view type to setupTypeBook, convertTitle or convertRecommend. Book rows fill in the
 * cover, highlighted name, author, status, introduction, a one-line tag list and an optional
 * colored corner badge. Taps in a recommendation strip go through onRecommendItemClick to the
 * recommendBookListener, which a caller sets on this adapter.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent

class SearchResultAdapter(data: ArrayList<SearchResultAdapterItem>? = null) : BaseMultiItemQuickAdapter<SearchResultAdapterItem, BaseViewHolder>(data) {

    /**
     * Receives recommendation taps; when null, taps are dropped.
     */
    var recommendBookListener: OnRecommendBookListener? = null

    /**
     * Item type 1 maps to the book row layout, 2 to the title row and 3 to the recommendation row;
     * convert uses the same numbers, so both must change together.
     */
    init {
        addItemType(1, R.layout.search_result_list_item)
        addItemType(2, R.layout.search_result_type_title_item)
        addItemType(3, R.layout.search_result_type_recommend_item)
    }

    /**
     * Title rows read only iconUrl and title from the item.
     */
    fun convertTitle(helper: BaseViewHolder, item: SearchResultAdapterItem) {
        helper.getView<ImageView>(R.id.iconView).let {
            it.loadImage(item.iconUrl)
        }
        helper.setText(R.id.titleView, item.title)
    }

    fun convertRecommend(helper: BaseViewHolder, item: SearchResultAdapterItem) {
        try {
            // Unchecked cast: if data isn't an ArrayList the cast throws, the empty catch swallows
            // it, and the strip keeps whatever it showed before.
            val list: ArrayList<SearchRecommendBook> = item.data as ArrayList<SearchRecommendBook>

            // A new inner adapter and click listener are built on every bind; the listener
            // captures list, so the callback gets the list this row was bound with.
            val adapter = SearchResultRecommendListAdapter().apply {
                this.setOnItemClickListener { adapter, view, position ->
                    onRecommendItemClick(this, this@SearchResultAdapter, list, adapter, view, position)
                }
            }

            helper.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
                this.adapter = adapter
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            }.let {
                adapter.setNewData(list)
            }

        } catch (e: Exception) {
        }
    }

    fun setupTypeBook(helper: BaseViewHolder, item: SearchResultAdapterItem) {
        // Non-book data returns at once, leaving the row's views as a recycled holder left them.
        if (item.data !is SearchBook) return

        helper.getView<ImageView>(R.id.bookCoverView).loadImage((item.data as SearchBook).coverUrl, R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, (item.data as SearchBook).spannedBookName)
        helper.setText(R.id.bookAuthorView, (item.data as SearchBook).spannedAuthorName)
        helper.getView<ImageView>(R.id.authorIconView).loadImage((item.data as SearchBook).authorIcon)
        helper.setText(R.id.bookStatusView, (item.data as SearchBook).bookStatusTip)
        // 无连载状态，隐藏状态信息
        if (!(item.data as SearchBook).bookStatusTip.isNullOrBlank()) {
            helper.setGone(R.id.bookStatusView, true)
        } else {
            helper.setGone(R.id.bookStatusView, false)
        }
        helper.setText(R.id.bookDescriptionView, (item.data as SearchBook).spannedIntroduce)

        helper.getView<RecyclerView>(R.id.tagListView).let {
            val adapter = SearchResultListItemTagListAdapter().apply {
                setNewData((item.data as SearchBook).tagList)
            }
            // Wrapping row layout, with items stretched and packed to the start, and maxLine set
            // to 1.
            val layoutManager = FlexboxLayoutManagerWithMaxLines(mContext).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                alignItems = AlignItems.STRETCH
                justifyContent = JustifyContent.FLEX_START
                maxLine = 1
            }
            val itemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    try {
                        // The first tag gets no gap; each later one gets 15dp on its leading side,
                        // which is the right edge under RTL layout direction and the left
                        // otherwise.
                        val leftSpace = if (parent.getChildAdapterPosition(view) == 0) DisplayUtil.dpToPx(CDApplication.appContext, 0f) else DisplayUtil.dpToPx(CDApplication.appContext, 15f)
                        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                            outRect.set(0, 0, leftSpace, 0)
                        } else {
                            outRect.set(leftSpace, 0, 0, 0)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            // A decoration object is built on each bind but added only when the view has none, so
            // recycled rows don't stack offsets.
            if (it.itemDecorationCount == 0) it.addItemDecoration(itemDecoration)
            it.adapter = adapter
            it.layoutManager = layoutManager
            // 无标签，隐藏标签
            if ((item.data as SearchBook).tagList.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }

        helper.getView<TextView>(R.id.bookStateView).apply {
            // The badge shows only when the corner mark has text; otherwise it is hidden and its
            // colors are left untouched.
            if ((item.data as SearchBook).cornerMark.text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = (item.data as SearchBook).cornerMark.text

                (item.data as SearchBook).cornerMark.bgColor?.let {
                    if (it.isNotEmpty()) {
                        val radius = 4.dp
                        try {
                            background = if ((item.data as SearchBook).cornerMark.endBgColor.isNullOrBlank()) {
                                // Color.parseColor throws on a malformed string; the catch below
                                // keeps the current background.
                                ImageUtil.createGradientDrawable(Color.parseColor((item.data as SearchBook).cornerMark.bgColor),
                                    Color.WHITE,
                                    radius,
                                    isConfigurationRtl())
                            } else {
                                ImageUtil.createGradientDrawable(Color.parseColor((item.data as SearchBook).cornerMark.bgColor),
                                    Color.parseColor((item.data as SearchBook).cornerMark.endBgColor),
                                    radius,
                                    isConfigurationRtl())
                            }
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }
                    }
                }
                (item.data as SearchBook).cornerMark.textColor?.let {
                    if (it.isNotEmpty()) {
                        try {
                            setTextColor(Color.parseColor((item.data as SearchBook).cornerMark.textColor))
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultAdapterItem) {
        // View types other than 1, 2 and 3 bind nothing.
        when (helper.itemViewType) {
            1 -> setupTypeBook(helper, item)
            2 -> convertTitle(helper, item)
            3 -> convertRecommend(helper, item)
        }
    }

    /**
     * Looks up the tapped book in the inner adapter by position; if getItem gives null, nothing is
     * sent. adapter1 and view are not read.
     */
    fun onRecommendItemClick(adapter: SearchResultRecommendListAdapter, parentAdapter: SearchResultAdapter, bookList: ArrayList<SearchRecommendBook>, adapter1: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        adapter.getItem(position)?.let {
            parentAdapter.recommendBookListener?.onRecommendBookClick(position, it, bookList)
        }
    }

    /**
     * Callback for recommendation taps, given the position within the strip, the book, and the
     * strip's whole list.
     */
    interface OnRecommendBookListener {
        fun onRecommendBookClick(position: Int, book: SearchRecommendBook, bookList: ArrayList<SearchRecommendBook>)
    }
}
