/*
 * Draws an image span centred on the midpoint between the font's ascent and descent.
 */
package com.tormelin.ereader.core.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image span centred on the text line instead of sitting on the baseline. */
class VerticalImageSpan @JvmOverloads constructor(drawable: Drawable, source: String? = null, verticalAlignment: Int = ALIGN_BOTTOM) :
    ImageSpan(drawable, source, verticalAlignment) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontFm = paint.fontMetricsInt
            // The text's midpoint relative to the baseline, where ascent is negative. Ascent -40
            // and descent 10 give -15, so a 20px image spans -25 to -5.
            val center = (fontFm.descent + fontFm.ascent) / 2
            fm.ascent = center - rect.height() / 2
            fm.descent = center + rect.height() / 2
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        // The advance is right, not width, so a left inset in the bounds also counts.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        val fm = paint.fontMetricsInt
        // Baseline plus the midpoint, less half the image, puts the image's top in place.
        canvas.translate(x, (y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2).toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
