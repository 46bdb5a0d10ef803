/*
 * Runs the wrapped item-click action only when more than the given interval has passed since the
 * last accepted click, dropping clicks in between.
 */
package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.concurrent.TimeUnit

class ThrottledItemClickListener(
    private var action: (quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit,
    private val interval: Long,
    private val timeUnit: TimeUnit,
) : BaseQuickAdapter.OnItemClickListener {

    /**
     * Updated only when a click is accepted, so dropped clicks don't extend the wait.
     */
    private var lastClickTime: Long = 0

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val now = System.currentTimeMillis()
        // The check is strictly greater, so with a 500 ms interval, a click exactly 500 ms after
        // the last accepted one is ignored.
        if (now - lastClickTime > timeUnit.toMillis(interval)) {
            lastClickTime = now
            action(adapter, view, position)
        }
    }
}
