/*
 * Holds one quick-help entry: its name and the IsRedNotice flag, stored as isTip.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class QuickHelpItem(
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("IsRedNotice")
    var isTip: Boolean = false,
)
