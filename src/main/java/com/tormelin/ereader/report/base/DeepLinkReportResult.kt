/*
 * Gson maps the BookId and Link JSON keys onto these fields.
 */
package com.tormelin.ereader.report.base

import com.google.gson.annotations.SerializedName

data class DeepLinkReportResult(
    @SerializedName("BookId")
    val bookId: Long = 0,
    @SerializedName("Link")
    val link: String = ""
)
