/*
 * Makes links in message text tappable. UrlClickSpan opens its URL with an ACTION_VIEW intent and
 * draws no underline. CustomLinkMovementMethod catches the finger-up on such a span and hands the
 * URL to a CustomLinkListener instead of the span's own onClick.
 */
package com.tormelin.component.customservice.util

import android.content.Intent
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/** 消息里的链接；没有 CustomLinkListener 时用浏览器打开 */
class UrlClickSpan(val url: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Failures such as having no app that can open the URL are caught and printed.
        try {
            widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}

/** 点到 UrlClickSpan 时交给 listener 处理 */
class CustomLinkMovementMethod(private val listener: CustomLinkListener) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }
        val layout = widget.layout ?: return false
        // Converts the touch to layout coordinates: with x 120, padding 20 and scrollX 0, the
        // layout x is 100.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        // Taps that miss a UrlClickSpan fall back to the default handling, so other ClickableSpans
        // still work.
        val span = buffer.getSpans(offset, offset, UrlClickSpan::class.java).firstOrNull()
            ?: return super.onTouchEvent(widget, buffer, event)
        Selection.removeSelection(buffer)
        return listener.onLinkClick(widget, span.url)
    }
}
