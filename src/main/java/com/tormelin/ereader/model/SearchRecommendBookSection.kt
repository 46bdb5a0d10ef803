/*
 * A named group of recommended books with an icon, read from the capitalized keys "Icon", "Name"
 * and "BookList".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchRecommendBookSection(
    @SerializedName("Icon") val iconUrl: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("BookList") val bookList: ArrayList<SearchRecommendBook> = arrayListOf()
): Serializable
