/*
 * Holds one report reason: a numeric id paired with the reason text it stands for.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookReportReason(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Reason")
    val reason: String = ""
) : Serializable
