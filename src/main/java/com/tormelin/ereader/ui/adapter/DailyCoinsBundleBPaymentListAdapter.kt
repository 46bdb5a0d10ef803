/*
 * Shows a list of payment types as icons and marks the icon at selectedPosition as selected;
 * setSelectedPosition changes that index and redraws every row.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.PaymentTypeInfo

class DailyCoinsBundleBPaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.daily_coins_bundle_b_payment_list_item) {

    @JvmField
    var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // An index outside 0 to itemCount minus one falls back to 0, so with 3 items a call with 5
        // selects the first row.
        if (position < 0 || position >= itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            helper.getView<ImageView>(R.id.iconView).isSelected = helper.adapterPosition == selectedPosition
            helper.getView<ImageView>(R.id.iconView).loadImage(item.imgUrl)
        } catch (e: Exception) {

        }
    }
}
