/*
 * Supplies a MagicIndicator common navigator with one tab title per entry of tabItems and with a
 * single underline indicator. The navigator calls getTitleView for each index from 0 to getCount()
 * - 1, and calls getIndicator once. normalStyle picks theme colors (main text and primary) or
 * all-white titles and underline. The selected title turns bold. A click is passed to
 * tabItemClickListener with its index and then reported to the Sensors Data auto-track helper.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class BookstoreViewPagerIndicatorAdapter(
    private val normalStyle: Boolean,
    private val tabItems: ArrayList<LocalBookstoreTabItem>
) : CommonNavigatorAdapter() {

    interface OnTabItemClickListener {
        fun onTabItemClick(v: View, index: Int)
    }

    /**
     * Kept as fields so that onSelected and onDeselected compare against the same two instances
     * and reassign the typeface only when it differs.
     */
    private val boldTypeface: Typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    private val normalTypeface: Typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    /**
     * The listener is read when a click happens, so it may be set after the views are created.
     * When it is null, clicks are still tracked but no callback runs.
     */
    var tabItemClickListener: OnTabItemClickListener? = null
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // Selected tab is drawn bold, the others in the normal typeface
        val titleView: ScaleTransitionPagerTitleView =
            object : ScaleTransitionPagerTitleView(context) {
                override fun onSelected(index: Int, totalCount: Int) {
                    // The check skips setting the typeface again when selection callbacks repeat
                    // for a tab that is already bold.
                    if (typeface != boldTypeface) {
                        typeface = boldTypeface
                    }
                }

                override fun onDeselected(index: Int, totalCount: Int) {
                    if (typeface != normalTypeface) {
                        typeface = normalTypeface
                    }
                }
            }
        // index comes from the navigator and stays below getCount(), so it stays within tabItems
        // while the list is unchanged.
        titleView.setText(tabItems[index].title)
        if (normalStyle) {
            titleView.normalColor =
                context.resources.getColor(
                    R.color.main_text_color
                )
            titleView.selectedColor =
                context.resources.getColor(
                    R.color.main_primary_color
                )
        } else {
            // In this style both colors are white, so a selected tab differs from the others only
            // by its bold typeface.
            titleView.normalColor =
                context.resources.getColor(
                    R.color.white
                )
            titleView.selectedColor =
                context.resources.getColor(
                    R.color.white
                )
        }
        titleView.textSize = 17f
        // The lambda captures this tab's index, so each title reports its own position.
        titleView.setOnClickListener { view ->
            tabItemClickListener?.onTabItemClick(view, index)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        titleView.setPadding(13.dp, 0, 13.dp, 0)
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val linePagerIndicator = LinePagerIndicator(context)
        // MODE_EXACTLY gives the line the fixed lineWidth of 18dp, whatever the title's width. The
        // line is 3dp tall, has 1dp rounded corners and sits 3dp above the bottom.
        linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
        linePagerIndicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
        linePagerIndicator.lineWidth = UIUtil.dip2px(context, 18.0).toFloat()
        linePagerIndicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
        linePagerIndicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()

        if (normalStyle) {
            linePagerIndicator.setColors(
                context.resources.getColor(R.color.main_primary_color)
            )
        } else {
            linePagerIndicator.setColors(
                context.resources.getColor(R.color.white)
            )
        }
        return linePagerIndicator
    }

    override fun getCount(): Int {
        return tabItems.size
    }
}
