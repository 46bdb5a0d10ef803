/*
 * Extension that installs a throttled item-click listener on a BaseQuickAdapter, with a default
 * window of 2000 ms. It replaces any item-click listener set earlier, and each call starts with
 * fresh throttle state.
 */
package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.concurrent.TimeUnit

fun <T,VH: BaseViewHolder>  BaseQuickAdapter<T,VH>.setThrottleItemClickListener(
    block: (adapter: BaseQuickAdapter<*, *>?, view: View, position :Int) -> Unit,
    interval :Long = 2000,
    timeUnit : TimeUnit = TimeUnit.MILLISECONDS
) {
    setOnItemClickListener(BRVAHThrottleClickListener(block,interval, timeUnit))
}
