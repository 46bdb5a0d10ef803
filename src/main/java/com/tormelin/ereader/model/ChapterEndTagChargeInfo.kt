/*
 * Holds the unlock offer for a chapter end page, read by Gson from the named JSON keys: payment
 * methods, a pay source, a title, and optional coin recharge, daily coins card and SVip items.
 * isEffective reads utcDateTimeStamp as an expiry in seconds, with zero meaning no expiry.
 * updateRechargeExposure changes the nested items in place, so any holder of those items sees the
 * change. equals and hashCode leave out utcDateTimeStamp, so two offers that differ only in expiry
 * compare equal.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 章节结束页，解锁章节信息
 */
data class ChapterEndTagChargeInfo(
    //支付方式
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    //支付标识
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("Title")
    val title: String = "",
    //金币充值
    @SerializedName("ChargeItem")
    val coinShopItem: CoinShopItem? = null,
    //每日金币
    @SerializedName("CardInfo")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,
    //SVip
    @SerializedName("SvipItem")
    val svipItem: SVIPCardInfo? = null,
    @SerializedName("UtcDateTimeStamp")
    val utcDateTimeStamp: Long = 0
) : Serializable {

    /**
     * 活动时间没有过期
     * @return true 没过期
     */
    fun isEffective(): Boolean {
        // Zero means the offer never expires.
        return if (utcDateTimeStamp == 0L) {
            true
        } else {
            val currentTime = System.currentTimeMillis()
            // Seconds become milliseconds; the offer stays effective while the current time is
            // strictly earlier.
            val eventTime = utcDateTimeStamp * 1000 // 接口给的是秒级，这里转换为毫秒级
            currentTime < eventTime
        }
    }


    /**
     * 刷新时间
     */
    fun updateRechargeExposure(costKey: String) {
        // An item is marked as exposed and stamped with the current time only if it is non-null,
        // still flagged needExpose and has a matching costKey. Each of the three items is checked
        // on its own, so one key can update several of them.
        if (coinShopItem?.needExpose == true && coinShopItem.costKey == costKey) {
            coinShopItem.needExpose = false
            coinShopItem.lastUpdateTime = System.currentTimeMillis()
        }

        if (cardInfo?.needExpose == true && cardInfo.costKey == costKey) {
            cardInfo.needExpose = false
            cardInfo.lastUpdateTime = System.currentTimeMillis()
        }

        if (svipItem?.needExpose == true && svipItem.costKey == costKey) {
            svipItem.needExpose = false
            svipItem.lastUpdateTime = System.currentTimeMillis()
        }
    }

    // utcDateTimeStamp 不参与比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChapterEndTagChargeInfo

        if (paymentList != other.paymentList) return false
        if (paySource != other.paySource) return false
        if (title != other.title) return false
        if (coinShopItem != other.coinShopItem) return false
        if (cardInfo != other.cardInfo) return false
        if (svipItem != other.svipItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paymentList.hashCode()
        result = 31 * result + paySource.hashCode()
        result = 31 * result + title.hashCode()
        // A null item contributes 0; utcDateTimeStamp is left out, matching equals.
        result = 31 * result + (coinShopItem?.hashCode() ?: 0)
        result = 31 * result + (cardInfo?.hashCode() ?: 0)
        result = 31 * result + (svipItem?.hashCode() ?: 0)
        return result
    }
}
