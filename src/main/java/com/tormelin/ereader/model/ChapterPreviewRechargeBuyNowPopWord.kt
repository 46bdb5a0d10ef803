/*
 * Gson model holding the four text strings read from the PopWord object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each field defaults to an empty string when its key is absent, and every field is a String, so
 * the class serializes without nested types.
 */
data class ChapterPreviewRechargeBuyNowPopWord(
    @field:SerializedName("BatchBuyFavourable") val batchBuyFavourable: String = "",
    @field:SerializedName("BatchBuyStart") val batchBuyStart: String = "",
    @field:SerializedName("PopBuyNowNoDeduction") val popBuyNowNoDeduction: String = "",
    @field:SerializedName("PopRule") val popRule: String = "",
) : Serializable
