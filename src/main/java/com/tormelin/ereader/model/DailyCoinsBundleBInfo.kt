/*
 * Gson maps a JSON object with capitalized keys onto this model, including nested lists of cards,
 * bought cards, rules and messages plus one gain object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for absent keys; BuyCards fills activeCards and MsgInfos fills marquee.
 */
data class DailyCoinsBundleBInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("ActLeftTime")
    val actLeftTime: Long = 0,
    @SerializedName("Cards")
    val cards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),
    @SerializedName("BuyCards")
    val activeCards: ArrayList<ActiveCardInfo> = arrayListOf(),
    @SerializedName("Rules")
    val dailyCoinsBundleRules: ArrayList<DailyCoinsBundleRule> = arrayListOf(),
    @SerializedName("SignCardBundleInfoGain")
    val signCardBundleInfoGain: SignCardBundleInfoGain = SignCardBundleInfoGain(),
    @SerializedName("MsgInfos")
    val marquee: ArrayList<MarqueeMsg> = arrayListOf()
) : Serializable
