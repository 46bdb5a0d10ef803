/*
 * Holds a top banner's image URL and an integer mode parsed by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * mode falls back to 1 when Mode is missing.
 */
data class BookshelfTopBanner(
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("Mode")
    val mode: Int = 1,
) : Serializable
