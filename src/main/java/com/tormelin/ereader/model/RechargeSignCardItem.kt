/*
 * Holds one purchasable recharge option that Gson reads from a JSON response, with each property
 * bound to a server key through SerializedName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Several names differ from their keys, e.g. money reads NeedMoney and coin reads BookMoney.
 * isSelected is the only var and has no SerializedName, so Gson matches it by its own name. Every
 * parameter has a default, so a no-arg constructor exists and absent keys keep these defaults.
 */
data class RechargeSignCardItem(@SerializedName("Id")
	val id: Int = 0,
	@SerializedName("NeedMoney")
	val money: Int = 0,
	@SerializedName("Title")
	val title: String = "",
	@SerializedName("SubTitle")
	val subTitle: String = "",
	@SerializedName("Tip")
	val tip: String = "",
	@SerializedName("ItemId")
	val itemId: String = "",
	@SerializedName("ShopItem")
	val shopItemId: String = "",
	@SerializedName("ShowCorner")
	val showCorner: Int = 0,
	@SerializedName("CardType")
	val cardType: Int = 0,
	@SerializedName("BookMoney")
	val coin: Int = 0,
	@SerializedName("GiftMoney")
	val giftMoney: Int = 0,
	@SerializedName("HWItemId")
	val hwItemId: String = "",
	@SerializedName("TrackPosition")
	val cdTrackPosition: String = "",
	@SerializedName("CustomData")
	val payCustomData: String = "",
	var isSelected: Boolean = false
) : Serializable
