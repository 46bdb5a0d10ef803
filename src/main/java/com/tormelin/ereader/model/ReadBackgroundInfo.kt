/*
 * Describes a reading background parsed from JSON and turns it into a reader color style. The
 * color strings are parsed only at conversion time, and each falls back to the same hex default
 * its field carries.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keys missing from the JSON keep these defaults, so mode 2 gives a day style.
 */
data class ReadBackgroundInfo(
    @SerializedName("Id")
    val id: Int = 0,

    @SerializedName("Title")
    val name: String = "",

    @SerializedName("ThumbnailImg")
    val thumbnailImgUrl: String = "",

    @SerializedName("ReadBackImg")
    val bgImgUrl: String = "",

    @SerializedName("TitleFontColor")
    val titleColor: String = "#756f69",

    @SerializedName("MainTextFontColor")
    val textColor: String = "#333333",

    @SerializedName("Mode")
    val mode: Int = 2,

    @SerializedName("IsUse")
    val isUse: Int = 0,
) : Serializable {

    /**
     * Mode 1 gives a night style, and the background is always a downloaded file named by the id.
     */
    fun toReadPageColorStyle(isTrial: Boolean = false): ReadPageColorStyle {
        // isCustom is set true for every converted background, and isTrial is false unless the
        // caller passes it.
        return ReadPageColorStyle(
            id = id,
            isCustom = true,
            isNight = mode == 1,
            name = name,
            titleColor = try {
                // parseColor throws IllegalArgumentException on a malformed string such as an
                // empty one or "#12", which the catch below handles.
                android.graphics.Color.parseColor(titleColor)
            } catch (e: Exception) {
                android.graphics.Color.parseColor("#756f69")
            },
            textColor = try {
                android.graphics.Color.parseColor(textColor)
            } catch (e: Exception) {
                android.graphics.Color.parseColor("#333333")
            },
            bgType = ReadPageColorStyle.BG_TYPE_FILE,
            bgFileName = this.id.toString(),
            thumbnailImgUrl = thumbnailImgUrl,
            bgImgUrl = bgImgUrl,
            isTrial = isTrial,
        )
    }
}
