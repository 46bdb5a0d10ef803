/*
 * Holds a bulk purchase result: the download count, the remaining balances, the coins still needed
 * and a bookshelf-update flag.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * needFetchBookshelf is read from BookShelfHasUpdate, and keys that are absent fall back to false
 * or zero.
 */
data class BulkBuyResultPage(
    @SerializedName("DownloadCount")
    val downloadCount: Int = 0,

    @SerializedName("Money")
    val money: Int = 0, //现金余额

    @SerializedName("GiftMoney")
    val giftMoney: Int = 0, //礼金余额

    @SerializedName("Need")
    val need: Int = 0, //批量购买后应当前还需书币

    @SerializedName("BookShelfHasUpdate")
    val needFetchBookshelf: Boolean = false,//书架多本有更新
) : Serializable
