/*
 * Holds one half-screen button as Gson parses it from capitalized JSON keys. It is Serializable so
 * it can be stored with the item that nests it.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson uses it, and keys
 * absent from the JSON stay empty or false.
 */
data class ChapterPreviewNewHalfScreenItemBtn(
    @SerializedName("Title") val title: String = "",
    @SerializedName("Price") val price: String = "",
    @SerializedName("OriginalPrice") val originalPrice: String = "",
    @SerializedName("Remark") val remark: String = "",
    @SerializedName("Discount") val discount: String = "",
    @SerializedName("UnlockStr") val unlockStr: String = "",
    @SerializedName("Link") val link: String = "",
    @SerializedName("IsDiscount") val isDiscount: Boolean = false,
    @SerializedName("UnlockValue") val unlockValue: String = ""
) : Serializable
