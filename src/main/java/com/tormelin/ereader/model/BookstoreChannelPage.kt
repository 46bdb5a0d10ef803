/*
 * Holds one page of channel books with skip offsets, and works out how long the page stays fresh
 * from the server's NextUpdateTimeSpan.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class BookstoreChannelPage(
    @SerializedName(value = "Skip")
    val skip: Int = 0,
    @SerializedName(value = "SkipBooks")
    val skipBooks: Int = 0,
    @SerializedName(value = "BookList")
    val bookList: ArrayList<BookstoreChannelItem> = ArrayList(),
    @SerializedName(value = "NextUpdateTimeSpan")
    val nextUpdateTimeSpan: Long = 0L,
    val lastUpdateTime: Long = System.currentTimeMillis(),
) : Serializable {

    /**
     * Milliseconds left before the page expires; nextUpdateTimeSpan is in seconds. For example, a
     * span of 600 fetched 100 s ago gives 500000, and the value is negative once expired.
     */
    val cacheTime: Long
        get() = (lastUpdateTime + nextUpdateTimeSpan * 1000 - System.currentTimeMillis())
}
