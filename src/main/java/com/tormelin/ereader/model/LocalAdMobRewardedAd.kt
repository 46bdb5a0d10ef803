package com.tormelin.ereader.model

import java.io.Serializable
import java.util.ArrayList

/**
 * @desc Admob RewardedAd
 */
data class LocalAdMobRewardedAd(
    val advertise: String = "",
    val afterViewObtainType: String = "",
    val taskId: String = "",
    val admobConfigId: String = "",//广告配置id
    val adUnitIdList: ArrayList<String> = arrayListOf(),//广告id列表
    val bookId: String = "",//书id
    val chapterId: String = "",//被锁章节id
    val placementId: String = "",//广告placementId
    val contentUrl: String = "",
) : Serializable
