/*
 * Maps one rule from JSON as a Title and Content pair, both defaulting to empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DailyCoinsBundleRule(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Content")
    val content: String = "",
) : Serializable
