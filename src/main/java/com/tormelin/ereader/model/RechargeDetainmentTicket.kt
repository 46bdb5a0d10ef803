/*
 * Gson-mapped ticket with a base title and number plus extra title and number, all defaulting to
 * empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RechargeDetainmentTicket(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("BaseNum")
    val baseNum: String = "",
    @SerializedName("ExtTitle")
    val extTitle: String = "",
    @SerializedName("ExtNum")
    val extNum: String = "",
) : Serializable
