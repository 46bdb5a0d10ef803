/*
 * Wraps a Gson-read list of CommitSubCommentResultDataItem entries with three integers from the
 * EnumStyle, RowCol and Style keys, each 0 when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CommitSubCommentResultForm(
    @SerializedName("DataItemList")
    val dataItemList: ArrayList<CommitSubCommentResultDataItem> = arrayListOf(),
    @SerializedName("EnumStyle")
    val enumStyle: Int = 0,
    @SerializedName("RowCol")
    val rowCol: Int = 0,
    @SerializedName("Style")
    val style: Int = 0
) : Serializable
