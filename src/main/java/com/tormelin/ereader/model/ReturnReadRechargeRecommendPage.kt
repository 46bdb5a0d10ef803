package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
回流个性化充值推荐
 */
data class ReturnReadRechargeRecommendPage(
    /**
     * 是否显示
     */
    @SerializedName("IsShow")
    val isShow: Boolean = false,
    @SerializedName("TagChargeInfo")
    val info: ReturnReadRechargeRecommendInfo? = null
): Serializable
