/*
 * Gson maps the JSON keys "enable" and "url" here; @Keep preserves the class for reflective
 * parsing.
 */
package com.tormelin.ereader.core.business.serverconfig

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class APMConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("url")
    val url: String = ""
) : Serializable
