/*
 * Builds a column of TabViews from a TabAdapter inside a ScrollView and tracks one selected
 * position. setTabAdapter replaces all tabs and marks the first one selected. Each tab's click
 * goes to setTabSelected, which flips the isSelected flags that pick TabView's text colour and
 * then notifies every listener.
 */
package com.tormelin.ereader.widget.verticaltablayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * Tabs in a column, made by a TabAdapter. The first tab starts selected without a callback; a tap
 * on another tab selects it and calls onTabSelected, a tap on the selected one onTabReselected.
 */
class VerticalTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: TabView?, position: Int)

        fun onTabReselected(tab: TabView?, position: Int)
    }

    private val tabStrip = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val listeners = ArrayList<OnTabSelectedListener>()
    /**
     * -1 means no tab is selected, both before any adapter is set and when the adapter has no
     * tabs.
     */
    private var selectedPosition = -1

    init {
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun setTabAdapter(adapter: TabAdapter) {
        tabStrip.removeAllViews()
        // Fixed 48 dp tab height in pixels; a density of 2.0 gives 96 px.
        val tabHeight = (48 * resources.displayMetrics.density).toInt()
        for (position in 0 until adapter.getCount()) {
            val tab = TabView(context, adapter.getTitle(position), adapter.getBackgroundRes(position))
            // Each listener captures its own position, so a click needs no lookup.
            tab.setOnClickListener { setTabSelected(position) }
            tabStrip.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight))
        }
        // Selection resets to the first tab on every adapter change; the old selection went away
        // with the removed views.
        selectedPosition = if (adapter.getCount() > 0) 0 else -1
        tabStrip.getChildAt(0)?.isSelected = true
    }

    private fun setTabSelected(position: Int) {
        val tab = tabStrip.getChildAt(position) as? TabView
        if (position == selectedPosition) {
            // Listeners run in the order they were added, and one added twice is called twice.
            listeners.forEach { it.onTabReselected(tab, position) }
            return
        }
        // With nothing selected, getChildAt(-1) gives null and the ?. call skips the clearing.
        tabStrip.getChildAt(selectedPosition)?.isSelected = false
        tab?.isSelected = true
        selectedPosition = position
        listeners.forEach { it.onTabSelected(tab, position) }
    }
}
