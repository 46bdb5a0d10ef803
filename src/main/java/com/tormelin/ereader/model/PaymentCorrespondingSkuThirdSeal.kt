package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 根据skuId和支付code渠道返回的对应的印章信息
 */
data class PaymentCorrespondingSkuThirdSeal(
    /**
     * 印章包含的文字
     */
    @SerializedName(value = "ThirdSealText")
    val thirdSealText: String = "",
    /**
     * 印章包含的图标信息
     */
    @SerializedName(value = "ThirdSealIconList")
    val thirdSealIconList: ArrayList<String> = arrayListOf(),
) : Serializable
