package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 赠送按钮信息
 */
data class RewardGiftChargeInfo(
        @SerializedName("IsEnough")
        val isEnough :Boolean = false,//是否余额充足
        @SerializedName("BtnNdaction")
        var ndAction :String = "",

        var type:Int = 0
):Serializable
