/*
 * Serializable rewarded-ad request parameters, every field defaulting to empty. adUnitIdList can
 * carry several ad unit IDs.
 */
package com.tormelin.ereader.ads

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LocalRewardedAdParams(
    val advertise: String = "",
    val afterViewObtainType: String = "",
    val taskId: String = "",
    val admobConfigId: String = "",
    val adUnitIdList: ArrayList<String> = arrayListOf(),
    val bookId: String = "",
    val chapterId: String = "",
    val placementId: String = "",
    val contentUrl: String = "",
) : Serializable
