/*
 * Binds the hot-search book list: each row loads the cover with the default cover drawable, sets
 * the book name and reader count text, and loads a hot badge image. It then marks the row's rank
 * from its adapter position.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.HotSearchBook

class SearchHotAdapter: BaseQuickAdapter<HotSearchBook, BaseViewHolder>(R.layout.search_hot_list_item) {
    override fun convert(helper: BaseViewHolder, item: HotSearchBook) {
        helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.readerCountView, item.readerNumStr)
        helper.getView<ImageView>(R.id.hotImgView).loadImage(item.hotImgUrl)

        // Rank display depends on position: the top three rows show a rank image and an empty text
        // view, and later rows hide the image and show the number. Every branch sets both views
        // because recycled holders keep the previous row's state; setGone's boolean here means
        // visible.
        when (helper.adapterPosition) {
            0 -> {
                helper.setGone(R.id.indexImgView, true)
                helper.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_1_icon)
                helper.setGone(R.id.indexTextView, false)
                helper.setText(R.id.indexTextView, "")
            }
            1 -> {
                helper.setGone(R.id.indexImgView, true)
                helper.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_2_icon)
                helper.setGone(R.id.indexTextView, false)
                helper.setText(R.id.indexTextView, "")
            }
            2 -> {
                helper.setGone(R.id.indexImgView, true)
                helper.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_3_icon)
                helper.setGone(R.id.indexTextView, false)
                helper.setText(R.id.indexTextView, "")
            }
            else -> {
                helper.setGone(R.id.indexImgView, false)
                helper.setImageDrawable(R.id.indexImgView, null)
                helper.setGone(R.id.indexTextView, true)
                // Position is zero-based, so position 3 shows "4 " with a trailing space.
                helper.setText(R.id.indexTextView, "${helper.adapterPosition + 1} ")
            }
        }
    }

}
