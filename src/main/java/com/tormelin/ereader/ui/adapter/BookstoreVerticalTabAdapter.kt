/*
 * Supplies a vertical tab layout with one text-only tab per title. Icons and badges are null, and
 * every tab gets the same fixed text colors, size-12 text and background drawable. The tab count
 * follows the size of titles.
 */
package com.tormelin.ereader.ui.adapter

import com.tormelin.app.ereader.R
import com.tormelin.ereader.widget.verticaltablayout.ITabView
import com.tormelin.ereader.widget.verticaltablayout.TabAdapter

class BookstoreVerticalTabAdapter(private val titles: List<String>) : TabAdapter {
    override fun getIcon(position: Int): ITabView.TabIcon? {
        return null
    }

    /**
     * position must be below getCount, since titles[position] throws otherwise.
     */
    override fun getTitle(position: Int): ITabView.TabTitle {
        return ITabView.TabTitle.Builder()
            .setContent(titles[position])
            .setTextColor(-0x15cd73, -0x666667)
            .setTextSize(12)
            .build()
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getBadge(position: Int): ITabView.TabBadge? {
        return null
    }

    override fun getBackgroundRes(position: Int): Int {
        return R.drawable.bookstore_rank_tab_item_bg
    }
}
