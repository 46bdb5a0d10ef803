/*
 * Holds one book detail page read from JSON: the book's info, its list cells and its navigation,
 * plus two numeric ids.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so the class can also be built with no arguments.
 */
data class BookDetailPage(
    @SerializedName("SchemeId")
    val schemeId: Int = 0,
    @SerializedName("ChannelId")
    val channelId: Int = 0,
    @SerializedName("BookDetail")
    val content: BookDetailInfo = BookDetailInfo(),
    @SerializedName("Lists")
    val cellList: ArrayList<BookDetailListCell> = arrayListOf(),
    @SerializedName("Navigation")
    val navigation: BookDetailNavigation = BookDetailNavigation(),
) : Serializable
