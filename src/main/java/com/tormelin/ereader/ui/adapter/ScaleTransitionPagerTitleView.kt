/*
 * Extends the colour-changing pager title so it also scales as tabs change: a title grows from
 * minScale to full size as it is entered and shrinks back as it is left, on top of the colour
 * change from the superclass.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

open class ScaleTransitionPagerTitleView(context: Context) :
    ColorTransitionPagerTitleView(context) {
    var minScale = 0.8f

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // Scale goes linearly from 1 to minScale as leavePercent goes from 0 to 1; at 0.5 with
        // minScale 0.8 it is 0.9.
        scaleX = 1 + (minScale - 1) * leavePercent
        scaleY = 1 + (minScale - 1) * leavePercent
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // The reverse of onLeave: at enterPercent 0 it is minScale, at 1 it is full size, and at
        // 0.5 it is 0.9 with the default minScale.
        scaleX = minScale + (1 - minScale) * enterPercent
        scaleY = minScale + (1 - minScale) * enterPercent
    }
}
