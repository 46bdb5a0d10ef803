/*
 * Wraps one integer update method code from JSON, defaulting to zero.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppUpdateRule(
    @SerializedName("UpdateMethod")
    val updateMethod: Int = 0,
) : Serializable
