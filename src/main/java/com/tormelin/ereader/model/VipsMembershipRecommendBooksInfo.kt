/*
 * Groups recommended books into one titled section, with bookList read from the Data key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Keys absent from the JSON give type 1, showMore false and an empty list.
 */
data class VipsMembershipRecommendBooksInfo(
    @SerializedName("Type") val type: Int = 1,
    @SerializedName("Title") val title: String = "",
    @SerializedName("MoreText") val moreText: String = "",
    @SerializedName("ShowMore") val showMore: Boolean = false,
    @SerializedName("MoreUrl") val moreUrl: String = "",
    @SerializedName("Data") val bookList: ArrayList<VipsMembershipRecommendBook> = arrayListOf(),
) : Serializable
