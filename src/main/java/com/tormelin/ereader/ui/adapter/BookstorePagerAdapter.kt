/*
 * Supplies the ViewPager2 pages for the bookstore tabs. It picks a fragment type from each tab's
 * channel type and records live fragments by position in a SparseArray, so callers can ask whether
 * the channel page at a position has its custom status bar enabled. Each channel fragment gets the
 * status bar color listener when it is created. The listener is detached when that fragment
 * reaches onDestroy, or for all tracked fragments at once by release(). Pages created after
 * release() receive a null listener.
 */
package com.tormelin.ereader.ui.adapter

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.ui.fragment.BookstoreCategoryFragment
import com.tormelin.ereader.ui.fragment.BookstoreChannelFragment
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.BookstoreRankFragment
import com.tormelin.ereader.ui.fragment.EmptyFragment

class BookstorePagerAdapter(
    val tabItems: ArrayList<LocalBookstoreTabItem>,
    val schemeId: Int,
    var statusBarColorListener: BookstoreFragment.OnCustomStatusBarColorListener?,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    /**
     * Keyed by adapter position; holds only fragments created by createFragment and not yet
     * destroyed, so some positions may be absent.
     */
    val fragments = SparseArray<Fragment>()

    fun isChannelFragmentActive(position: Int): Boolean {
        // Gives false both for positions with no live fragment and for category, rank or empty
        // pages.
        return when (val fragment = fragments[position]) {
            is BookstoreChannelFragment -> {
                fragment.isCustomStatusBarEnabled
            }
            else -> {
                false
            }
        }
    }

    fun release() {
        // Detaches the listener from every live channel fragment before the map and listener are
        // dropped, so no page keeps calling the old listener.
        for (index in 0 until fragments.size()) {
            fragments.keyAt(index)
            fragments.valueAt(index).also {
                when (it) {
                    is BookstoreChannelFragment -> {
                        it.setStatusBarColorListener(null)
                    }
                    else -> {
                    }
                }
            }
        }
        fragments.clear()
        statusBarColorListener = null
    }

    override fun getItemCount(): Int {
        return tabItems.size
    }

    override fun createFragment(position: Int): Fragment {

        // A position past the tab list yields an EmptyFragment, which is neither stored in
        // fragments nor observed.
        val tabInfo = tabItems.getOrNull(position) ?: return EmptyFragment()

        // Channel type 2 is a category tab, 3 a rank tab; anything else is a regular channel
        val fragment: BaseBizFragment = when (tabInfo.channelType) {
            2 -> {
                BookstoreCategoryFragment.newInstance(tabInfo.channelId)
            }
            3 -> {
                BookstoreRankFragment.newInstance(tabInfo.channelId)
            }
            else -> {
                BookstoreChannelFragment.newInstance(tabInfo.channelId, schemeId, tabInfo.extData)
            }
        }

        if (fragment is BookstoreChannelFragment) {
            fragment.setStatusBarColorListener(statusBarColorListener)
        }

        // Overwrites any older entry for the same position, for example when ViewPager2 recreates
        // page 1.
        fragments.put(position, fragment)

        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Identity check: if page 2 was recreated and its new fragment was stored before
                // the old one's onDestroy ran, removing unconditionally would drop the live
                // fragment from the map.
                if (fragments[position] === fragment) {
                    fragments.remove(position)
                }

                when (fragment) {
                    is BookstoreChannelFragment -> {
                        // The listener is cleared even when a newer fragment now owns this
                        // position, because it is this destroyed instance that must stop holding
                        // it.
                        fragment.setStatusBarColorListener(null)
                    }
                    else -> {
                    }
                }
            }
        })

        return fragment
    }
}
