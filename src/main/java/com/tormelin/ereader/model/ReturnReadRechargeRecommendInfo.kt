package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
* 回流个性化充值推荐 model
* @param title 标题
* @param coinShopItem 金币包信息
* @param cardInfo 月卡C信息
* @param svipItem 月卡S信息
* @param vipItem 月卡B信息
* @param utcDateTimeStamp 有效期
* @param paymentList 支付方式列表
* @param paySource 支付来源
*/
data class ReturnReadRechargeRecommendInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ChargeItem")
    val coinShopItem: CoinShopItem? = null,
    @SerializedName("CardInfo")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,
    @SerializedName("SvipItem")
    val svipItem: SVIPCardInfo? = null,
    @SerializedName("VipItem")
    val vipItem: SVIPCardInfo? = null,
    @SerializedName("UtcDateTimeStamp")
    val utcDateTimeStamp: Long = 0,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    /**
     * 支付来源
     */
    @SerializedName("PaySource")
    val paySource: String = "",
) : Serializable {
    /**
     * 是否有效
     */
    fun isEffective(): Boolean {
        // Zero, which is also the default when the field is missing, means no expiry, so the offer
        // always counts as effective.
        if (utcDateTimeStamp == 0L) {
            return true
        }

        // The stored value is in seconds and the clock is in milliseconds, so it is scaled by
        // 1000: 1700000000 becomes 1700000000000 ms.
        val timestamp = System.currentTimeMillis()
        // Strict less-than means the offer stops being effective at the expiry instant itself.
        return timestamp < utcDateTimeStamp * 1000
    }
}
