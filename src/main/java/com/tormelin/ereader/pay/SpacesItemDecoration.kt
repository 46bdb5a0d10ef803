/*
 * Adds horizontal gaps between the cards in a RecyclerView, giving half the space to each side of
 * every shared edge, so neighbouring cards end up a full space apart.
 */
package com.tormelin.ereader.pay

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 用于给卡片列表设置Decoration，来设置卡片的间距
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    /**
     * For example, with space 20 and three cards, the first gets right 10, the middle gets 10 on
     * both sides and the last gets left 10. With an odd space such as 15, each half is 7, so the
     * gap is 14.
     */
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val count = parent.adapter
        if (count == null || count.itemCount == 1) {
            // 如果没有adapter或卡片数量为1，则不需要设置offset
        } else if (itemPosition == 0) {
            // 给第一个卡片设置margin
            outRect.right = space / 2
        } else if (itemPosition == (parent.adapter?.itemCount ?: 1) - 1) {
            // 给最后一个卡片设置margin
            outRect.left = space / 2
        } else {
            // 给中间的卡片设置两边margin
            outRect.left = space / 2
            outRect.right = space / 2
        }
    }
}
