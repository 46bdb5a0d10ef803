/*
 * Lists payment methods for the reading-page recharge dialog, with one selected row tracked by
 * adapter position. The constructor flag picks night or day drawables and colors for every row.
 * setSelectedPosition stores the choice and redraws all rows so the old and new selection both
 * update. getSelectedPosition lets the dialog read the choice back.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.PaymentTypeInfo

class ReadPageRechargeDialogPaymentListAdapter(private val enableNightTheme: Boolean) :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(
        R.layout.read_page_recharge_dialog_payment_list_item
    ) {

    /**
     * Defaults to the first row, so a row is marked selected before the user picks one.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Out-of-range positions fall back to 0, so with three rows both 5 and -1 select row 0.
        // The check uses itemCount at call time, so on an empty list any value becomes 0.
        if (position < 0 || position >= itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun getSelectedPosition() = selectedPosition

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            // Both branches set the same four properties, so a recycled row never keeps the other
            // theme's look.
            if (enableNightTheme) {
                helper.getView<ViewGroup>(R.id.paymentView)
                    .setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
                helper.getView<ImageView>(R.id.paymentSelectView)
                    .setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
                helper.getView<ImageView>(R.id.paymentIconView)
                    .alpha = 0.5f
                helper.getView<TextView>(R.id.paymentBonusView).apply {
                    setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
                    setTextColor(Color.parseColor("#a31a27"))
                }
            } else {
                helper.getView<ViewGroup>(R.id.paymentView)
                    .setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
                helper.getView<ImageView>(R.id.paymentSelectView)
                    .setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
                helper.getView<ImageView>(R.id.paymentIconView)
                    .alpha = 1.0f
                helper.getView<TextView>(R.id.paymentBonusView).apply {
                    setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
                    setTextColor(Color.parseColor("#ff2e43"))
                }
            }
            // Compared with the holder's adapter position, so the selection follows position
            // rather than item identity.
            helper.getView<ImageView>(R.id.paymentSelectView)
                .setSelected(helper.adapterPosition == selectedPosition)

            helper.getView<ImageView>(R.id.paymentIconView).loadImage(item.imgUrl)

            // A null or blank tip clears the bonus text and passes false to setGone; any other tip
            // is shown and passes true.
            if (item.tip.isNullOrBlank()) {
                helper.setGone(R.id.paymentBonusView, false)
                helper.setText(R.id.paymentBonusView, "")
            } else {
                helper.setGone(R.id.paymentBonusView, true)
                helper.setText(R.id.paymentBonusView, item.tip)
            }
        } catch (_: Exception) {
        }
    }

}
