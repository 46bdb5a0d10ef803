/*
 * Holds the half-screen status remark, empty when the Remark key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfStatusInfo(
    @SerializedName("Remark") val remark: String = ""
) : Serializable
