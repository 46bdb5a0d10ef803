/*
 * Holds one purchase record that Gson reads from JSON, with each property bound to its capitalized
 * key through @SerializedName; prices and pay time stay as raw strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep an empty string or zero.
 */
data class PurchaseHistory(
    @SerializedName("ActionUrl")
    val actionUrl: String = "",
    @SerializedName("BookID")
    val bookID: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("OrderPrice")
    val orderPrice: String = "",
    @SerializedName("PayTime")
    val payTime: String = "",
    @SerializedName("ResType")
    val resType: Int = 0,
    @SerializedName("SubName")
    val subName: String = "",
    @SerializedName("ChapterIndex")
    val chapterIndex: Int = 0,
    @SerializedName("BookSource")
    val bookSource: Int = 0,
    @SerializedName("PriceString")
    val priceString: String = ""
) : Serializable
