/*
 * Describes an entry point to a read-page popup task: night and day icon URLs, a line of info text
 * and an action link, all mapped from JSON by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadPagePopupTaskEntryInfo(
    @SerializedName("IconBlack")
    val iconNightUrl: String = "",
    @SerializedName("IconWhite")
    val iconDayUrl: String = "",
    @SerializedName("Info")
    val info: String = "",
    @SerializedName("Link")
    val ndActionStr: String = "",
) :Serializable {
    /**
     * Passes only when both the text and the link are non-blank; the icon URLs are never checked,
     * so an entry without icons is still valid.
     */
    fun isValid(): Boolean {
        return (!info.isNullOrBlank()) && !ndActionStr.isNullOrBlank()
    }
}
