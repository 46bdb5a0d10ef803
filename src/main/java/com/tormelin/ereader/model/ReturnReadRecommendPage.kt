/*
 * Wraps a recommendation response: the book list, display flags and interval, plus optional points
 * info.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class ReturnReadRecommendPage(
    @SerializedName("Books")
    var bookList: ArrayList<ReturnReadRecommendBook> = arrayListOf(),

    @SerializedName("IntervalTime")
    val intervalTime: Long = 0L,

    @SerializedName("IsShow")
    val isShow: Boolean = false,

    @SerializedName("ShowType")
    val showType: Int = 0,

    @SerializedName("JiFenInfo")
    val pointsInfo: ReturnReadRecommendPointInfo? = null,
) : Serializable {
    /**
     * Callers can use this to decide whether the page has content worth showing.
     */
    fun isValid(): Boolean {
        // Only the first book is checked: a list whose first id is blank fails even if later books
        // have ids.
        return bookList.size > 0 && !bookList.first().bookId.isNullOrBlank()
    }
}
