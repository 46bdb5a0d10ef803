/*
 * Wraps a click handler so that a click goes through only when more than the interval has passed
 * since the last click that went through, and reports every click, dropped or not, to the
 * analytics helper.
 */
package com.tormelin.ereader.core.widget

import android.view.View

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.util.concurrent.TimeUnit

class ThrottleClickListener(
    private var block: (View) -> Unit,
    private val interval: Long = 2000,
    private val unit: TimeUnit = TimeUnit.MILLISECONDS,
) : View.OnClickListener {
    private var lastClickTime: Long = 0L

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // lastClickTime starts at 0, so the first click always passes. The test is strict, so a
        // click exactly one interval later is dropped.
        if (currentTime - lastClickTime > unit.toMillis(interval)) {
            lastClickTime = currentTime
            block(v)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

/** Clicks within 2 s of the last accepted one are dropped. */
fun View.throttleClick(block: (View) -> Unit) = setOnClickListener(ThrottleClickListener(block))
