/*
 * Holds one search suggestion, which Gson parses from the Name and Icon JSON keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchHintItem(
    @SerializedName("Name") val name: String,
    @SerializedName("Icon") val icon: String,
    /** 用于显示的高亮提示文本，加载后单独设置 */
    var hintHighlightStr: CharSequence = "",
) : Serializable
