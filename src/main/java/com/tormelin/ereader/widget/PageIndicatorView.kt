/*
 * Shows one dot per page. setDots must come before setIndicatorCount, because the dot views are
 * built from the stored size and spacing. Each assignment to currentIndex repaints every dot.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/** A row of dots, one a page; the dot of [currentIndex] shows the selected drawable. */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var dotSize = 0
    private var dotSpacing = 0
    private var normalRes = 0
    private var selectedRes = 0

    var currentIndex = 0
        set(value) {
            field = value
            // Every dot is repainted rather than just the old and new ones, so a value outside the
            // dot range leaves all dots normal.
            for (i in 0 until childCount) (getChildAt(i) as ImageView).setImageResource(if (i == value) selectedRes else normalRes)
        }

    init {
        gravity = Gravity.CENTER
    }

    /** [drawables] holds the normal dot, then the selected one. */
    fun setDots(size: Int, drawables: IntArray, spacing: Int) {
        dotSize = size
        normalRes = drawables[0]
        selectedRes = drawables[1]
        dotSpacing = spacing
    }

    fun setIndicatorCount(count: Int) {
        removeAllViews()
        for (i in 0 until count) {
            addView(ImageView(context), LayoutParams(dotSize, dotSize).apply { if (i > 0) marginStart = dotSpacing })
        }
        // Reassigning runs the setter, so the new dots get their drawables. The index is clamped:
        // index 4 with count 3 becomes 2, and count 0 gives 0.
        currentIndex = currentIndex.coerceIn(0, (count - 1).coerceAtLeast(0))
    }
}
