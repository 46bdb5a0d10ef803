/*
 * Builds the tab strip for the purchase-record pager with the MagicIndicator navigator. Titles
 * come lazily from a string array, each tab is a colour-transition text view, and a fixed-width
 * line marks the selected tab. Tab clicks are forwarded with their index to an optional listener
 * set beforehand. The tab count follows the array length, not the pager's fixed count.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 我的订阅 - 指示器适配器
 */
class PurchaseRecordViewPagerIndicatorAdapter(private val context: Context) :
    CommonNavigatorAdapter() {

    /**
     * Titles are loaded on first use from the application context, not from the constructor's
     * context.
     */
    private val titles by lazy {
        loadTitles()
    }

    /**
     * Without the rename, the property's getter would compile to getCount() and clash on the JVM
     * with the overridden getCount() below.
     */
    @get:JvmName("titleCount")
    private val count: Int
        get() = titles.size

    private var tabItemClickListener: OnTabItemClickListener? = null

    fun setOnTabItemClickListener(onTabItemClickListener: OnTabItemClickListener) {
        this.tabItemClickListener = onTabItemClickListener
    }

    /**
     * The title colour blends between normalColor and selectedColor as the pager scrolls. The
     * index must be within titles, or the lookup throws.
     */
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simpleTitleView = ColorTransitionPagerTitleView(context)
        val padding = UIUtil.dip2px(context, 3.0)
        simpleTitleView.setPadding(padding, 0, padding, 0)
        simpleTitleView.text = titles[index] //显示的标题
        simpleTitleView.normalColor =
            context.resources.getColor(R.color.main_text_color) //未选中状态的颜色
        simpleTitleView.selectedColor =
            context.resources.getColor(R.color.main_primary_color) //选中状态的颜色
        simpleTitleView.textSize = 15f //文字大小
        // With no listener set, taps do nothing.
        simpleTitleView.setOnClickListener {
            tabItemClickListener?.onTabItemClick(it, index)
        }
        return simpleTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY makes the line use lineWidth (29 dp) instead of the title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat() //指示器高度
        indicator.lineWidth = UIUtil.dip2px(context, 29.0).toFloat() //指示器宽度
        indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat() //指示器圆角
        indicator.yOffset = UIUtil.dip2px(context, 0.0).toFloat() //指示器底部y轴偏移
        indicator.setColors(context.resources.getColor(R.color.main_primary_color)) //指示器颜色
        return indicator
    }

    override fun getCount() = count

    companion object {
        private fun loadTitles(): List<String> {
            return CDApplication.appContext.resources
                .getStringArray(R.array.purchase_record_tab_title_list)
                .toList()
        }
    }

    interface OnTabItemClickListener {
        fun onTabItemClick(v: View, index: Int)
    }
}
