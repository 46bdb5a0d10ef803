/*
 * Wraps an adapter item-click callback so that it fires at most once per interval. Clicks inside
 * the window are dropped, not queued.
 */
package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.concurrent.TimeUnit

/**
 *  BaseRecyclerViewAdapter防抖点击监听
 */
class BRVAHThrottleClickListener(
    var clickBlock: (adapter: BaseQuickAdapter<*, *>?, view:View, position :Int) -> Unit,
    val interval :Long,
    val timeUnit: TimeUnit
): BaseQuickAdapter.OnItemClickListener {

    /**
     * 上一次的点击时间
     */
    private var lastClickTime: Long = 0

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val curTime = System.currentTimeMillis()
        // The window is measured from the last click let through, and the comparison is strict.
        // Example: with interval 2 and SECONDS the window is 2000 ms. After a click at 10000,
        // clicks at 11500 and 12000 are dropped and one at 12001 passes. lastClickTime starts at
        // 0, so the first click passes.
        if( curTime - lastClickTime > timeUnit.toMillis(interval)){
            lastClickTime = curTime
            clickBlock.invoke(adapter,view,position)
        }
    }
}
