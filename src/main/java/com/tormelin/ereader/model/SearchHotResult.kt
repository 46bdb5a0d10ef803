/*
 * Holds the hot-search books that Gson reads from "tagBookList", defaulting to an empty list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchHotResult(
    @SerializedName("tagBookList") val hotSearchBookList: ArrayList<HotSearchBook> = arrayListOf(),
): Serializable
