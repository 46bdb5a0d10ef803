/*
 * Reports to a listener which RecyclerView positions are on screen by at least a set share of
 * their area. It re-checks when scrolling stops, when the adapter signals a full data change and
 * the next layout finishes, and when the owning lifecycle resumes. triggerCheck does the work, and
 * it runs only while the resumed flag kept by the lifecycle observer is true. It takes the visible
 * position range from the layout manager and passes each position through recordExposure, which
 * applies the area threshold and bumps a per-position count. release detaches the scroll listener
 * and lifecycle observer and drops the listener, and the observer calls it on destroy.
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
 * Everything is registered in init, so the adapter must already be set on recyclerView when this
 * is constructed. A lifecycleOwner is also needed for anything to be reported, since only onResume
 * sets resumed.
 */
class RecyclerViewExposureHelper @JvmOverloads constructor(
    private val recyclerView: RecyclerView?,
    validExposureAreaPercent: Int,
    onExposureListener: OnExposureListener?,
    private var lifecycleOwner: LifecycleOwner?
) {

    // 曝光比例
    private var exposureAreaPercent: Int = if (validExposureAreaPercent < 1) {
        // Values below 1 become 1 and values above 100 become 100, so a caller passing 0 gets a 1%
        // threshold.
        1
    } else if (validExposureAreaPercent > 100) {
        100
    } else {
        validExposureAreaPercent
    }

    private var exposureListener: OnExposureListener? = onExposureListener

    /**
     * Holds, per adapter position, how many checks found that item exposed. release empties it.
     */
    private val exposureCounts: ConcurrentHashMap<Int, Int> = ConcurrentHashMap()
    /**
     * Stays false until the lifecycle reaches onResume, and becomes false again after onPause.
     * triggerCheck returns at once while it is false.
     */
    private var resumed = false


    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            // Unhooks the listeners when the owner is destroyed, so scrolling no longer triggers
            // checks.
            release()
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            resumed = false
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            resumed = true
            // The check runs 500 ms after resume, giving the list time to lay out. triggerCheck
            // reads resumed again when it runs, so a pause within that delay suppresses the
            // report.
            recyclerView?.postDelayed({
                triggerCheck()
            }, 500)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            // Only the idle state triggers a check, so one report follows each finished scroll or
            // fling rather than each scrolled frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                triggerCheck()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    init {
        recyclerView?.addOnScrollListener(scrollListener)

        recyclerView?.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // After a full data change the new items are not laid out yet, so the check waits
                // for the next global layout. The listener removes itself at once so it fires only
                // once per change, then posts the check to run after that layout pass.
                recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (recyclerView == null) {
                            return
                        }

                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        recyclerView.post {
                            triggerCheck()
                        }
                    }
                })
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {

            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            }

        })

        // If the owner is already resumed when the observer is added, the lifecycle library
        // replays onResume to it, which schedules the first check.
        if (recyclerView != null) {
            lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        }
    }

    /**
     * After this call triggerCheck can still run, but with the listener set to null nothing is
     * reported and the cleared counts restart from 1.
     */
    fun release() {
        exposureCounts.clear();
        exposureListener = null
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    /**
     * Each call reports every position that currently passes the threshold, not only newly shown
     * ones. A position that stays on screen is therefore reported again after every scroll stop.
     */
    fun triggerCheck() {
        if (!resumed) {
            return
        }

        if (recyclerView == null
            || recyclerView.visibility != View.VISIBLE
            || !recyclerView.isShown
        ) {
            return
        }

        //控件自身所在屏幕的区域坐标
        val arrayRecyclerView = Rect()
        val recyclerViewVisibleLocal =
            recyclerView.getGlobalVisibleRect(arrayRecyclerView) // View 至少有一个像素点出现在屏幕上，该方法就返回true
        if (!recyclerViewVisibleLocal) {
            return
        }

        var firstPosition = 0
        var lastPosition = 0
        try {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val range = getLinearVisibleRange(layoutManager)
                firstPosition = range[0]
                lastPosition = range[1]

            } else if (layoutManager is GridLayoutManager) {
                val range = getGridVisibleRange(layoutManager)
                firstPosition = range[0]
                lastPosition = range[1]

            } else if (layoutManager is StaggeredGridLayoutManager) {
                val range = getStaggeredVisibleRange(layoutManager)
                firstPosition = range[0]
                lastPosition = range[1]
            } else if (layoutManager is PagerGridLayoutManager) {
                val range = getPagerVisibleRange(layoutManager)
                firstPosition = range[0]
                lastPosition = range[1]
            }

            //起始位置不能大于最后位置
            if (lastPosition < firstPosition) {
                return
            }

            val exposurePositions = ArrayList<Int>()

            for (i in firstPosition..lastPosition) {
                val view = layoutManager!!.findViewByPosition(i)
                if (recordExposure(i, view)) {
                    exposurePositions.add(i)
                }
            }

            // The listener is never called with an empty list.
            if (exposurePositions.isNotEmpty()) {
                exposureListener?.onExposure(exposurePositions)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    interface OnExposureListener {

        /**
         * 曝光数据
         */
        fun onExposure(exposurePositionList: ArrayList<Int>)
    }

    /**
     * Takes the smallest first-visible and the largest last-visible position across all spans.
     * Spans starting at [4, 3] and ending at [9, 10] give [3, 10].
     */
    fun getStaggeredVisibleRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        val startPositions = IntArray(layoutManager.spanCount)
        val endPositions = IntArray(layoutManager.spanCount)
        layoutManager.findFirstVisibleItemPositions(startPositions)
        layoutManager.findLastVisibleItemPositions(endPositions)
        //所有列中第一个可见的位置
        var firstVisibleItem = startPositions[0]
        //所有列中最后一个可见的位置
        var lastVisibleItem = endPositions[0]
        for (i in 1 until layoutManager.spanCount) {
            if (firstVisibleItem > startPositions[i]) {
                firstVisibleItem = startPositions[i]
            }
        }
        for (i in 1 until layoutManager.spanCount) {
            if (lastVisibleItem < endPositions[i]) {
                lastVisibleItem = endPositions[i]
            }
        }
        return intArrayOf(firstVisibleItem, lastVisibleItem)
    }

    fun getPagerVisibleRange(layoutManager: PagerGridLayoutManager): IntArray {

        //第一个可见的位置
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        //最后一个可见的位置
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        return intArrayOf(firstVisibleItem, lastVisibleItem)
    }

    /**
     * Returns [first, last] from the layout manager; RecyclerView.NO_POSITION (-1) means no item
     * is visible.
     */
    fun getLinearVisibleRange(layoutManager: LinearLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    fun getGridVisibleRange(layoutManager: GridLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    /**
     * Applies the same area test as RecycleViewHelper.isViewExposed: a 200×100 view showing 200×30
     * is 30% exposed. On a pass it also records the hit. The first pass stores 1 for the position
     * and each later pass adds 1, so a position exposed in three checks holds 3. A failing view
     * leaves its count unchanged.
     */
    fun recordExposure(position: Int, view: View?): Boolean {
        val itemRect = Rect()
        if (view == null || view.visibility != View.VISIBLE || !view.isShown) {
            return false
        }

        val visibleLocal = view.getGlobalVisibleRect(itemRect)
        if (!visibleLocal) {
            return false
        }

        val viewArea = view.width * view.height // 每个item的总区域面积
        // A zero width or height would divide by zero below, so such views are never counted.
        if (viewArea == 0) {
            return false
        }

        val exposureArea =
            (itemRect.right - itemRect.left) * (itemRect.bottom - itemRect.top) // 每个item的曝光区域面积
        val areaPercent =
            (exposureArea * 1.0f / viewArea * 100).toInt() // 每个item被曝光区域面积百分比
        if (areaPercent < exposureAreaPercent) {
            return false
        }

        exposureCounts[position] = if (!exposureCounts.containsKey(position)) {
            1
        } else {
            exposureCounts[position]!!+1
        }

        return true
    }

}
