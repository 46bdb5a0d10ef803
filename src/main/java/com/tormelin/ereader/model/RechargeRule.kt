/*
 * Gson-mapped title and content pair, both defaulting to empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RechargeRule(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Content")
    val content: String = "",
) : Serializable
