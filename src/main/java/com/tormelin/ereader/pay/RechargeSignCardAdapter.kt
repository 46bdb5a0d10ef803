/*
 * Shows sign-card recharge options as selectable rows. selectItem keeps at most one matching
 * selection by rewriting every item's isSelected flag and redrawing the list. convert then draws
 * each row from its item, taking one of two style sets from cardType. Selection state lives on the
 * item objects, so the adapter and whoever holds those items share it.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.RechargeSignCardItem
import com.tormelin.ereader3.tww.R

class RechargeSignCardAdapter : BaseQuickAdapter<RechargeSignCardItem, BaseViewHolder>(R.layout.recharge_sign_card_list_item) {

    /**
     * Serialises concurrent selectItem calls on this adapter instance.
     */
    @Synchronized
    fun selectItem(itemToSelect: RechargeSignCardItem?) {
        // Null clears every selection and always redraws.
        if (itemToSelect == null) {
            for (item in data) {
                item.isSelected = false
            }
            notifyDataSetChanged()
        } else {
            // If the target is already selected, return without touching flags or redrawing;
            // re-tapping the selected card costs nothing.
            for (item in data) {
                if (item.isSelected && item == itemToSelect) return
            }
            for (item in data) {
                // Items are compared with ==, so every item equal to the target becomes selected.
                // A target that is not in data leaves all items deselected.
                item.isSelected = item == itemToSelect
            }
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, item: RechargeSignCardItem) {
        try {
            // Copies the model's selected flag onto the row's root view on every bind.
            helper.getView<ViewGroup>(R.id.rootView).isSelected = item.isSelected
            helper.setText(R.id.titleView, item.title)
            helper.setText(R.id.coinValueView, item.coin.toString())
            helper.setText(R.id.giftMoneyValueView, item.giftMoney.toString())
            // The price text is the price_unit string followed by money, with no separator.
            helper.setText(R.id.priceView, (mContext.resources.getString(com.tormelin.ereader.core.R.string.price_unit) + item.money))
            // In this adapter library, setGone's boolean means visible. The corner shows only when
            // showCorner is 1, and the anchor shows only on the selected card.
            if (item.showCorner == 1) {
                helper.setGone(R.id.cornerView, true)
            } else {
                helper.setGone(R.id.cornerView, false)
            }
            if (item.isSelected) {
                helper.setGone(R.id.anchorView, true)
            } else {
                helper.setGone(R.id.anchorView, false)
            }
            // cardType 1 gets the plus backgrounds, icon and colours; any other value gets the
            // default set. Both branches set the same views, so a recycled row never keeps the
            // other style.
            if (item.cardType == 1) {
                helper.setBackgroundRes(R.id.rootView, R.drawable.recharge_plus_sign_card_item_bg)
                helper.setTextColor(R.id.coinValueView, Color.parseColor("#d27900"))
                helper.setTextColor(R.id.coinHintView, Color.parseColor("#be996d"))
                helper.setImageResource(R.id.addView, R.drawable.recharge_sign_card_plus_list_item_add_icon)
                helper.setTextColor(R.id.giftMoneyValueView, Color.parseColor("#d27900"))
                helper.setTextColor(R.id.giftMoneyHintView, Color.parseColor("#be996d"))
                helper.setTextColor(R.id.priceView, Color.parseColor("#d27900"))
                helper.setBackgroundRes(R.id.priceView, R.drawable.recharge_plus_sign_card_price_bg)
            } else {
                helper.setBackgroundRes(R.id.rootView, R.drawable.recharge_sign_card_item_bg)
                helper.setTextColor(R.id.coinValueView, Color.parseColor("#3399ff"))
                helper.setTextColor(R.id.coinHintView, Color.parseColor("#9aaecd"))
                helper.setImageResource(R.id.addView, R.drawable.recharge_sign_card_list_item_add_icon)
                helper.setTextColor(R.id.giftMoneyValueView, Color.parseColor("#3399ff"))
                helper.setTextColor(R.id.giftMoneyHintView, Color.parseColor("#9aaecd"))
                helper.setTextColor(R.id.priceView, Color.parseColor("#3399ff"))
                helper.setBackgroundRes(R.id.priceView, R.drawable.recharge_sign_card_price_bg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
