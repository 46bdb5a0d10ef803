/*
 * Reports which RecyclerView items are shown on screen by at least a set share of their area. A
 * scroll listener runs a check each time scrolling comes to rest, and an optional adapter observer
 * runs it after the next layout that follows a data change. Each check takes the first-to-last
 * visible range from the layout manager and tests every view in it by area. It then hands the
 * positions that pass to the listener in one list. A lifecycle observer calls release on destroy,
 * which detaches the listeners and clears the counts.
 */
package com.tormelin.ereader.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager
import java.util.concurrent.ConcurrentHashMap

/**
 * RecyclerView Item view exposure logic helper
 *
 *
 * **NOTE**:
 * an item counts as exposed when its visible area reaches `validExposureAreaPercent`
 * of its whole area; the number of exposures is counted per position
 */
class RecyclerViewExposureSimpleHelper @JvmOverloads constructor(
    val recyclerView: RecyclerView?,
    private var validExposureAreaPercent: Int = 50,
    private var exposureListener: OnExposureListener? = null,
    lifecycleOwner: LifecycleOwner? = null,
    /**
     * Whether to check the currently visible items again after the adapter data changes
     */
    var needDataChangedExposure: Boolean = false
) {
    /**
     * Times each adapter position has passed the area check; a position gains one on every check
     * it passes, not only the first.
     */
    private val exposureCounts = ConcurrentHashMap<Int, Int>()

    private var lifecycleOwner: LifecycleOwner? = lifecycleOwner

    /**
     * Checks only when scrolling stops, so items that merely fly past during a fling or drag are
     * never reported.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkExposure()
            }
        }
    }

    /**
     * Only the destroy callback does anything; the other overrides just defer to the default no-op
     * behaviour.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            this@RecyclerViewExposureSimpleHelper.release()
        }
    }

    /**
     * Keeps the threshold within 1..100, so 0 becomes 1 and 150 becomes 100.
     */
    init {
        if (validExposureAreaPercent < 1) {
            validExposureAreaPercent = 1
        } else if (validExposureAreaPercent > 100) {
            validExposureAreaPercent = 100
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener)
            // The observer goes on whichever adapter is set when the helper is built; with no
            // adapter then, data changes never trigger a check.
            if (needDataChangedExposure) {
                val adapter = recyclerView.adapter
                adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        // Waits for the next layout, because views for the new data only get their
                        // positions after layout.
                        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                if (recyclerView == null) {
                                    return
                                }

                                // Removes itself at once, so one data change gives exactly one
                                // check and not one per later layout.
                                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                recyclerView.post {
                                    checkExposure()
                                }
                            }
                        })
                    }

                    override fun onItemRangeChanged(
                        positionStart: Int,
                        itemCount: Int,
                        payload: Any?
                    ) {
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {}

                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {}

                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {}

                    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    }
                })
            }
            // Registration only happens when a RecyclerView was given, so a helper built with a
            // null RecyclerView never releases itself on destroy.
            lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        }
    }

    /**
     * Safe to call more than once, since each step only clears or removes something.
     */
    fun release() {
        this.exposureCounts.clear()
        this.exposureListener = null
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    /**
     * Reports the visible items whose exposed area reaches the threshold
     */
    private fun checkExposure() {
        // Skips the check while the list, or any of its ancestors, is hidden.
        if (recyclerView == null || recyclerView.visibility != View.VISIBLE || !recyclerView.isShown) {
            return
        }
        // False when no part of the RecyclerView is on screen, for example when it is scrolled out
        // of a parent.
        if (recyclerView.getGlobalVisibleRect(Rect())) {
            try {
                val layoutManager = recyclerView.layoutManager
                // Any other layout manager yields [0, 0], so only position 0 is tested.
                val range = when (layoutManager) {
                    is LinearLayoutManager -> {
                        getLinearVisibleRange(layoutManager)
                    }
                    is GridLayoutManager -> {
                        getGridVisibleRange(layoutManager)
                    }
                    is StaggeredGridLayoutManager -> {
                        getStaggeredVisibleRange(layoutManager)
                    }

                    is PagerGridLayoutManager -> {
                        getPagerVisibleRange(layoutManager)
                    }
                    else -> IntArray(2)
                }
                if (range.size >= 2) {
                    val list = ArrayList<Int>()
                    for (i in range[0]..range[1]) {
                        // An empty list gives NO_POSITION (-1) for both ends; findViewByPosition
                        // then returns null and nothing is reported.
                        val view = layoutManager!!.findViewByPosition(i)
                        if (checkItemExposed(i, view)) list.add(i)
                    }
                    // Positions reported on earlier checks are reported again whenever they still
                    // pass.
                    if (list.isNotEmpty()) exposureListener?.onExposure(list)
                }

            } catch (e: Exception) {
                // An exception from the layout manager or listener is printed and the check is
                // dropped, without stopping scrolling.
                e.printStackTrace()
            }
        }
    }

    private fun getPagerVisibleRange(layoutManager: PagerGridLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    /**
     * The result is the lowest first-visible position and the highest last-visible position over
     * all spans. With two spans, firsts [4, 3] and lasts [9, 10] give 3..10.
     */
    private fun getStaggeredVisibleRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        val firstPositions = IntArray(layoutManager.spanCount)
        val lastPositions = IntArray(layoutManager.spanCount)

        layoutManager.findFirstVisibleItemPositions(firstPositions)
        layoutManager.findLastVisibleItemPositions(lastPositions)

        var firstCompletePosition = firstPositions[0]
        var lastCompletePosition = lastPositions[0]

        for (i in 1 until layoutManager.spanCount) {
            if (firstCompletePosition > firstPositions[i]) {
                firstCompletePosition = firstPositions[i]
            }
        }
        for (i in 1 until layoutManager.spanCount) {
            if (lastCompletePosition < lastPositions[i]) {
                lastCompletePosition = lastPositions[i]
            }
        }

        return intArrayOf(firstCompletePosition, lastCompletePosition)
    }


    /**
     * Get the range of items in the list that have been displayed (partially or fully) in the visible area of the list
     *
     * @return array of min & max
     */
    private fun getLinearVisibleRange(layoutManager: LinearLayoutManager): IntArray {
        // Counts items that are only partly visible; the area test in checkItemExposed drops those
        // below the threshold.
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    /**
     * Get the range of items in the list that have been displayed (partially or fully) in the visible area of the list
     *
     * @return  array of min & max
     */
    private fun getGridVisibleRange(layoutManager: GridLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    /**
     * check whether item view exposure or not
     */
    private fun checkItemExposed(position: Int, view: View?): Boolean {
        // getGlobalVisibleRect fills this with only the on-screen, unclipped part of the view.
        val displayRect = Rect()
        val visible: Boolean =
            view != null && view.visibility == View.VISIBLE && view.isShown && view.getGlobalVisibleRect(
                displayRect
            )
        if (visible) {
            val allSize = view!!.width * view.height
            // A zero-sized view would mean dividing by zero, so it is never treated as exposed.
            if (allSize == 0) return false
            val visibleSize = (displayRect.right - displayRect.left) * (displayRect.bottom - displayRect.top)
            // A 200x100 view (20000) with a 200x60 visible rect (12000) gives 60, which passes the
            // default 50. Converting to Int truncates, so 49.9% is 49 and fails.
            val percent: Int = (1.0f * visibleSize / allSize * 100).toInt()
            if (percent < validExposureAreaPercent) return false
            // Starts at 1 for a new position, otherwise adds one.
            exposureCounts[position] = exposureCounts[position]?.let { it + 1 } ?: 1
            return true
        }
        return false
    }

    /**
     * Called once per check with every passing position in ascending order, and only when at least
     * one item passed.
     */
    fun interface OnExposureListener {
        /**
         * @param exposurePositionList exposure Position List
         */
        fun onExposure(exposurePositionList: ArrayList<Int>)
    }
}
