/*
 * Runs a recharge screen that shows a tab indicator above a ViewPager2 whose swiping is turned
 * off; other screens open it through start, which packs a tab index and several string extras into
 * the intent. doOnCreated reads those extras back, binds the views, reports the page opening and
 * builds the pager. It then copies referer, from and bookId into the RechargeViewModel and asks it
 * to request the pay config. Tab clicks report a position code and move the pager, while the page
 * callbacks keep the MagicIndicator and the indicator background in step with the current page.
 * setupViewPager relies on the lateinit views and tabIndex, which doOnCreated assigns before
 * calling it.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader3.tww.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class RechargeActivity: BaseBusActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var viewPagerIndicator: MagicIndicator
    private lateinit var viewPagerIndicatorGroup: View
    private lateinit var titleView: TextView
    private lateinit var backBtn: View
    /**
     * Starting page, taken from the "tabIndex" extra in doOnCreated before setupViewPager reads
     * it.
     */
    var tabIndex: Int = 0

    companion object {
        /**
         * A null activity returns without launching; the extra keys must match the ones
         * doOnCreated reads back.
         */
        fun start(activity: Activity?, tabIndex: Int, referer: String?, from: String?, bookId: String?, sendId: String?) {
            if (activity == null) {
                return
            }
            var intent = Intent(activity, RechargeActivity::class.java)
            intent.putExtra("tabIndex", tabIndex)
            intent.putExtra("referer", referer)
            intent.putExtra("from", from)
            intent.putExtra("bookId", bookId)
            intent.putExtra("sendId", sendId)
            activity.startActivity(intent)
        }
    }

    fun setupViewPager() {
        var adapter = RechargeViewPagerIndicatorAdapter(this)
        adapter.setOnTabClickListener(object: RechargeViewPagerIndicatorAdapter.OnTabClickListener {
            override fun onTabClick(tabView: View, position: Int) {
                // Positions outside 0 to 2 report nothing, but the pager still moves to them.
                when(position) {
                    0 -> SensorsDataHelper.reportCDClickPosition(40020100);
                    1 -> SensorsDataHelper.reportCDClickPosition(40020200);
                    2 -> SensorsDataHelper.reportCDClickPosition(40020300);
                }

                viewPager.setCurrentItem(position)
            }

        })
        var commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = adapter
        commonNavigator.isAdjustMode = true;
        viewPagerIndicator.navigator = commonNavigator

        viewPager.also {
            // With swiping off, pages change only through tab clicks or setCurrentItem.
            it.isUserInputEnabled = false
            // The limit equals the indicator's tab count, so the pages on each side of the current
            // one stay attached instead of being rebuilt.
            it.offscreenPageLimit = adapter.count
            it.adapter = RechargeViewPagerAdapter(this)

            // The indicator is not bound to the pager directly, so all three events are forwarded
            // here to keep the tab highlight moving with the pages.
            it.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    viewPagerIndicator.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    viewPagerIndicator.onPageScrolled(
                        position,
                        positionOffset,
                        positionOffsetPixels
                    )
                }

                override fun onPageSelected(position: Int) {
                    viewPagerIndicator.onPageSelected(position)

                    // Page 1 gets the sign card background and page 2 the vips card background;
                    // page 0 and any other index fall back to the coin background.
                    when(position) {
                        1 -> viewPagerIndicatorGroup.setBackgroundResource(R.drawable.recharge_sign_card_indicator_bg)
                        2 -> viewPagerIndicatorGroup.setBackgroundResource(R.drawable.recharge_vips_card_indicator_bg)
                        else -> viewPagerIndicatorGroup.setBackgroundResource(R.drawable.recharge_coin_indicator_bg)
                    }
                }
            })

            // The jump to tabIndex happens after the callback is registered, so the indicator
            // receives that change.
            it.setCurrentItem(tabIndex)
        }
    }

    /**
     * Created on first use, which is the first getRechargeViewModel call in doOnCreated.
     */
    private val mViewModel: RechargeViewModel by lazy {
        getViewModel(RechargeViewModel::class.java)
    }

    /**
     * 获取代码中定义的ViewModel
     */
    protected fun getRechargeViewModel() : RechargeViewModel {
        return mViewModel
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // A missing intent or extra gives 0, the first tab.
        tabIndex = getIntent()?.getIntExtra("tabIndex", 0) ?: 0

        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)

        viewPagerIndicatorGroup = findViewById(R.id.viewPagerIndicatorGroupView)
        viewPagerIndicator = findViewById(R.id.viewPagerIndicator)
        viewPager = findViewById(R.id.viewPager)

        ReportManager.openRechargePage()

        backBtn.setOnClickListener {
            finish()
        }

        titleView.setText(com.tormelin.ereader.core.R.string.recharge_center)

        setupViewPager()
        // Missing string extras become empty strings, and all three fields are assigned before
        // requestPayConfig is called.
        getRechargeViewModel().channel = getIntent()?.getStringExtra("referer") ?: ""
        getRechargeViewModel().scene = getIntent()?.getStringExtra("from") ?: ""
        getRechargeViewModel().position = getIntent()?.getStringExtra("bookId") ?: ""
        getRechargeViewModel().requestPayConfig()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_recharge
    }
}
