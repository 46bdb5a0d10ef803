/*
 * Wraps one search result that Gson reads from the "module" key, with an empty result by default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchResultPage(
    @SerializedName("module") val resultInfo: SearchResult = SearchResult()
): Serializable
