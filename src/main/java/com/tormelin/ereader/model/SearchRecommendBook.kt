/*
 * One recommended book in a search response, mapped by Gson from JSON keys whose casing is mixed,
 * as in "BookStatusTip" and "CornerMark", so each serialized name must match exactly.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.GsonBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchRecommendBook(
    @SerializedName("bookId") val bookId: String = "",
    @SerializedName("BookStatusTip") val bookStatusTip: String = "",
    @SerializedName("cover") val coverUrl: String = "",
    @SerializedName("isFull") @JsonAdapter(GsonBooleanTypeAdapter::class) val isFull: Boolean = false,
    @SerializedName("name") val name: String = "",
    @SerializedName("CornerMark") val cornerMark: BookCornerMark = BookCornerMark(),
): Serializable
