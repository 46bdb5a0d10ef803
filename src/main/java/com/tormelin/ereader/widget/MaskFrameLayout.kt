package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/** A frame that lays a translucent dark mask over its children while it is pressed. */
class MaskFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Drawn after the children so the mask covers them, not only the background.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (isPressed) canvas.drawColor(MASK_COLOR)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Redraws on every change of pressed state so the mask appears and clears at once.
        invalidate()
    }

    private companion object {
        /**
         * An alpha of 0x33 is 51 of 255, about 20% black.
         */
        val MASK_COLOR = Color.argb(0x33, 0, 0, 0)
    }
}
