/*
 * Holds one character of a laid-out text page as mutable fields: its text, selection and emphasis
 * flags, line and column indices, direction flag, width and four corner points.
 */
package com.tormelin.ereader.readerengine.page

import android.graphics.Point

class TxtChar {
    var data: String = " "

    var isSelected = false

    var isEmphasized = false

    var lineIndex = 0

    var columnIndex = 0

    var index = 0

    var isRtl = false

    // 字体的宽度
    var width = 0f
    /**
     * Corners are integer Points, while width is a float.
     */
    var topLeftPosition = Point()

    var topRightPosition = Point()

    var bottomLeftPosition = Point()

    var bottomRightPosition = Point()

    override fun toString(): String {
        return "ShowChar [Data=$data, IsSelected=$isSelected, TopLeftPosition=$topLeftPosition, TopRightPosition=$topRightPosition, BottomLeftPosition=$bottomLeftPosition, BottomRightPosition=$bottomRightPosition, width=$width, Index=$index]"
    }


}
