/*
 * Holds one book entry from the bottom recommendation JSON. Gson maps each capitalized key to a
 * Kotlin property.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also creates a no-argument constructor, and any key
 * missing from the JSON leaves an empty value.
 */
data class BookshelfBottomRecommendBook(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("CoverImg")
    val imgUrl: String = "",
    @SerializedName("Intro")
    val introduce: String = "",
    @SerializedName("Link")
    val link: String = "",
    @SerializedName("TagList")
    val tagList: ArrayList<String> = arrayListOf(),
    @SerializedName("ReadNumStr")
    val readNumStr: String = "",
) : Serializable
