/*
 * Span that draws text in one fixed color, underlined and without a shadow, whatever color it was
 * built with.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ForegroundColorSpan

class PayHintUnderlineSpan(color: Int): ForegroundColorSpan(color) {

    override fun updateDrawState(ds: TextPaint) {
        // The super call applies the constructor color first; the lines below then override it.
        super.updateDrawState(ds)
        try {
            ds.color = Color.parseColor("#9f7d45")
            ds.isUnderlineText = true
            ds.clearShadowLayer()
        } catch (e: Exception) {
        }
    }
}
