/*
 * Wraps the optional extra advert that Gson reads from the ExtraAd key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * extraAd stays null when that key is absent.
 */
data class ReportAdvertiseType4Result(
    @SerializedName("ExtraAd")
    val extraAd: ReceiveTaskPointRewardExtraAd? = null
): Serializable
