/*
 * Gson model for one bundle card: claim state, coin amounts, availability text and a hint shown
 * when not held.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * HasGet maps to hasSubscribed and NoCardTip to notSubscribedHint; absent coin keys read as zero.
 */
data class DailyCoinsBundleCardInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("NoCardTip")
    val notSubscribedHint: String = "",
    @SerializedName("HasGet")
    val hasSubscribed: Boolean = false,
    @SerializedName("CoinsValue")
    val coinsValue: Int = 0,
    @SerializedName("FreeCoinsValue")
    val freeCoinsValue: Int = 0,
    @SerializedName("AvailableTime")
    val availableTime: String = ""
) : Serializable
