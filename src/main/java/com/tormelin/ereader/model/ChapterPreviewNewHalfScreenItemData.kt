/*
 * Groups the parts of one half-screen chapter preview: button, discount list, preview, coupon, ad
 * and status. Gson fills each part from its JSON key, and an absent object stays null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfScreenItemData(
    @SerializedName("HalfScreenBtn") val halfScreenBtn: ChapterPreviewNewHalfScreenItemBtn? = null,
    @SerializedName("PandaMulityWMLInfoList") val discountInfoList: ArrayList<ChapterDiscountInfo> = arrayListOf(),
    @SerializedName("SpeedDescription") val sneakPreview: ChapterPreviewSneakPreview? = null,
    @SerializedName("ChapterExclusivelyGiftResponse") val chapterCouponInfo: ChapterPreviewCouponInfo? = null,
    @SerializedName("AdmobAd") val previewAd: ChapterPreviewAd? = null,
    @SerializedName("StatusInfo") val statusInfo: ChapterPreviewNewHalfStatusInfo? = null
) : Serializable
