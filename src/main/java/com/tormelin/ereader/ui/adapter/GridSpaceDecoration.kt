/*
 * Item decoration that shifts each grid cell sideways by an amount that grows with its column,
 * spreading the leftover screen width between fixed-width items. In RTL layouts the offset goes on
 * the right edge instead of the left.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.util.DisplayUtil

/**
 * 网格间距装饰
 * @param gridSize 列数
 * @param itemWidth 单个 item 的宽度
 * @param gridPaddingWidth 网格的 padding
 */
class GridSpaceDecoration(
    private val gridSize: Int,
    private val itemWidth: Int,
    private val gridPaddingWidth: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // A single column has nothing to spread, and gridSize - 1 would divide by zero.
        if (gridSize < 2) return
        val position = parent.getChildAdapterPosition(view)
        val column = position % gridSize
        val gridWidth = DisplayUtil.getScreenWidth(view.context) - gridPaddingWidth * 2
        val totalSpace = gridWidth - itemWidth * gridSize
        // Example: screen 1080, padding 20, item 300 and 3 columns give gridWidth 1040 and
        // totalSpace 140. The step is 140/2 - 140/3 = 70 - 46 = 24 with integer division, so
        // columns 0, 1 and 2 get 0, 24 and 48.
        val offset = column * (totalSpace / (gridSize - 1) - totalSpace / gridSize)
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.right = offset
        } else {
            outRect.left = offset
        }
    }

}
