/*
 * Sets how many grid spans each list item takes. A coin shop item that is not special takes one
 * span, while special items, other items and null items take two.
 */
package com.tormelin.ereader.pay

import androidx.recyclerview.widget.GridLayoutManager

class RechargeShopActivityZoneSpanSizeLookup(
    private val adapter: RechargeShopActivityZoneListAdapter
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return adapter.getItem(position)?.run {
            if (coinShopItem != null && !coinShopItemSpecial) {
                1
            } else {
                2
            }
        } ?: 2
    }

}
