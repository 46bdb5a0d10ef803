package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose top and bottom edges fade out; with gesture scrolling off, only the code scrolls it
 * and touches pass through to what lies below.
 */
class ScrollableEdgeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var gestureScrollEnable = true

    init {
        isVerticalFadingEdgeEnabled = true
    }

    fun setGestureScrollEnable(enable: Boolean) {
        gestureScrollEnable = enable
    }

    /**
     * Neither intercepting nor handling touches means the list never drags. Unhandled events go
     * back to the parent, while scrolls made in code still work.
     */
    override fun onInterceptTouchEvent(e: MotionEvent) = gestureScrollEnable && super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent) = gestureScrollEnable && super.onTouchEvent(e)
}
