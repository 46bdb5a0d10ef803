/*
 * Gson-mapped recharge order status result: a success flag, false by default, and an unlock title.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RechargeOrderStatusResult(
    @SerializedName("IsSuc")
    val isSuccess: Boolean = false,
    @SerializedName("UnlockTitle")
    val unlockTitle: String = ""
) : Serializable
