/*
 * Holds one category tab as Gson maps it from JSON: its id, name, total and the BookstoreCategory
 * items under it.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreCategoryTab(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("itemList")
    val itemList: ArrayList<BookstoreCategory> = ArrayList(),
    @SerializedName("name")
    val name: String = "",
    @SerializedName("total")
    val total: Int = 0
) : Serializable
