/*
 * Holds one hot-search book entry read from JSON, with each property bound to its capitalised JSON
 * key through SerializedName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and the Url key
 * fills ndActionStr.
 */
data class HotSearchBook(
    @SerializedName("Index")
    val index: Int = 0,
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("CoverUrl")
    val coverUrl: String = "",
    @SerializedName("ReaderNumString")
    val readerNumStr: String = "",
    @SerializedName("HotImgUrl")
    val hotImgUrl: String = "",
    @SerializedName("Url")
    val ndActionStr: String = ""
) : Serializable
