/*
 * Drives the rating card in the chat: a click handler swaps the sub-tag list for the chosen rating
 * level, and an item decoration spaces the tag chips.
 */
package com.tormelin.component.customservice.view

import android.graphics.Rect
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

/** 选了一个评价等级后，子标签换成该等级的 */
internal class EvaluateClickListener(private val holder: EvaluateMsgViewHolder) {
    fun onItemClick(type: Int) {
        val tag = holder.evaluateTagAdapter.items.firstOrNull { it.type == type }
        holder.tagStrAdapter.items = tag?.tagStrList ?: ArrayList()
        // Earlier selections belong to the previous level's tags, so they are dropped before the
        // new list is shown.
        holder.tagStrAdapter.selectedSet.clear()
        holder.tagStrAdapter.notifyDataSetChanged()
        // When no level matches the type, or its tag list is empty, the tag row is hidden.
        holder.tagStrRecyclerView.isVisible = holder.tagStrAdapter.items.isNotEmpty()
    }
}

/** 子标签之间的间距 */
class TagSpacingDecoration(view: View) : RecyclerView.ItemDecoration() {
    /**
     * Converts 6 dp to pixels, rounded: at density 2.0, 6 * 2 + 0.5 = 12.5, which truncates to 12.
     */
    private val space = (view.resources.displayMetrics.density * 6 + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, space, space)
    }
}
