/*
 * Wraps the hot-search result that Gson reads from the "module" key, with an empty result by
 * default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchHotPage(
    @SerializedName("module") val resultInfo: SearchHotResult = SearchHotResult()
): Serializable
