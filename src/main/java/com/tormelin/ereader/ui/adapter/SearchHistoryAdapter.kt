/*
 * Shows search history entries as plain strings, one per row, each written unchanged into the
 * row's text view.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R

class SearchHistoryAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.search_history_list_item) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.searchHistoryItemTextView, item)
    }
}
