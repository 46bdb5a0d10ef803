/*
 * Holds the fixed-price text for a chapter preview; both prices stay strings as received, so
 * nothing here parses numbers.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterPreviewFixedPriceInfo(
    @SerializedName("Description")
    val desc: String = "",
    @SerializedName("Price")
    val price: String = "",
    @SerializedName("OriginalPrice")
    val originalPrice: String = "",
) : Serializable
