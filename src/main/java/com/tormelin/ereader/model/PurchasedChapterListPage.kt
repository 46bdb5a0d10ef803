/*
 * Pairs the IDs of bought chapters from Items with the ad-unlocked chapter records from AdItems,
 * and both lists default to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PurchasedChapterListPage(
    @SerializedName("Items")
    val chapterIdList: ArrayList<String> = arrayListOf(),
    @SerializedName("AdItems")
    val adChapterList: ArrayList<PurchasedChapterByAd> = arrayListOf(),
) : Serializable
