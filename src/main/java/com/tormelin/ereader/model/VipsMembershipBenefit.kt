/*
 * Holds one benefit entry parsed by Gson: a text label plus icon URLs for normal and dark display.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VipsMembershipBenefit(
    @SerializedName("IconUrl") val iconUrl: String = "",
    @SerializedName("Text") val text: String = "",
    @SerializedName("BlackModelIcon") val darkModeIconUrl: String = ""
): Serializable
