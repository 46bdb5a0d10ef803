/*
 * Gathers a full recharge page response: sign card and VIP card status, the purchasable items, the
 * rules and a pay source string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Every default is a new empty object, list or string, so an absent key still leaves a non-null
 * value.
 */
data class RechargeSignCardItemListPage(@SerializedName("SignCard")
	val signCardStatus: RechargeSignCardStatus = RechargeSignCardStatus(),
	@SerializedName("VipCard")
	val vipCardStatus: RechargeVipCardStatus = RechargeVipCardStatus(),
	@SerializedName("ChargeItems")
	val itemList: ArrayList<RechargeSignCardItem> = ArrayList(),
	@SerializedName("Rules")
	val ruleList: ArrayList<RechargeRule> = ArrayList(),//规则
	@SerializedName("PaySource")
	val paySource: String = ""
) : Serializable
