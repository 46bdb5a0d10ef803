/*
 * Gson model for one recharge option, with text fields and an isDefault flag.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor; keys absent from the
 * JSON leave empty strings and isDefault false.
 */
data class ChapterPreviewRechargeBuyNowItem(
    @field:SerializedName("Title") val title: String = "",
    @field:SerializedName("Percent") val percent: String = "",
    @field:SerializedName("ExtReward") val extReward: String = "",
    @field:SerializedName("Href") val href: String = "",
    @field:SerializedName("BtnName") val btnName: String = "",
    @field:SerializedName("IsDefault") val isDefault: Boolean = false
) : Serializable
