/*
 * Shows the payment methods as icons, with the selected method highlighted and an optional tip
 * badge on each one. BaseQuickAdapter calls convert for each bound row. The selection is held only
 * in selectedPosition, which setSelectedPosition writes and getSelectedPosition reads.
 */
package com.tormelin.ereader.pay

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.PaymentTypeInfo

class RechargeShopPaymentListAdapter :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.recharge_shop_payment_list_item) {

    private var selectedPosition: Int = 0

    /**
     * Out-of-range positions fall back to 0. With 3 items, 5 or -1 becomes 0, and with no items
     * any value becomes 0. All rows are rebound so the old highlight is cleared.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if (position !in 0..<itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            helper.getView<ViewGroup>(R.id.iconGroupView).isSelected =
                helper.adapterPosition == selectedPosition

            val iconView: ImageView = helper.getView(R.id.iconView)
            iconView.loadImage(item.imgUrl)

            val cornerView: TextView = helper.getView(R.id.cornerView)
            // A blank tip also clears the text and background, so a recycled view does not keep
            // the previous method's badge.
            if (item.tip.isNullOrBlank()) {
                cornerView.gone()
                cornerView.text = ""
                cornerView.background = null
            } else {
                cornerView.visible()
                cornerView.text = item.tip
                // uiStyle 2 gets the hot background in bold, and any other value gets the normal
                // background with the default typeface.
                if (item.uiStyle == 2) {
                    cornerView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_hot_bg)
                    cornerView.typeface = Typeface.DEFAULT_BOLD
                } else {
                    cornerView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_bg)
                    cornerView.typeface = Typeface.DEFAULT
                }
            }
        } catch (e: Exception) {
            //Ignore
        }
    }

}
