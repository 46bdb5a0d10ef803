package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 广告列表
 */
data class PreloadAdPage(
    @SerializedName("PositionAds")
    val adItemLists: ArrayList<PreloadAdItem> = arrayListOf()
) : Serializable
