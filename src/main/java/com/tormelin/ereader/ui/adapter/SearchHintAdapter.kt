/*
 * Binds search hint rows: each row gets the item's highlighted hint text and has its icon loaded
 * from the item's icon through the loadImage extension.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.SearchHintItem

class SearchHintAdapter: BaseQuickAdapter<SearchHintItem, BaseViewHolder>(R.layout.search_hint_list_item) {
    /**
     * Settable keyword, empty by default; convert never reads it.
     */
    var searchKeyword = ""

    override fun convert(helper: BaseViewHolder, item: SearchHintItem) {
        helper.setText(R.id.hintItemView, item.hintHighlightStr)
        helper.getView<ImageView>(R.id.hintIconView).loadImage(item.icon)
    }
}
