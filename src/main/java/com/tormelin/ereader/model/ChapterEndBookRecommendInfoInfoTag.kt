/*
 * Wraps one tag name read from the TagName key, empty when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterEndBookRecommendInfoInfoTag(
    @SerializedName("TagName")
    val tagName: String = ""
) : Serializable
