/*
 * Carries the exclusive-gift coupon data for a chapter preview, mapping JSON keys to renamed
 * properties, such as Surplus to subTitle, with zero, false or empty defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterPreviewCouponInfo(
    @SerializedName("ExclusivelyGiftNum")
    val number: Int = 0,
    @SerializedName("UseExclusivelyGift")
    val enable: Boolean = false,
    @SerializedName("ExclusivelyGiftStr")
    val btnStr: String = "",
    @SerializedName("Surplus")
    val subTitle: String = "",
    @SerializedName("Description")
    val descDetail: String = "",
) : Serializable
