package com.tormelin.ereader.core.widget.easyswipemenu

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A row whose first child is the content, the second the menu revealed on the right side and the
 * optional third the menu on the left side; [handleSwipeMenu] slides the row to show one of them.
 */
class EasySwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var state = State.CLOSE

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = right - left
        getChildAt(1)?.let { it.layout(width, it.top, width + it.measuredWidth, it.bottom) }
        getChildAt(2)?.let { it.layout(-it.measuredWidth, it.top, 0, it.bottom) }
        handleSwipeMenu(state)
    }

    fun handleSwipeMenu(state: State) {
        this.state = state
        val x = when (state) {
            State.RIGHTOPEN -> getChildAt(1)?.measuredWidth ?: 0
            State.LEFTOPEN -> -(getChildAt(2)?.measuredWidth ?: 0)
            State.CLOSE -> 0
        }
        scrollTo(x, 0)
    }
}
