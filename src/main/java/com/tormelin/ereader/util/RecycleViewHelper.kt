/*
 * Finds which adapter positions of a RecyclerView are on screen by at least a given share of their
 * area. getExposurePositions clamps the percent and checks that the RecyclerView itself is shown.
 * It then asks the range helper that matches the layout manager for the first and last visible
 * positions, tests every position in that span with isViewExposed, and collects those that pass.
 * The object keeps no state, so its methods can be called in any order.
 */
package com.tormelin.ereader.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager

object RecycleViewHelper {
    
    /**
     * 返回 RecyclerView 当前可见区域内元素完全曝光的位置
     *
     * @param recyclerView                RecyclerView
     * @param validExposureAreaPercent    自定义元素曝光面积百分比; 合法值：[1, 100]
     *                                    RecyclerView 可见区域内每个元素：只要曝光面积大于RecyclerView元素的区域面积百分比 >=
     *                                    validExposureAreaPercent，
     *                                    则认为元素完全曝光
     */
    fun getExposurePositions(
        recyclerView: RecyclerView?,
        validExposureAreaPercent: Int = 1): ArrayList<Int> {
        // The percent is clamped to [1, 100], so 0 or a negative value acts as 1 and 150 acts as
        // 100.
        var validExposureAreaPercent = validExposureAreaPercent
        if (validExposureAreaPercent < 1) {
            validExposureAreaPercent = 1
        } else if (validExposureAreaPercent > 100) {
            validExposureAreaPercent = 100
        }
        // Results are appended in ascending position order. If an exception is thrown inside the
        // loop, the positions added before it are still returned.
        val exposurePositions = ArrayList<Int>()

        //View本身是否可见
        if (recyclerView == null || recyclerView.visibility != View.VISIBLE || !recyclerView.isShown) {
            return exposurePositions
        }

        //控件自身所在屏幕的区域坐标
        val arrayRecyclerView = Rect()
        val visibleLocal = recyclerView.getGlobalVisibleRect(arrayRecyclerView) // View 至少有一个像素点出现在屏幕上，该方法就返回true
        if (!visibleLocal) {
            return exposurePositions
        }

        // Both stay 0 when the layout manager matches none of the branches below, so only position
        // 0 is then tested.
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
                return exposurePositions
            }

            // Every position from first to last inclusive is tested, because the visible range
            // also includes items that show only a sliver. Positions without an attached view
            // yield null, which isViewExposed rejects.
            for (i in firstPosition..lastPosition) {
                val view = layoutManager!!.findViewByPosition(i)
                if(isViewExposed(i, validExposureAreaPercent, view)){
                    exposurePositions.add(i)
                }
            }
        } catch (e: Exception) {

        }
        return exposurePositions
    }

    /**
     * Each span reports its own first and last visible position, so the overall range runs from
     * the smallest start to the largest end. With spans starting at [4, 3] and ending at [9, 10],
     * the result is [3, 10].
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
     * Returns [first, last] as reported by the layout manager; with no visible item it reports
     * RecyclerView.NO_POSITION (-1).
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
     * Compares the on-screen part of the view with its full laid-out size. getGlobalVisibleRect
     * fills itemRect with the part left after clipping by ancestors and the screen. A 200×100 view
     * showing 200×30 gives 6000 / 20000 = 30%, which passes any threshold up to 30. toInt
     * truncates, so 29.9% counts as 29.
     */
    fun isViewExposed(position: Int, validExposureAreaPercent: Int, view: View?): Boolean {

        val itemRect = Rect()
        if (view == null || view.visibility != View.VISIBLE || !view.isShown) {
            return false
        }

        val visibleLocal = view.getGlobalVisibleRect(itemRect)
        if (!visibleLocal) {
            return false
        }

        val viewArea = view.width * view.height // 每个item的总区域面积
        // A zero width or height would divide by zero in the percent step, so such views never
        // count as exposed.
        if (viewArea == 0) {
            return false
        }

        val exposureArea = (itemRect.right - itemRect.left) * (itemRect.bottom - itemRect.top) // 每个item的曝光区域面积
        val areaPercent = (exposureArea * 1.0f / viewArea * 100).toInt() // 每个item被曝光区域面积百分比
        if (areaPercent >= validExposureAreaPercent) { //每个item被曝光区域面积百分比 >= validExposureAreaPercent 才认为item完全曝光
            return true
        }

        return false
        
    }
}
