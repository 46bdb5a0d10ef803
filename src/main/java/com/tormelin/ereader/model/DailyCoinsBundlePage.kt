/*
 * Holds the daily coins bundle page as Gson reads it from JSON, with each @SerializedName key
 * mapped onto a differently named property, such as ChargeBonusList onto itemList and
 * NewResponse3708 onto dailyCoinsBundleBInfo.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor that Gson can use, and keys
 * absent from the JSON keep these empty values.
 */
data class DailyCoinsBundlePage(
    @SerializedName("BonusCardInfo")
    val bundleCardInfo: DailyCoinsBundleCardInfo = DailyCoinsBundleCardInfo(),
    @SerializedName("RaceInfo")
    val raceInfoList: ArrayList<DailyCoinsBundleRaceInfo> = arrayListOf(),
    @SerializedName("ChargeBonusList")
    val itemList: ArrayList<DailyCoinsBundleItem> = arrayListOf(),
    @SerializedName("FreeCoinsTip")
    val freeCoinsTip: String = "",
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("BonusCardPowerInfo")
    val benefitList: ArrayList<DailyCoinsBundleBenefitItem> = arrayListOf(),
    @SerializedName("Rules")
    val ruleList: ArrayList<DailyCoinsBundleRule> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("IsNewResponse")
    val isNewResponse: Boolean = false,
    @SerializedName("NewResponse3708")
    val dailyCoinsBundleBInfo: DailyCoinsBundleBInfo = DailyCoinsBundleBInfo(),

    ) : Serializable
