/*
 * Snaps a PagerGridLayoutManager list to pages. A fling scrolls by the layout manager's distance
 * to the neighbouring page in the fling direction, and a scroll that settles without a fling moves
 * by its distance to the current page. With any other layout manager, flings are left to
 * RecyclerView and the snap distance is zero.
 */
package com.tormelin.ereader.widget.pagergrid

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Makes a list laid out by [PagerGridLayoutManager] stop on whole pages; a fling moves one page. */
class PagerGridSnapHelper : SnapHelper() {
    /**
     * onFling scrolls this view itself, so the attached view is kept here.
     */
    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        super.attachToRecyclerView(recyclerView)
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        val rv = recyclerView ?: return false
        val lm = rv.layoutManager as? PagerGridLayoutManager ?: return false
        val horizontal = lm.canScrollHorizontally()
        // The speed is dropped: only the direction, -1, 0 or 1, reaches distanceToPage.
        val distance = lm.distanceToPage(Integer.signum(if (horizontal) velocityX else velocityY))
        if (horizontal) rv.smoothScrollBy(distance, 0) else rv.smoothScrollBy(0, distance)
        // Returning true marks the fling as consumed, so RecyclerView's own fling never runs.
        return true
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val distance = (layoutManager as? PagerGridLayoutManager)?.distanceToPage(0) ?: 0
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    /**
     * Returning the first child whenever one exists makes SnapHelper always ask
     * calculateDistanceToFinalSnap, which ignores the view it gets.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? = layoutManager.getChildAt(0)

    /**
     * Never consulted for flings because onFling is overridden above.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int) =
        RecyclerView.NO_POSITION
}
