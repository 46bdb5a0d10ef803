/*
 * Holds one refreshed list cell together with a skipBooks count, read from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookDetailRefreshPage(
    @SerializedName("SkipBooks")
    val skipBooks: Int = 0,
    @SerializedName("BookList")
    val item: BookDetailListCell = BookDetailListCell(),
) : Serializable
