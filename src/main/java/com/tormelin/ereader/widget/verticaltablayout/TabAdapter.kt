package com.tormelin.ereader.widget.verticaltablayout

/** Gives a vertical tab layout its tabs. */
interface TabAdapter {
    fun getCount(): Int

    fun getBadge(position: Int): ITabView.TabBadge?

    fun getIcon(position: Int): ITabView.TabIcon?

    fun getTitle(position: Int): ITabView.TabTitle

    /**
     * 0 stands for no background resource.
     */
    fun getBackgroundRes(position: Int): Int
}
