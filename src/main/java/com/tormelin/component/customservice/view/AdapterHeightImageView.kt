/*
 * Sizes the view to the full measured width and a height that keeps the drawable's aspect ratio.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** 宽度占满，高度按图片比例 */
class AdapterHeightImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        // Without a drawable with positive intrinsic sizes, normal measuring applies.
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Example: width 1080 and a 400x300 drawable give 1080*300/400 = 810. Multiplying before
        // dividing keeps integer precision.
        setMeasuredDimension(width, width * d.intrinsicHeight / d.intrinsicWidth)
    }
}
