/*
 * Shows the purchase records as ViewPager2 pages under a MagicIndicator tab bar and keeps the two
 * in step both ways. A tab click sets the pager's current item. The pager's callback passes scroll
 * state, offsets and selection on to the indicator. isAdjustMode spreads the tabs over the bar's
 * width.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.ui.adapter.PurchaseRecordViewPagerAdapter
import com.tormelin.ereader.ui.adapter.PurchaseRecordViewPagerIndicatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Purchase records: bought chapters, auto-subscriptions and gifts sent, one tab each.
 */
class PurchaseRecordActivity : BaseBizActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_purchase_record

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.account_purchase_records)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val indicator = findViewById<MagicIndicator>(R.id.viewPagerIndicator)
        val indicatorAdapter = PurchaseRecordViewPagerIndicatorAdapter(this)
        indicatorAdapter.setOnTabItemClickListener(object : PurchaseRecordViewPagerIndicatorAdapter.OnTabItemClickListener {
            override fun onTabItemClick(v: View, index: Int) {
                // After a tab click, the pager's page callback below moves the indicator.
                viewPager.currentItem = index
            }
        })
        indicator.navigator = CommonNavigator(this).also {
            it.isAdjustMode = true
            it.adapter = indicatorAdapter
        }
        viewPager.adapter = PurchaseRecordViewPagerAdapter(this)
        // The indicator follows the pager only through these three passed-on callbacks.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) = indicator.onPageScrollStateChanged(state)
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            override fun onPageSelected(position: Int) = indicator.onPageSelected(position)
        })
    }

    companion object {
        /**
         * Without a context, nothing opens.
         */
        fun start(context: Context?) {
            (context ?: return).startActivity(Intent(context, PurchaseRecordActivity::class.java))
        }
    }
}
