/*
 * Supplies the three fragments of the purchase-record pager in fixed order: purchase history, auto
 * subscriptions, then reward and gift history.
 */
package com.tormelin.ereader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tormelin.ereader.ui.fragment.PurchaseAutoSubscriptionFragment
import com.tormelin.ereader.ui.fragment.PurchaseHistoryFragment
import com.tormelin.ereader.ui.fragment.RewardGiftHistoryFragment

/**
 * 订阅记录 FragmentStateAdapter
 */
class PurchaseRecordViewPagerAdapter(fa: FragmentActivity) :
    FragmentStateAdapter(fa) {

    override fun createFragment(position: Int): Fragment {
        // Any position beyond 2 falls back to the history page rather than failing.
        return when (position) {
            0 -> PurchaseHistoryFragment.newInstance()
            1 -> PurchaseAutoSubscriptionFragment.newInstance()
            2 -> RewardGiftHistoryFragment.newInstance()
            else -> PurchaseHistoryFragment.newInstance()
        }
    }

    /**
     * This count must stay in step with the when branches above.
     */
    override fun getItemCount() = 3
}
