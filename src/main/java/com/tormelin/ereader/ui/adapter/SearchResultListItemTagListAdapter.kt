/*
 * Binds tag chips for a search result book: each chip loads the tag's icon and sets its
 * highlighted name. Any exception during binding is printed, and the chip keeps what it already
 * showed.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.SearchBookTagInfo

class SearchResultListItemTagListAdapter : BaseQuickAdapter<SearchBookTagInfo, BaseViewHolder>(R.layout.search_result_list_item_tag_item) {

    override fun convert(helper: BaseViewHolder, item: SearchBookTagInfo) {
        try {
            helper.getView<ImageView>(R.id.iconView).loadImage(item.iconUrl)
            helper.setText(R.id.nameView, item.spannedName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
