/*
 * Describes one book offered by a VIP task, mapped from JSON keys. canReceive and hadReceive stay
 * Int, as sent, not Boolean.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and missing keys leave
 * empty strings and zeros.
 */
data class VipTaskBook(
    @SerializedName("BookId")
    val bookId: Int = 0,

    @SerializedName("CoverImg")
    val coverImgUrl: String = "",

    @SerializedName("BookName")
    val bookName: String = "",

    @SerializedName("Author")
    val author: String = "",

    @SerializedName("DetailUrl")
    val detailUrl: String = "",

    @SerializedName("CanReceive")
    val canReceive: Int = 0,

    @SerializedName("HadReceive")
    val hadReceive: Int = 0,

    @SerializedName("Introduce")
    val introduce: String = "",

    @SerializedName("ReadOnlineUrl")
    val readOnlineUrl: String = ""

) : Serializable {
}
