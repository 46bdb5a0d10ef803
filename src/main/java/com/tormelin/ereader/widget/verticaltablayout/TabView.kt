package com.tormelin.ereader.widget.verticaltablayout

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

/** One tab of a VerticalTabLayout: its title, in the selected colour while it is the chosen tab. */
class TabView(context: Context, title: ITabView.TabTitle, backgroundRes: Int) : TextView(context) {
    init {
        text = title.content
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize.toFloat())
        // The first matching state wins: selected first, while the empty set catches every other
        // state.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(title.selectedColor, title.normalColor)
            )
        )
        // 0 is no resource, so the default background stays.
        if (backgroundRes != 0) setBackgroundResource(backgroundRes)
    }
}
