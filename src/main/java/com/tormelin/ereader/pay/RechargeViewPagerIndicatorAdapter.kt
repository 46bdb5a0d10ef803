/*
 * Feeds a MagicIndicator tab navigator with the recharge tab titles, the title views and the line
 * indicator drawn under the selected tab. The titles come from a string array that is read once.
 * That array is the single source for both the tab count and each tab's text, so the two stay in
 * step. Each title view sends its clicks, with its position, to the listener set through
 * setOnTabClickListener, if one is set.
 */
package com.tormelin.ereader.pay

import android.content.Context
import android.graphics.Color
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RechargeViewPagerIndicatorAdapter(val context: Context) : CommonNavigatorAdapter() {

    /**
     * The array is read through CDApplication.RESOURCE_CONTEXT, not through the context passed to
     * the constructor. It is loaded on first access and kept for the adapter's lifetime.
     */
    private val titleList: List<String> by lazy {
        CDApplication.RESOURCE_CONTEXT.resources.getStringArray(com.tormelin.ereader3.tww.R.array.recharge_tab_title_list)
            .asList()
    }

    fun getTitles() = titleList

    /**
     * This is null until setOnTabClickListener is called, and it can be set back to null; while it
     * is null, tab clicks do nothing.
     */
    private var listener: OnTabClickListener? = null
    fun setOnTabClickListener(listener: OnTabClickListener?){
        this.listener = listener
    }

    interface OnTabClickListener {

        fun onTabClick(view: View, position: Int)
    }

    override fun getTitleView(context: Context?, i: Int): IPagerTitleView {
        var textView: ColorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
        var padding = UIUtil.dip2px(context, 3.0)
        textView.setPadding(padding, 0, padding, 0)
        // The navigator asks for positions 0 until getCount(), which is this same list's size, so
        // the index stays in range.
        textView.text = getTitles()[i]
        textView.normalColor = Color.parseColor("#b8ffffff")
        textView.selectedColor = context!!.resources.getColor(R.color.white)
        // The text size depends on the language, not on the context passed in: 17 when CDConfigs
        // reports Chinese, otherwise 14.
        textView.textSize = if (CDConfigs.isChineseLanguage()) 17f else 14f
        textView.paint.isFakeBoldText = true
        // The lambda captures i, so each view reports its own tab position rather than the
        // currently selected one.
        textView.setOnClickListener { v: View? ->
            listener?.onTabClick(v!!, i)
        }
        return textView
    }


    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = 2
        // Each size is given in dp and converted to pixels for the current context. At density 3,
        // the 2 dp line height becomes about 6 px.
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.lineWidth = UIUtil.dip2px(context, 15.0).toFloat()
        indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
        indicator.yOffset = UIUtil.dip2px(context, 13.0).toFloat()
        indicator.setColors(context!!.getResources().getColor(R.color.white))
        return indicator
    }

    override fun getCount() = getTitles().size
}
