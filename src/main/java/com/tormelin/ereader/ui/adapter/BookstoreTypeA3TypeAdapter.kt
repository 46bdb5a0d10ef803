/*
 * Binds a ranked-style book row with an alternating background, cover, title, introduction,
 * author, a tag and word-count line, and an optional corner badge. The badge parses day color
 * strings directly through ImageUtil and has no night mode. One try wraps everything and prints
 * any exception, so a bad color string leaves later views unbound.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.getDpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeA3TypeAdapter(isNightThemeMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightThemeMode, R.layout.bookstore_item_type_a3_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {

            // Layout position parity picks the background: positions 0, 2, 4 get the index1
            // drawable and 1, 3 get index2. The parity follows the row's place in the list, not
            // anything in the item.
            if (helper.layoutPosition % 2 == 0) {
                helper.setBackgroundRes(R.id.itemRootView,R.drawable.bookstore_item_type_a3_index1_bg)
            } else {
                helper.setBackgroundRes(R.id.itemRootView,R.drawable.bookstore_item_type_a3_index2_bg)
            }


            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, error = R.drawable.default_book_cover_icon)

            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduction)
            helper.setText(R.id.authorView, item.author)



            //在字数位置一并显示首个tag
            val tagStr = if(!item.tagList.isNullOrEmpty()) item.tagList[0].tagName else ""
            // tagStr is the first tag's name, or "" when the list is null or empty. A non-blank
            // tag "Fantasy" with word count "120k" shows "Fantasy •  120k", while a blank or
            // missing tag shows only the word count.
            if(!tagStr.isNullOrBlank()){
                helper.setText(R.id.bookWordCountHintView, "$tagStr" + " •  " + item.wordCountStr)
            }else{
                helper.setText(R.id.bookWordCountHintView, item.wordCountStr)
            }


            //角标
            val bookStateView = helper.getView<TextView>(R.id.bookStateView)
            // The badge shows only for non-empty text, and colors left empty are not reset on the
            // recycled view.
            if (!item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                if(!item.cornerMark.bgColor.isNullOrEmpty()){
                    // A null or blank endBgColor makes the gradient end in white. Both branches
                    // use a radius of getDp(4) and follow the view's RTL direction.
                    bookStateView.background = if (item.cornerMark.endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(
                            startColor = Color.parseColor(item.cornerMark.bgColor),
                            endColor = Color.WHITE,
                            radius = getDp(4),
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    } else {
                        ImageUtil.createGradientDrawable(
                            startColor = Color.parseColor(item.cornerMark.bgColor),
                            endColor = Color.parseColor(item.cornerMark.endBgColor),
                            radius = getDp(4),
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    }
                }
                if(!item.cornerMark.textColor.isNullOrEmpty()){
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                }
            } else {
                bookStateView.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Only printed; views after the failing step keep their earlier content.
            e.printStackTrace()
        }
    }
}
