/*
 * Gson-mapped paging fields (page index, page number, page size and record count), each defaulting
 * to 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Pagination(
    @SerializedName("PageIndex")
    val pageIndex: Int = 0,
    @SerializedName("PageNum")
    val pageNum: Int = 0,
    @SerializedName("PageSize")
    val pageSize: Int = 0,
    @SerializedName("RecordNum")
    val recordNum: Int = 0
) : Serializable
