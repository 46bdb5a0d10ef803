/*
 * Holds one book offer parsed by Gson: display fields, action and close URLs, and stat info, all
 * strings defaulting to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Since every parameter has a default, Kotlin also generates a no-argument constructor, so fields
 * missing from the JSON keep "" and "Score" stays an unparsed string.
 */
data class PurchaseAutoSubscription(
    @SerializedName("ActionUrl")
    val actionUrl: String = "",
    @SerializedName("CloseUrl")
    val closeUrl: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("Score")
    val score: String = "",
    @SerializedName("StatInfo")
    val statInfo: String = "",
    @SerializedName("BookImg")
    val bookImgUrl: String = "",
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("AuthorName")
    val authorName: String = ""
) : Serializable
