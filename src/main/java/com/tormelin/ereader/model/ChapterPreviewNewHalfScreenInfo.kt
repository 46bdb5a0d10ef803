/*
 * Pairs a list of half-screen items with optional auto-subscribe info, read by Gson and defaulting
 * to an empty list and null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewHalfScreenInfo(
    @SerializedName("HalfScreenItemList")
    val halfScreenItemList: ArrayList<ChapterPreviewNewHalfScreenItem> = arrayListOf(),

    @SerializedName("AutoSubscribeNext")
    val autoSubscribeNext: ChapterPreviewNewHalfAutoSubscribeInfo? = null
) : Serializable
