/*
 * Pairs a footer link title with its URL, both defaulting to empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterPreviewFootLink(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("LinkUrl")
    val linkUrl: String = "",
) : Serializable {
}
