package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isValid checks only desc, so an entry with an action or detail text but blank desc counts as
 * invalid.
 */
data class ChapterPreviewSneakPreview(
    @field:SerializedName("Description")
    val desc: String = "",
    @field:SerializedName("NdAction")
    val ndAction: String = "",
    @field:SerializedName("SpeedDetailedDescription")
    val detailDesc: String = ""
) : Serializable {
    // Gson may leave desc null despite the declared type
    fun isValid() = !desc.isNullOrBlank()
}
