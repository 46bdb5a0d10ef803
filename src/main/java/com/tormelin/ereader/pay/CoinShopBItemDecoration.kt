/*
 * Item decoration that sets left and right offsets from the item's adapter position and leaves top
 * and bottom at zero.
 */
package com.tormelin.ereader.pay

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

/**
 * Horizontal spacing: 16dp at the outer edges of the list, 8dp between items.
 */
class CoinShopBItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        try {
            val position = parent.getChildAdapterPosition(view)
            // This holds the index of the last item, not the count; with a single item both values
            // are 0, so that item gets 16dp on both sides.
            val itemCount = parent.adapter!!.itemCount - 1
            // The indexed assignment calls Rect.set(left, top, right, bottom); with 5 items,
            // position 4 gets left 8dp and right 16dp.
            outRect[if (position == 0) DisplayUtil.dp2pxInt(
                CDApplication.CONTEXT,
                16f
            ) else DisplayUtil.dp2pxInt(
                CDApplication.CONTEXT, 8f
            ), 0, if (position == itemCount) DisplayUtil.dp2pxInt(
                CDApplication.CONTEXT,
                16f
            ) else DisplayUtil.dp2pxInt(
                CDApplication.CONTEXT, 8f
            )] = 0
        } catch (e: Exception) {
            // A missing adapter (the !! fails) or any other exception is only printed, leaving
            // whatever offsets super set.
            e.printStackTrace()
        }
    }

}
