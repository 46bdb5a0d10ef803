/*
 * Binds recharge VIP card items into list rows and keeps at most one distinct item marked
 * selected. setSelectedItem changes the isSelected flags on the adapter's data and then redraws
 * the whole list. convert then reads those flags to set each row's selected state and its anchor
 * view. The svipStyle flag is fixed at construction and picks one colour and background set for
 * every row in the adapter.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.text.Html
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.RechargeVipCardItem
import com.tormelin.ereader.web.HtmlImageGetter
import com.tormelin.ereader3.tww.R

class RechargeVipsCardAdapter(val svipStyle: Boolean) :
    BaseQuickAdapter<RechargeVipCardItem, BaseViewHolder>(R.layout.recharge_vips_card_list_item) {

    /**
     * The method locks on the adapter instance, so two calls never change the flags at the same
     * time.
     */
    @Synchronized
    fun setSelectedItem(item: RechargeVipCardItem?) {
        // Passing null clears every selection and redraws.
        if (item == null) {
            data.forEach {
                it.isSelected = false
            }
            notifyDataSetChanged()
            return
        }
        // If the item is already selected, the method returns without a redraw, so repeated taps
        // on the same card cost nothing.
        data.forEach {
            if (it.isSelected && it == item) {
                return
            }
        }
        // The match uses ==, so equals decides. An item absent from the data leaves every row
        // unselected, and duplicates equal to it are all selected.
        data.forEach {
            it.isSelected = it == item
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: RechargeVipCardItem) {
        try {
            holder.getView<ViewGroup>(R.id.rootView).isSelected = item.isSelected
            holder.setText(R.id.titleView, item.title)
            holder.setText(
                R.id.descView,
                Html.fromHtml(item.itemWelfare, null, HtmlImageGetter(null))
            )
            // The price text is the price_unit string followed directly by needMoney, with no
            // formatting.
            holder.setText(
                R.id.priceView,
                mContext.getResources().getString(com.tormelin.ereader.core.R.string.price_unit) + item.needMoney
            )
            // setGone is passed true only when showCorner is exactly 1; any other value, such as 0
            // or 2, passes false.
            if (item.showCorner == 1){
                holder.setGone(R.id.cornerView, true)
            }else{
                holder.setGone(R.id.cornerView, false)
            }
            // The flag passed to setGone follows isSelected, so the anchor view changes with each
            // setSelectedItem call.
            if (item.isSelected){
                holder.setGone(R.id.anchorView, true)
            }else{
                holder.setGone(R.id.anchorView, false)
            }
            if (svipStyle){
                holder.setBackgroundRes(R.id.rootView, R.drawable.recharge_svip_card_item_bg)
                holder.setTextColor(R.id.descView, Color.parseColor("#d27900"))
                holder.setTextColor(R.id.priceView, Color.parseColor("#d27900"))
                holder.setBackgroundRes(R.id.priceView, R.drawable.recharge_svip_card_price_bg)
            }else{
                holder.setBackgroundRes(R.id.rootView, R.drawable.recharge_vip_card_item_bg)
                holder.setTextColor(R.id.descView, Color.parseColor("#e93340"))
                holder.setTextColor(R.id.priceView, Color.parseColor("#e93340"))
                holder.setBackgroundRes(R.id.priceView, R.drawable.recharge_vip_card_price_bg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
