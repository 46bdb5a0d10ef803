/*
 * Gives each cell of a grid with mSpanCount columns its spacing. The column comes from the adapter
 * position, and the spacing is converted from dp to px when mUnit is 1. The horizontal gap is
 * split so that neighbouring cells always add up to the full gap, with the outer edges spaced too
 * when mIncludeEdge is set. Left and right are swapped for right-to-left layouts.
 */
package com.tormelin.ereader.core.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

class CommonGridSpaceItemDecoration(
    private val mSpanCount: Int,
    private val mTopBottom: Int = 0,
    private val mLeftRight: Int = 0,
    private val mUnit: Int = 1,//dp: 1，px: 0
    private val mIncludeEdge: Boolean = false
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // For example, position 7 in a 3-column grid lands in column 1.
        val column = position % mSpanCount
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // 根据单位转换为像素值（如果需要）
        val topBottom = if (mUnit == 1) {
            DisplayUtil.dp2pxInt(CDApplication.appContext, mTopBottom.toFloat())
        } else {
            mTopBottom
        }
        val leftRight = if (mUnit == 1) {
            DisplayUtil.dp2pxInt(CDApplication.appContext, mLeftRight.toFloat())
        } else {
            mLeftRight
        }

        val leftMargin: Int
        val rightMargin: Int

        if (mIncludeEdge) {
            // 包含边缘的情况下，计算左右边距
            leftMargin = leftRight - column * leftRight / mSpanCount
            rightMargin = (column + 1) * leftRight / mSpanCount

            // Only the first row gets top space, while every row gets bottom space, so rows are
            // padded above and below.
            if (position < mSpanCount) {
                outRect.top = topBottom
            }
            outRect.bottom = topBottom
        } else {
            // 不包含边缘的情况下，计算左右边距
            leftMargin = column * leftRight / mSpanCount
            rightMargin = leftRight - (column + 1) * leftRight / mSpanCount

            // Rows after the first get top space only, so there is no space above the first row or
            // below the last one.
            if (position >= mSpanCount) {
                outRect.top = topBottom
            }
        }

        // 根据RTL/LTR调整左右边距
        if (isRtl) {
            outRect.left = rightMargin
            outRect.right = leftMargin
        } else {
            outRect.left = leftMargin
            outRect.right = rightMargin
        }

    }
}
