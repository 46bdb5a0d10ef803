/*
 * Wraps the list of rank tabs that Gson reads from the JSON key "module".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class BookstoreRankPage(
    @SerializedName(value = "module")
    val rankTabList: ArrayList<BookstoreRankTab> = ArrayList(),
) : Serializable
