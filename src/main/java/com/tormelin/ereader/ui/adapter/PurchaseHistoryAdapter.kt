/*
 * Quick-adapter rows for purchase records. Each row shows the book name, the sub name, a cost line
 * chosen by which price field the record carries, and the localized payment time.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.PurchaseHistory
import com.tormelin.ereader.util.AppBizUtils

/**
 * 订阅记录列表 Adapter
 */
class PurchaseHistoryAdapter :
    BaseQuickAdapter<PurchaseHistory, BaseViewHolder>(R.layout.purchase_history_list_item) {

    override fun convert(helper: BaseViewHolder, item: PurchaseHistory) {
        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.subNameView, item.subName)
        // A non-blank priceString is shown as is through purchase_record_cost_hint. When it is
        // null or blank, the numeric orderPrice is formatted with the unit-bearing hint instead.
        val costString =
            if (item.priceString.isNullOrBlank()) AppBizUtils.getFormattedString(
                CDApplication.appContext,
                R.string.purchase_record_cost_hint_with_unit,
                item.orderPrice
            ) else AppBizUtils.getFormattedString(
                CDApplication.appContext,
                R.string.purchase_record_cost_hint,
                item.priceString
            )
        helper.setText(R.id.costView, costString)
        helper.setText(
            R.id.timeView,
            AppBizUtils.formatLocalizedDateTime(item.payTime, true, true, true)
        )
    }

}
