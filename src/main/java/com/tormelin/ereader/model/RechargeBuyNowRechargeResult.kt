/*
 * Holds a Gson-parsed buy-now recharge reply; missing fields default to false and an empty unlock
 * title.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RechargeBuyNowRechargeResult(
    // 是否成功
    @SerializedName(value = "IsSuc")
    val isSuccess: Boolean = false,
    @SerializedName(value = "UnlockTitle")
    val unlockTitle: String = ""
): Serializable
