/*
 * Parsed remark and status that decide whether the auto-subscribe text is shown.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfAutoSubscribeInfo(
    /**
     * 半屏显示文案
     */
    @SerializedName("Remark")
    val remark: String = "",

    /**
     * 状态，0 和 1 时显示
     */
    @SerializedName("Status")
    var status: Int = 0
) : Serializable {
    fun needShow(): Boolean {
        // Shows only for a non-blank remark with status 0 or 1; status 2, or a remark of spaces,
        // hides it.
        return !remark.isNullOrBlank() && (status == 0 || status == 1)

    }
}
