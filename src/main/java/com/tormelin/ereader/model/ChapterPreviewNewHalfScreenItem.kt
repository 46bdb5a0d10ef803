/*
 * One half-screen entry: an integer style code with its data object, both keeping defaults when
 * the JSON omits them.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfScreenItem(
    /**
     * 样式
     */
    @SerializedName("Style")
    val style: Int = 0,

    /**
     * 内容
     */
    @SerializedName("Data")
    val data: ChapterPreviewNewHalfScreenItemData = ChapterPreviewNewHalfScreenItemData()
) : Serializable
