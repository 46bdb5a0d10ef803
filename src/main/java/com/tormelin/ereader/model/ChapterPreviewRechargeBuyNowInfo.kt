/*
 * Gson model that pairs a list of recharge buy-now items with one pop-up wording object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so keys missing from the JSON leave an empty list and an empty
 * pop word instead of null.
 */
data class ChapterPreviewRechargeBuyNowInfo(
    @field:SerializedName("BuyList")
    val rechargeItemList: ArrayList<ChapterPreviewRechargeBuyNowItem> = arrayListOf(),
    @field:SerializedName("PopWord")
    val popWord: ChapterPreviewRechargeBuyNowPopWord = ChapterPreviewRechargeBuyNowPopWord()
) : Serializable
