/*
 * Gson wrapper whose "Configs" key holds one RealtimeActivityConfig, null when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RealtimeActivityConfigPage(
    @SerializedName("Configs")
    val config: RealtimeActivityConfig? = null
) : Serializable
