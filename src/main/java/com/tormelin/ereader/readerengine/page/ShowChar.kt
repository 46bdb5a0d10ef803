/*
 * Holds one character shown on a page: its text, a selection flag, its width, an index and the
 * four corner points of its box. toString prints every field.
 */
package com.tormelin.ereader.readerengine.page

import android.graphics.Point

class ShowChar {
    /**
     * 数据
     */
    var data: String = " "

    /**
     * 是被选中的字
     */
    var isSelected: Boolean = false

    /**
     * 字左上角位置
     */
    var topLeft: Point

    /**
     * 字右上角位置
     */
    var topRight: Point

    /**
     * 字左下角位置
     */
    var bottomLeft: Point

    /**
     * 字右下角位置
     */
    var bottomRight: Point

    /**
     * 字的宽度
     */
    var width: Float = 0f

    /**
     * 索引
     */
    var index: Int = 0

    /**
     * Each corner gets its own Point at construction, so all four start at (0, 0) without sharing
     * one mutable object.
     */
    init {
        topLeft = Point()
        topRight = Point()
        bottomLeft = Point()
        bottomRight = Point()
    }

    override fun toString(): String {
        return "ShowChar [Data=$data, IsSelected=$isSelected, " +
            "TopLeftPosition=$topLeft, TopRightPosition=$topRight" +
            ", BottomLeftPosition=$bottomLeft, BottomRightPosition=$bottomRight" +
            ", width=$width, Index=$index" +
            "]"
    }
}
