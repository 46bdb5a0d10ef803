/*
 * Pairs a LastSendOrderTime value with the list of item counts read from the Items key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UnreportedThirdPay(
    @SerializedName("LastSendOrderTime")
    val lastSendOrderTime: Long = 0L,
    @SerializedName("Items")
    val infoList: ArrayList<UnreportedThirdPayInfo> = ArrayList()
) : Serializable
