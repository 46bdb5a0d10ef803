/*
 * Lists report reasons and highlights the one whose id equals selectedId. Setting selectedId
 * redraws every row, and convert marks the match as selected and gives it its own text colour.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.BookReportReason

class BookReportReasonListAdapter :
    BaseQuickAdapter<BookReportReason, BaseViewHolder>(R.layout.book_detail_report_reasons_list_item) {

    /**
     * A value of -1 means no reason is chosen, unless some item carries id -1. Assigning the same
     * id again skips the full refresh.
     */
    var selectedId: Int = -1
        set(id) {
            if (field == id) return

            field = id
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: BookReportReason) {
        try {
            val contentView = helper.getView<TextView>(R.id.contentView)
            contentView.isSelected = item.id == selectedId
            contentView.text = item.reason
            if (contentView.isSelected) {
                contentView.setTextColor(Color.parseColor("#f450a1"))
            } else {
                contentView.setTextColor(Color.parseColor("#666666"))
            }
        } catch (_: Exception) {
        }
    }
}
