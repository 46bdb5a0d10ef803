/*
 * Groups a config id, the offered books from the lowercase books key, and a rule text.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VipTaskPage(
    @SerializedName("CfgId")
    val cfgId: Int = 0,

    @SerializedName("books")
    val bookList: ArrayList<VipTaskBook> = ArrayList(),

    @SerializedName("Rule")
    val rule: String = ""
) : Serializable
