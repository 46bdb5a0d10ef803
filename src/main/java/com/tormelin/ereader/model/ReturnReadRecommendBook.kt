/*
 * Holds one recommended book as Gson maps it from the JSON keys, with its tags nested as
 * ReturnReadRecommendBookTag entries.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor; a key missing from the
 * JSON then keeps its empty string, false or empty list.
 */
data class ReturnReadRecommendBook(
    @SerializedName("BookId")
    val bookId: String = "",

    @SerializedName("BookName")
    val bookName: String = "",

    @SerializedName("AuthorName")
    val authorName: String = "",

    @SerializedName("ImgUrl")
    val bookCoverUrl: String = "",

    @SerializedName("Introduce")
    val bookDesc: String = "",

    @SerializedName("ReadOnlineHref")
    val readBookNdActionStr: String = "",

    @SerializedName("BookDetailsHref")
    val bookDetailNdStringStr: String = "",

    @SerializedName("IsHot")
    val isHot: Boolean = false,

    @SerializedName("TagList")
    val tagList: ArrayList<ReturnReadRecommendBookTag> = arrayListOf(),
) : Serializable
