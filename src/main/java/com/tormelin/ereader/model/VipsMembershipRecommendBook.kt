/*
 * Describes one recommended book as Gson reads it, with cover and image URLs, text fields and a
 * link.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keys absent from the JSON leave bookId at 0L and every string empty.
 */
data class VipsMembershipRecommendBook(
    @SerializedName("BookId") val bookId: Long = 0L,
    @SerializedName("Cover") val coverUrl: String = "",
    @SerializedName("Img") val imgUrl: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("Author") val author: String = "",
    @SerializedName("Introduction") val introduction: String = "",
    @SerializedName("Url") val url: String = "",
) : Serializable
