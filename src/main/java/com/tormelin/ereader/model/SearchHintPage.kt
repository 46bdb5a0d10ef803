/*
 * Wraps the list of suggestions that Gson reads from a response's SearchData key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchHintPage(
    @SerializedName("SearchData")
    val hintList: ArrayList<SearchHintItem>,
) : Serializable
