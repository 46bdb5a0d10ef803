/*
 * Lists the adapter positions of RecyclerView items whose on-screen area reaches a given
 * percentage. getVisibleItemPositions clamps the threshold and asks a helper for the layout
 * manager's first and last visible positions. It then checks each position's view with
 * isViewVisibleEnough. The results reflect whatever is laid out at the moment of the call.
 */
package com.tormelin.ereader.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager

/**
 *
 * RecyclerView可见区域的ViewHolder下标统计工具类
 *
 */
object RecyclerVisibleHelper {
    /**
     * 获取RecyclerView中可见Item的下标列表
     *
     * @param recyclerView   RecyclerView
     * @param minVisiblePercent 可见区域至少大于多少百分比算可见区域
     * @return Item下标列表
     */
    fun getVisibleItemPositions(
        recyclerView: RecyclerView?,
        minVisiblePercent: Int = 1
    ): ArrayList<Int> {
        // The threshold is clamped into 1..100, so 0 or a negative value still needs at least 1
        // percent, and 150 becomes 100.
        var minVisiblePercent = minVisiblePercent
        if (minVisiblePercent < 1) {
            minVisiblePercent = 1
        } else if (minVisiblePercent > 100) {
            minVisiblePercent = 100
        }
        val res = ArrayList<Int>()
        // A RecyclerView that is not visible, has a hidden ancestor or has no area on screen
        // yields an empty list.
        if (recyclerView == null || recyclerView.visibility != View.VISIBLE
            || !recyclerView.isShown || !recyclerView.getGlobalVisibleRect(Rect())
        ) {
            return res
        }

        try {
            // If the layout manager matches none of the branches, the range stays [0, 0] and only
            // position 0 is checked.
            var range: IntArray = IntArray(2) // [beginIndex, endIndex]
            val recyclerViewLayoutManager: RecyclerView.LayoutManager? =
                recyclerView.getLayoutManager()
            // GridLayoutManager extends LinearLayoutManager, so grids take this first branch; both
            // helpers compute the range the same way.
            if (recyclerViewLayoutManager is LinearLayoutManager) {
                range = getLinearVisibleRange(recyclerViewLayoutManager)
            } else if (recyclerViewLayoutManager is GridLayoutManager) {
                range = getGridVisibleRange(recyclerViewLayoutManager)
            } else if (recyclerViewLayoutManager is StaggeredGridLayoutManager) {
                range =
                    getStaggeredVisibleRange(recyclerViewLayoutManager)
            } else if (recyclerViewLayoutManager is PagerGridLayoutManager) {
                range = getPagerVisibleRange(recyclerViewLayoutManager)
            }
            if (range.size < 2) {
                return res
            }

            val beginIndex = range.get(0)
            val endIndex = range.get(1)
            if (beginIndex > endIndex) {
                return res
            }

            // Both ends are inclusive. A position whose view is not attached gets null from
            // findViewByPosition, which counts as not visible.
            for (i in beginIndex..endIndex) {
                if (isViewVisibleEnough(
                        i, minVisiblePercent,
                        recyclerViewLayoutManager!!.findViewByPosition(i)
                    )
                ) {
                    res.add(i)
                }
            }
        } catch (e: Exception) {
        }

        // An exception anywhere in the scan is swallowed, and the positions gathered so far are
        // returned.
        return res
    }

    fun getStaggeredVisibleRange(manager: StaggeredGridLayoutManager): IntArray {
        // 获得StaggeredGridLayoutManager的列数
        val spanCount: Int = manager.getSpanCount()

        val startPositions = IntArray(spanCount)
        val endPositions = IntArray(manager.getSpanCount())

        // 获取每一列第一个可见卡片的位置
        manager.findFirstVisibleItemPositions(startPositions)
        // 获取每一列最后一个可见卡片的位置
        manager.findLastVisibleItemPositions(endPositions)

        // The range spans all columns, from the smallest first-visible position to the largest
        // last-visible one; for example, firsts [4, 3] and lasts [9, 10] give [3, 10].
        var beginIndex = startPositions[0]
        for (i in 1..<spanCount) {
            if (beginIndex > startPositions[i]) {
                beginIndex = startPositions[i]
            }
        }

        var endIndex = endPositions[0]
        for (i in 1..<spanCount) {
            if (endIndex < endPositions[i]) {
                endIndex = endPositions[i]
            }
        }

        return intArrayOf(beginIndex, endIndex)
    }

    fun getPagerVisibleRange(manager: PagerGridLayoutManager): IntArray {
        val beginIndex = manager.findFirstVisibleItemPosition()
        val endIndex = manager.findLastVisibleItemPosition()
        return intArrayOf(beginIndex, endIndex)
    }

    fun getLinearVisibleRange(manager: LinearLayoutManager): IntArray {
        val beginIndex = manager.findFirstVisibleItemPosition()
        val endIndex = manager.findLastVisibleItemPosition()
        return intArrayOf(beginIndex, endIndex)
    }

    fun getGridVisibleRange(manager: GridLayoutManager): IntArray {
        val beginIndex = manager.findFirstVisibleItemPosition()
        val endIndex = manager.findLastVisibleItemPosition()
        return intArrayOf(beginIndex, endIndex)
    }

    fun isViewVisibleEnough(itemPosition: Int, minVisiblePercent: Int, view: View?): Boolean {
        val r = Rect()
        if (view == null || view.visibility != View.VISIBLE || !view.isShown || !view.getGlobalVisibleRect(
                r
            )
        ) {
            return false
        }
        // The visible share is the area of the clipped global rectangle over the full view area,
        // truncated to a whole percent. For example, a 200x100 view showing 200x30 scores 30 and
        // passes a threshold of 30.
        val maxArea = view.getWidth() * view.getHeight()
        // A zero-sized view is never counted, which also keeps the ratio from dividing by zero.
        if (maxArea == 0) {
            return false
        }
        val actualArea = (r.right - r.left) * (r.bottom - r.top)
        val percent = ((actualArea * 1.0f / maxArea) * 100).toInt()
        val visible = percent >= minVisiblePercent
        return visible
    }
}
