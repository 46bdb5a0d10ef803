/*
 * Holds the VIP purchase flag and its expiry date as a raw string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RechargeVipCardStatus(@SerializedName("IsBuyVip")
	val isBuyVip: Boolean = false,
	@SerializedName("ExpireDate")
	val expireDate: String = ""
) : Serializable
