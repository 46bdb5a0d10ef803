/*
 * Gson-mapped marquee message holding its text and whether to show an icon.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MarqueeMsg(
    @SerializedName("Content")
    val content: String = "",
    @SerializedName("ShowIcon")
    val showIcon: Boolean = false
) : Serializable
