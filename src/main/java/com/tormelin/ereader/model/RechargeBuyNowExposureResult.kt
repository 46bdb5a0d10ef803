package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 立即购买 查询是否曝光过多
 */
data class RechargeBuyNowExposureResult(
        //  是否曝光过多：true 是，false 否
        @SerializedName("IsOverExposure")
        val isOverExposure: Boolean = false
) : Serializable
