/*
 * Binds one recommended book per row: its cover with a default fallback, read count, name and
 * introduction, plus a FlexboxLayout of tag chips rebuilt from the item's tag list. Any exception
 * is printed, and the row stays as far as binding got.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.google.android.flexbox.FlexboxLayout

class BookshelfBottomRecommendListAdapter : BaseQuickAdapter<BookshelfBottomRecommendBook,
        BaseViewHolder>(R.layout.bookshelf_bottom_recommend_list_item) {
    override fun convert(helper: BaseViewHolder, item: BookshelfBottomRecommendBook) {
        try {
            helper.getView<ImageView>(R.id.bookCoverView)
                .loadImage(item.imgUrl, R.drawable.default_book_cover_icon)
            helper.setText(R.id.readingCountView, item.readNumStr)
            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduce)
            val tagListView: FlexboxLayout = helper.getView(R.id.tagListView)
            val tagList = item.tagList

            // Rows are reused, so a null or empty tag list must still clear chips left by an
            // earlier item and hide the container.
            if (tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
                return
            }

            // Clearing first stops a reused row from piling up tags. A row that showed 3 tags and
            // now binds 2 ends with exactly 2.
            tagListView.removeAllViews()
            tagList.forEach {
                val itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.bookshelf_bottom_recommend_list_item_tag_item, tagListView,
                        false)
                val tagView: TextView = itemView.findViewById(R.id.tagView)
                tagView.text = it
                tagListView.addView(itemView)
            }
            tagListView.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
