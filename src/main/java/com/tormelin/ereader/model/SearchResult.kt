/*
 * One page of search results: the query name, page and record counts, matching books under
 * "searchBookList" and a recommended group under "topBookList".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchResult(
    @SerializedName("searchName") val searchName: String = "",
    @SerializedName("pageCount") val pageCount: Int = 0,
    @SerializedName("recordCount") val recordCount: Int = 0,
    @SerializedName("searchBookList") val resultSection: SearchBookSection = SearchBookSection(),
    @SerializedName("topBookList") val recommendSection: SearchRecommendBookSection = SearchRecommendBookSection(),
): Serializable
