/*
 * Serializable header for one detail-page module, read from Gson keys; itemType maps its Style
 * string to one of the companion's integer constants.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 图书详情页，各模块的标题数据
 */
data class BookDetailHeader(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ListType")
    val listType: Int = 0,
    @SerializedName("Style")
    val style: String = "",
    @SerializedName("Rows")
    val rows: Int = 0,
    @SerializedName("Columns")
    val columns: Int = 0,
    /**
     * 当前模块忽略最上方的数量
     */
    var skipBooks: Int = 0
) : Serializable {
    /**
     * These are the values itemType returns; TYPE_NONE (0) is also what any unknown or empty style
     * gives.
     */
    companion object {
        const val TYPE_NONE = 0
        const val BANNER_STYLE_A = 1
        const val BANNER_STYLE_B = 2
        const val COMMENT_STYLE_A = 3
        const val COMMENT_STYLE_B = 4
        const val RECOMMEND_STYLE_A = 5
        const val RECOMMEND_STYLE_B = 6
        // 作者其他书
        const val AUTHOR_OTHER_BOOK = 7
        // 首章预览
        const val CHAPTER_PREVIEW = 8
    }

    /**
     * Computed on every read and matched exactly, so "H8" gives RECOMMEND_STYLE_A (5), while "s7"
     * or "H8 " give TYPE_NONE.
     */
    val itemType: Int get() = when (style) {
        "S7" -> BANNER_STYLE_A
        "S8" -> BANNER_STYLE_B
        "S9" -> COMMENT_STYLE_A
        "S10" -> COMMENT_STYLE_B
        "H8" -> RECOMMEND_STYLE_A
        "H9" -> RECOMMEND_STYLE_B
        "S12" -> AUTHOR_OTHER_BOOK
        "S13" -> CHAPTER_PREVIEW
        else -> TYPE_NONE
    }
}
