/*
 * Supplies the recharge screen's ViewPager2 with three pages: coins, sign cards and vip cards, in
 * that order.
 */
package com.tormelin.ereader.pay

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class RechargeViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        // This count must match the positions handled in createFragment.
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        // Any position outside 0 to 2 falls back to a new coin fragment.
        return when (position) {
            0 -> RechargeCoinFragment.newInstance()
            1 -> RechargeSignCardFragment.newInstance()
            2 -> RechargeVipsCardFragment.newInstance()
            else -> RechargeCoinFragment.newInstance()
        }
    }
}
