/*
 * Lists payment methods with an icon and a selection marker. The row whose adapter position equals
 * selectedPosition gets the selected image, and the last row hides its divider.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.PaymentTypeInfo

class DailyCoinsBundlePaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.daily_coins_bundle_payment_list_item) {

    /**
     * Starts at the first row; setting it rebinds the whole list, so the old and new rows both
     * redraw their markers.
     */
    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        helper.getView<ImageView>(R.id.iconView).loadImage(item.imgUrl)
        if (selectedPosition == helper.adapterPosition) {
            helper.setImageResource(R.id.selectView, R.drawable.daily_coins_bundle_payment_selected)
        } else {
            helper.setImageResource(R.id.selectView, R.drawable.daily_coins_bundle_payment_unselected)
        }

        // E.g. with 3 rows, position 2 hides the divider and positions 0 and 1 show it.
        if (helper.adapterPosition == itemCount -1) {
            helper.setGone(R.id.dividerView, false)
        } else {
            helper.setGone(R.id.dividerView, true)
        }
    }
}
