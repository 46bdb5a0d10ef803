package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书籍角标
 */
data class BookCornerMark(
    /**
     * 角标文字
     */
    @SerializedName("Text") val text: String = "",
    /**
     * 背景色
     */
    @SerializedName("BackColor") val bgColor: String = "",
    /**
     * 文字色
     */
    @SerializedName("ForeColor") val textColor: String = "",
    /**
     * 背景色（夜间模式）
     */
    @SerializedName("BackColorNight") val bgNightColor: String = "",
    /**
     * 文字色（夜间模式）
     */
    @SerializedName("ForeColorNight") val textNightColor: String = "",
    /**
     * 渐变背景结束颜色
     */
    @SerializedName("EndBackColor") val endBgColor: String = "",
    /**
     * 渐变背景结束颜色（夜间模式）
     */
    @SerializedName("EndBackColorNight") val endBgNightColor: String = ""
) : Serializable
