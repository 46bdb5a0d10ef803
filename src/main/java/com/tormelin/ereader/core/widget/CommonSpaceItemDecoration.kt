/*
 * Gives every item in a list the same top, bottom, left and right offsets. When mUnit is 1 the
 * values are read as dp and converted to px on each call; when it is 0 they are used as px. Left
 * and right are swapped for right-to-left layouts.
 */
package com.tormelin.ereader.core.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

class CommonSpaceItemDecoration(
    private val mTop:Int = 0,
    private val mBottom:Int = 0,
    private val mLeft:Int = 0,
    private val mRight:Int = 0,
    private val mUnit:Int = 1//dp: 1，px: 0
) : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // 未知单位时不设置边距
        if (mUnit != 1 && mUnit != 0) return
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // 根据单位转换为像素值（如果需要）
        val bottom = if (mUnit == 1) {
            // The dp value is converted through the application context, so the result follows
            // that context's display density.
            DisplayUtil.dp2pxInt(CDApplication.appContext, mBottom.toFloat())
        } else {
            mBottom
        }
        val top = if (mUnit == 1) {
            DisplayUtil.dp2pxInt(CDApplication.appContext, mTop.toFloat())
        } else {
            mTop
        }
        val left = if (mUnit == 1) {
            DisplayUtil.dp2pxInt(CDApplication.appContext, mLeft.toFloat())
        } else {
            mLeft
        }
        val right = if (mUnit == 1) {
            DisplayUtil.dp2pxInt(CDApplication.appContext, mRight.toFloat())
        } else {
            mRight
        }

        // 根据RTL/LTR调整左右边距
        if (isRtl) {
            outRect.left = right
            outRect.right = left
        } else {
            outRect.left = left
            outRect.right = right
        }
        outRect.bottom = bottom
        outRect.top = top
    }
}
