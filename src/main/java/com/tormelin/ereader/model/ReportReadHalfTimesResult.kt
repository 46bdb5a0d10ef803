/*
 * Carries one flag that Gson reads from the RefreshData key into needRefresh.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportReadHalfTimesResult(
    @SerializedName("RefreshData")
    val needRefresh: Boolean = false
): Serializable
