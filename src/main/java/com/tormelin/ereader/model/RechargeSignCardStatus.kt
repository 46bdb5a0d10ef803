/*
 * Records whether the user holds the sign card, with both expiry dates kept as unparsed strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Property names say sign card while the keys say month card.
 */
data class RechargeSignCardStatus(@SerializedName("HasMonthCard")
	val hasSignCard: Boolean = false,
	@SerializedName("ExpireDate")
	val expireDate: String = "",
	@SerializedName("PlusExpireDate")
	val plusExpireDate: String = "",
	@SerializedName("NoMonthCardRemark")
	val noSignCardTip: String = ""
) : Serializable
