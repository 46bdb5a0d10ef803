/*
 * Wraps one page of purchase records from the key Items with its paging data from the key
 * Pageinfo.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PurchaseHistoryPage(
    @SerializedName("Items")
    val itemList: ArrayList<PurchaseHistory> = ArrayList(),
    @SerializedName("Pageinfo")
    val pageInfo: Pagination = Pagination()
) : Serializable
