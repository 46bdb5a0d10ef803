/*
 * A page of reading-history entries plus pagination, each defaulting to an empty object when
 * absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadHistoryPage(
    @SerializedName("ReadingHistorys")
    val itemList: ArrayList<ReadHistoryData> = ArrayList(),
    @SerializedName("Pageinfo")
    val pageInfo: Pagination = Pagination()
) : Serializable
