/*
 * Lists purchasable VIP cards in a buy dialog and keeps the selection as a flag on each item. Both
 * selection setters rewrite isSelected across the whole list and redraw. convert copies the flag
 * onto the row root so that its selected state drawable applies.
 */
package com.tormelin.ereader.ui.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.RechargeVipCardItem

class VipsBuyDialogVipListAdapter : BaseQuickAdapter<RechargeVipCardItem, BaseViewHolder>(R.layout.vips_buy_dialog_list_item) {
    /**
     * A position outside the list clears every item; for example, 5 with three items leaves none
     * selected.
     */
    fun setSelectedPosition(position: Int) {
        data.forEachIndexed { index, item ->
            item.isSelected = index == position
        }
        notifyDataSetChanged()
    }

    @Synchronized
    fun setSelectedItem(newSelectedItem: RechargeVipCardItem?) {
        if (newSelectedItem == null) {
            data.forEach { item ->
                item.isSelected = false
            }
            notifyDataSetChanged()
            return
        }

        // If the item is already selected, this returns without redrawing. The comparison uses
        // equals, so the loop below selects every item equal to the new one.
        data.forEach { item ->
            if (item.isSelected && item == newSelectedItem) {
                return
            }
        }

        data.forEach { item ->
            item.isSelected = item == newSelectedItem
        }
        notifyDataSetChanged()
    }

    public override fun convert(helper: BaseViewHolder, item: RechargeVipCardItem) {
        try {
            helper.getView<ViewGroup>(R.id.rootView).isSelected = item.isSelected
            helper.setText(R.id.titleView, item.title)
            helper.setText(R.id.subTitleView, item.subTitle)
            helper.setText(R.id.priceView, mContext.resources.getString(R.string.price_unit) + item.needMoney)
            // In this quick adapter, setGone(id, true) makes the corner visible; any other
            // showCorner value hides it.
            if (item.showCorner == 1) {
                helper.setGone(R.id.cornerView, true)
            } else {
                helper.setGone(R.id.cornerView, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
