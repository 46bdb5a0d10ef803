package com.tormelin.ereader.util

import androidx.recyclerview.widget.RecyclerView

/**
 * Only forwards to RecyclerVisibleHelper, including a null view.
 */
object ExposureHelper {
    /** Adapter positions of the items of [recyclerView] that show on screen. */
    fun getVisiblePositions(recyclerView: RecyclerView?): List<Int> = RecyclerVisibleHelper.getVisibleItemPositions(recyclerView)
}
