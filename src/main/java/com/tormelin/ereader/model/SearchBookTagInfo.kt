/*
 * Describes one tag shown on a search result, which Gson reads from the Icon and Name keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchBookTagInfo(
    @SerializedName("Icon") val iconUrl: String = "",
    @SerializedName("Name") val name: String = "",
    /** @param spannedName 用于显示的标签文本，加载后单独设置 */
    var spannedName: CharSequence = "",
) : Serializable
