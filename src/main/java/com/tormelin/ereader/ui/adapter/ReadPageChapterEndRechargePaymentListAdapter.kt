/*
 * Lists payment methods at a chapter end, styles each row for the reader's night or day mode and
 * marks one row as selected. The host sets selectedPosition, which redraws the whole list. convert
 * then compares each holder's adapter position with selectedPosition to set the payment
 * container's selected state, loads the method icon, and shows the bonus label only when the
 * item's tip has text.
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
import com.tormelin.ereader.readerengine.ReadBookControl

class ReadPageChapterEndRechargePaymentListAdapter :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.read_page_chapter_end_recharge_payment_list_item) {


    /**
     * Out-of-range values fall back to 0, checked after assignment against the current itemCount:
     * with 3 items, 5 becomes 0 and 2 stays 2; on an empty list any value becomes 0. Every
     * assignment calls notifyDataSetChanged, so set it after the data is in place.
     */
    var selectedPosition:Int = 0
    set(value){
        field = value
        if(selectedPosition < 0 || selectedPosition >= itemCount){
            field = 0
        }
        notifyDataSetChanged()
    }

    private val readBookControl by lazy {
        ReadBookControl.getInstance()
    }
    /**
     * 给item设置样式、图标和提示
     */
    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {

        // Any exception while binding is swallowed, so a failing row keeps whatever styling was
        // applied before the failure.
        try{
            if (readBookControl.isNightMode) {
                //夜间模式
                helper.getView<ViewGroup>(R.id.paymentView).setBackgroundResource(R.drawable.return_read_recharge_recommend_payment_item_night_bg)
                helper.getView<ImageView>(R.id.selectView).setImageResource(R.drawable.read_page_chapter_end_recharge_payment_icon_night)
                helper.getView<ImageView>(R.id.iconView).alpha = 0.5f
                helper.getView<TextView>(R.id.bonusView).apply {
                    setBackgroundResource(R.drawable.read_page_chapter_end_recharge_payment_item_bonus_night_bg)
                    setTextColor(Color.parseColor("#923061"))
                }

            }else{
                //日间模式
                helper.getView<ViewGroup>(R.id.paymentView).setBackgroundResource(R.drawable.return_read_recharge_recommend_payment_item_bg)
                helper.getView<ImageView>(R.id.selectView).setImageResource(R.drawable.read_page_chapter_end_recharge_payment_icon)
                helper.getView<ImageView>(R.id.iconView).alpha = 1f

                helper.getView<TextView>(R.id.bonusView).apply {
                    setBackgroundResource(R.drawable.read_page_chapter_end_recharge_payment_item_bonus_bg)
                    setTextColor(Color.parseColor("#f450a1"))
                }

            }

            // Uses adapterPosition, so the match follows the row's current place in the list after
            // a full redraw.
            helper.getView<ViewGroup>(R.id.paymentView).isSelected = (helper.adapterPosition == selectedPosition)
            helper.getView<ImageView>(R.id.iconView).loadImage(item.imgUrl)


            // Both branches set visibility and text because a recycled holder still carries the
            // previous row's bonus.
            if(!item.tip.isNullOrBlank()){
                helper.setGone(R.id.bonusView, true)
                helper.setText(R.id.bonusView, item.tip)
            }else{

                helper.setGone(R.id.bonusView, false)
                helper.setText(R.id.bonusView, "" )
            }

        }catch (ex:Exception){
            //避免闪退
        }

    }

}
