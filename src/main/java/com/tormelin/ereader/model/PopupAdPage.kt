/*
 * Gson-mapped popup ad response: a "PopInfoList" list of ads plus a "ChargeNdaction" string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PopupAdPage(
    @SerializedName("PopInfoList")
    val adList: ArrayList<PopupAd> = arrayListOf(),
    @SerializedName("ChargeNdaction")
    val chargeNdaction: String = ""
) : Serializable
