/*
 * Gson model of a task status query result; hasReward is false unless the JSON sets HasReward.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QueryFireflyTaskStatusResult(
    @SerializedName("HasReward")
    val hasReward: Boolean = false,
) : Serializable
