/*
 * Carries only a description text decoded by Gson, empty when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirstRechargeInfo(
    @SerializedName("Description")
    val description: String = ""
): Serializable
