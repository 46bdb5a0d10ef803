/*
 * Carries one itemcount value from JSON, which is zero when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UnreportedThirdPayInfo(
    @SerializedName("itemcount")
    val value: Int = 0
) : Serializable
