/*
 * Gson model pairing an icon URL with a title from the IconUrl and Title keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DailyCoinsBundleBenefitItem(
    @SerializedName("IconUrl")
    val iconUrl: String = "",
    @SerializedName("Title")
    val title: String = ""
) : Serializable
