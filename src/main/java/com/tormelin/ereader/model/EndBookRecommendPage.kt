/*
 * Groups a channel tab, a scheme number, a replacement book, a book state and a remark for Gson
 * decoding.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Missing keys leave both nested objects null and both numbers zero, so readers must handle those
 * defaults.
 */
data class EndBookRecommendPage(
    @SerializedName("Channel")
    val channel: BookstoreServerTab? = null,
    @SerializedName("SchemeId")
    val schemeId: Int = 0,
    @SerializedName("ChangeBook")
    val changeBook: BookstoreChannelItemBook? = null,
    @SerializedName("BookState")
    val bookState: Int = 0,
    @SerializedName("BookRemark")
    val bookRemark: String = ""
) : Serializable
