/*
 * Supplies a vertical tab layout with one text-only tab per title, with no badge or icon and the
 * same background drawable for every tab.
 */
package com.tormelin.ereader.ui.adapter

import com.tormelin.ereader.widget.verticaltablayout.ITabView.TabBadge
import com.tormelin.ereader.widget.verticaltablayout.ITabView.TabIcon
import com.tormelin.ereader.widget.verticaltablayout.ITabView.TabTitle
import com.tormelin.ereader3.tww.R
import com.tormelin.ereader.widget.verticaltablayout.TabAdapter

class RankTabAdapter(val titles: List<String>) : TabAdapter {
    override fun getBadge(position: Int): TabBadge? {
        return null
    }

    override fun getIcon(position: Int): TabIcon? {
        return null
    }

    /**
     * Position must be within the bounds of titles, as getCount reports, or the list lookup
     * throws; the two colors are passed to the builder in this order.
     */
    override fun getTitle(position: Int): TabTitle {
        return TabTitle.Builder()
                .setContent(titles[position])
                .setTextColor(0xffea328d.toInt(), 0xff999999.toInt())
                .setTextSize(12)
                .build()
    }

    override fun getBackgroundRes(position: Int): Int {
        return R.drawable.bookstore_rank_tab_item_bg
    }

    override fun getCount(): Int {
        return titles.size
    }
}
