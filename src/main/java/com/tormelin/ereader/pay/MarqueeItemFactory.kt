/*
 * Builds the view for each scrolling marquee entry. For every MarqueeMsg it inflates a
 * LinearLayout row, runs the message content through SpanBuilder.applyBracketStyles with a fixed
 * colour and a 12sp size converted to pixels, and underlines the whole result before placing it in
 * the row's text view.
 */
package com.tormelin.ereader.pay

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.util.SpanBuilder
import com.tormelin.ereader3.tww.R
import com.gongwen.marqueen.MarqueeFactory

class MarqueeItemFactory(context: Context) : MarqueeFactory<LinearLayout, MarqueeMsg>(context) {
    /**
     * Exposed as a plain Java field; it is created once from the base class's mContext and reused
     * for every item view.
     */
    @JvmField
    var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    override fun generateMarqueeItemView(msg: MarqueeMsg): LinearLayout {
        // Inflating with a null parent means layout params set on the layout's root element are
        // not applied to the returned row.
        val view = layoutInflater.inflate(R.layout.coin_shop_b_marquee_item, null) as LinearLayout
        // The span covers index 0 to the full length of the styled text, so the underline spans
        // the whole message whatever styling applyBracketStyles added.
        view.findViewById<TextView>(R.id.contentView).text = SpanBuilder.applyBracketStyles(
            msg.content,
            Color.parseColor("#af672f"),
            false,
            false,
            DisplayUtil.sp2pxInt(mContext, 12f)
        ).apply { setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return view
    }
}
