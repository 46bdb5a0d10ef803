/*
 * Holds the report reasons a user can choose from; an absent list stays empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookReportPage(
    @SerializedName("ReportReasonList")
    val reasonList: ArrayList<BookReportReason> = arrayListOf()
) : Serializable
