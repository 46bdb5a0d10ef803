/*
 * Binds one book card in the horizontal recommendation strip: the cover with the default cover
 * drawable, the name, and a corner badge whose text, gradient background and text color come from
 * the book's corner mark.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.SearchRecommendBook

class SearchResultRecommendListAdapter : BaseQuickAdapter<SearchRecommendBook, BaseViewHolder>(R.layout.search_result_type_recommend_list_item) {

    override fun convert(helper: BaseViewHolder, item: SearchRecommendBook) {
        // One try wraps the whole bind, so a malformed color string stops the remaining steps,
        // such as the text color, while the cover, name and badge text are already set; the error
        // is only printed.
        try {
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
            helper.setText(R.id.bookNameView, item.name)

            helper.getView<TextView>(R.id.bookStateView).apply {
                if (item.cornerMark.text.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = item.cornerMark.text

                    item.cornerMark.bgColor?.let {
                        if (it.isNotEmpty()) {
                            val radius = 4.dp
                            // The gradient runs from bgColor to endBgColor, or to white when
                            // endBgColor is blank, with a 4dp radius and the configuration's RTL
                            // flag.
                            background = if (item.cornerMark.endBgColor.isNullOrBlank()) {
                                ImageUtil.createGradientDrawable(Color.parseColor(item.cornerMark.bgColor),
                                    Color.WHITE,
                                    radius,
                                    isConfigurationRtl())
                            } else {
                                ImageUtil.createGradientDrawable(Color.parseColor(item.cornerMark.bgColor),
                                    Color.parseColor(item.cornerMark.endBgColor),
                                    radius,
                                    isConfigurationRtl())
                            }
                        }
                    }
                    // A null or empty textColor keeps the current text color.
                    item.cornerMark.textColor?.let {
                        if (it.isNotEmpty()) {
                            setTextColor(Color.parseColor(item.cornerMark.textColor))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
