/*
 * Wraps one page of reward history: the entries under "content" and the paging data under
 * "pageinfo".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RewardHistoryPage(
    @SerializedName("content")
    val itemList: ArrayList<RewardHistory> = arrayListOf(),
    @SerializedName("pageinfo")
    val pageInfo: Pagination = Pagination()
) : Serializable
