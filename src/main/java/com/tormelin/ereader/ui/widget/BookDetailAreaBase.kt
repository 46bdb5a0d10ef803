package com.tormelin.ereader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the book detail's areas (market offer, S8 banner): a container the area inflates its
 * layout into, and the listener it tells of a tapped link or an ended countdown.
 */
abstract class BookDetailAreaBase(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface Listener {
        fun onLinkClick(link: String)

        fun onCountdownEnd()
    }

    /**
     * Null until the screen holding the area sets one.
     */
    var mListener: Listener? = null
}
