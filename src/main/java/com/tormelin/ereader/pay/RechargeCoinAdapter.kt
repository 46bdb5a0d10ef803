/*
 * Binds a selectable list of coin packages, keeping the choice in each item's isSelected flag
 * rather than in the adapter. setNewData flags the first isDefault item, or else the first item,
 * before passing the list to the base class. setSelectedPosition moves the flag and redraws, and
 * getSelectedItem scans the list for the first flagged item. convert fills each row and shows the
 * extra coin text and the tip only when they are non-empty.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.RechargeCoinItem
import com.tormelin.ereader3.tww.R

class RechargeCoinAdapter: BaseQuickAdapter<RechargeCoinItem, BaseViewHolder>(R.layout.recharge_coin_list_item) {

    /**
     * Exactly one flag is set: position 2 in a four-item list marks only index 2, and an
     * out-of-range position clears them all. The full redraw also rebinds the row that lost its
     * selection.
     */
    fun setSelectedPosition(position: Int) {
        data.forEachIndexed { index, rechargeCoinItem ->
            rechargeCoinItem.isSelected = index == position
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the first flagged item, or null for an empty list or when nothing is flagged.
     */
    fun getSelectedItem(): RechargeCoinItem? {
        data.forEach {
            if (it.isSelected) {
                return it
            }
        }

        return null
    }

    override fun convert(helper: BaseViewHolder, item: RechargeCoinItem) {
        try {
            helper.getView<ViewGroup>(R.id.rootView).isSelected = item.isSelected

            helper.setText(R.id.coinValueView, item.detail)
            helper.setText(R.id.priceView, item.title)

            if (!item.extStr.isNullOrEmpty()) {
                // In this view holder, true makes the view visible and false hides it.
                helper.setGone(R.id.additionalCoinView, true)
                helper.setText(R.id.additionalCoinView, item.extStr)
            } else {
                helper.setGone(R.id.additionalCoinView, false)
                // Text is cleared on the hidden branch so a reused row does not keep the previous
                // item's value.
                helper.setText(R.id.additionalCoinView, "")
            }

            if (!item.tip.isNullOrEmpty()) {
                helper.setGone(R.id.tipView, true)
                helper.setText(R.id.tipView, item.tip)

                if (!item.tipColor.isNullOrEmpty()) {
                    // Color.parseColor throws on an unparsable tipColor, and the catch below
                    // leaves the row only partly bound.
                    helper.getView<TextView>(R.id.tipView).background = ImageUtil.getColorFilterDrawable(mContext, Color.parseColor(item.tipColor), R.drawable.recharge_coin_item_tip_bg)
                } else {
                    helper.setBackgroundRes(R.id.tipView, R.drawable.recharge_coin_item_tip_bg)
                }
            } else {
                helper.setGone(R.id.tipView, false)
                helper.setText(R.id.tipView, "")
                // The background is reset as well, because a reused row may still carry a tinted
                // drawable.
                helper.setBackgroundRes(R.id.tipView, R.drawable.recharge_coin_item_tip_bg)
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setNewData(newData: MutableList<RechargeCoinItem>?) {
        newData?.let {
            if (!it.isNullOrEmpty()) {
                // Only the first default item is flagged, so in [a, b(default), c(default)] only b
                // is selected; flags already set on other items are left as they are.
                var hasDefault = false
                for (item in it) {
                    if (item.isDefault) {
                        item.isSelected = true
                        hasDefault = true
                        break
                    }
                }

                // Without a default item, the first one is selected
                if (!hasDefault && it.size > 0) {
                    it[0].isSelected = true
                }
            }
        }
        // A null list is still passed through to the base adapter.
        super.setNewData(newData)
    }
}
