/*
 * Carries the purchase, bonus, day and gift counts that Gson maps from a sign-card bundle's JSON
 * keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every count starts at zero when its key is missing.
 */
data class SignCardBundleInfoGain (
    @SerializedName("BuyNum")
    val buyNum:Int = 0,
    @SerializedName("ExtBonusNum")
    val extBonusNum:Int = 0,
    @SerializedName("Days")
    val days: Int = 0,
    @SerializedName("AtOnceGetGift")
    val atOnceGetGift:Int = 0,
    @SerializedName("DailyGetGift")
    val dailyGetGift:Int = 0,
): Serializable
