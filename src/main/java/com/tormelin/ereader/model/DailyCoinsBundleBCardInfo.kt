/*
 * Holds one purchasable coin-bundle card that Gson fills from server JSON by the @SerializedName
 * keys, and derives display values from it. The activity countdown counts from lastUpdateTime,
 * which defaults to the moment the object is built, and adds the server's actLeftTime seconds.
 * Price strings come from ratios of the sell and original prices to the list price, which
 * PayBizManager formats together with itemId, title and code. Period labels are read from string
 * resources through CDApplication.instance, so that application instance must exist before any of
 * those getters run. copyFromPaymentCorrespondingSkuItem makes a SKU variant of a card, and equals
 * and hashCode are written out by hand over the same set of fields.
 */
package com.tormelin.ereader.model

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.AppBizUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Any field missing from the JSON keeps its default. So a card with no Price reads as 0f, and the
 * ratio getters below then take their fallback branches.
 */
data class DailyCoinsBundleBCardInfo(
    // region 余额
    @SerializedName("CardId") var id: Int = 0,
    @SerializedName("Title") val title: String = "",
    @SerializedName("OriginalTitle") val originalTitle: String = "",
    @SerializedName("ShopItemId") val shopItemId: Int = 0,
    @SerializedName("ItemId") var itemId: String = "",
    @SerializedName("Total") val total: Int = 0,
    @SerializedName("TotalOrgin") val totalOrigin: Int = 0,
    @SerializedName("AtOnceGetMoney") val atOnceGetMoney: Int = 0,
    @SerializedName("AtOnceGetGift") val atOnceGetGift: Int = 0,
    @SerializedName("AtOnceGetGiftOrgin") val atOnceGetGiftOrigin: Int = 0,
    @SerializedName("ExtPercent") val extPercent: String = "",
    @SerializedName("FinalMonthGetGift") val finalMonthGetGift: Int = 0,
    @SerializedName("FinalMonthGetGiftOrgin") val finalMonthGetGiftOrigin: Int = 0,
    @SerializedName("HasBuy") val hasBuy: Boolean = false,
    @SerializedName("ColorStyle") val cardType: Int = 0,
    @SerializedName("CanSignDays") val canSignDays: Int = 0,
    @SerializedName("ActLeftTime") val actLeftTime: Long = 0L,
    @SerializedName("IsTla") var isTla: Boolean = false,
    @SerializedName("AllItemIdList") val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    // endregion

    // region 其他
    @SerializedName("Code") var code: Int = 12,
    @SerializedName("ExtCardRewards") var extCardRewards: ArrayList<ExtCardRewards> = arrayListOf(),
    @SerializedName("Remark") val remark: String = "",
    @SerializedName("TotalStr") val totalStr: String = "",
    @SerializedName("TotalOrginStr") val totalOriginStr: String = "",
    @SerializedName("AtOnceGetMoneyStr") val atOnceGetMoneyStr: String = "",
    @SerializedName("AtOnceGetGiftStr") val atOnceGetGiftStr: String = "",
    @SerializedName("AtOnceGetGiftOrginStr") val atOnceGetGiftOriginStr: String = "",
    @SerializedName("FinalMonthGetGiftStr") val finalMonthGetGiftStr: String = "",
    @SerializedName("FinalMonthGetGiftOrginStr") val finalMonthGetGiftOriginStr: String = "",
    @SerializedName("NeedExpose") var needExpose: Boolean = false,
    @SerializedName("CostKey") val costKey: String = "",
    @SerializedName("CustomData") val payCustomData: String = "",
    @SerializedName("CornerMark") val cornerMarkStr: String = "",
    @SerializedName("ChargeType") val chargeType: Int = 0,
    @SerializedName("Price") val price: Float = 0f, // 定价
    @SerializedName("PriceTitleFloat") val priceTitleFloat: Float = 0f, // 卖价
    @SerializedName("OriginalTitleFloat") val originalTitleFloat: Float = 0f, // 原价
    @SerializedName("CardValidityType") val cardValidityType: Int = 1, // 周月季年
    @SerializedName("IsDefault") val isDefault: Boolean = false,
    @SerializedName("ExposureData") val exposureData: String = "",
    @SerializedName("ThirdSeal") val thirdSeal: PaymentCorrespondingSkuThirdSeal? = null,
    @SerializedName("ToPayInfo") val toPayInfo: PaymentTypeInfo? = null,
    @SerializedName("IsHide") val isHide: Boolean = false,
    // endregion

    // region 日均
    @SerializedName("AvgPriceForDayStr") val avgPriceForDayStr: String = "", // 日均价格
    @SerializedName("AvgPriceRatio") val avgPriceRatio: Float = 0f,
    @SerializedName("AvgPricePeriodType") val avgPricePeriodType: Int = 1,
    // endregion

    @SerializedName("RechargeSensorsData") val rechargeSensorsData: String = "",
    @SerializedName("FirstRechargeInfo") val firstRechargeInfo: FirstRechargeInfo? = null, // 首充礼金数据集合
    var lastUpdateTime: Long = System.currentTimeMillis(),
) : Serializable {

    // Adds one extra second when actLeftTime is positive, then converts to milliseconds. For
    // example, lastUpdateTime 1_000_000 and actLeftTime 59 give 1_000_000 + 60 * 1000 = 1_060_000.
    // A zero actLeftTime returns lastUpdateTime unchanged. realActivityLeftTime subtracts the
    // current time and divides by 1000, truncating toward zero, and it goes negative once the end
    // has passed.
    fun activityEndTime(): Long =
        lastUpdateTime + (actLeftTime + if (actLeftTime > 0) 1 else 0) * 1000

    /**
     * 活动有限时差, 应用此值, 以秒为单位
     */
    fun realActivityLeftTime(): Long =
        (activityEndTime() - System.currentTimeMillis()) / 1000

    // region 卡片计算相关
    fun getAvgPricePeriodStrFormat(localAvgPrice: String): String =
        when (avgPricePeriodType) {
            // Wraps the formatted average price in a per-period template: 2 is month, 3 is season,
            // 5 is day and 1 is week. Any other type returns the price string unchanged, with no
            // period text.
            2 -> AppBizUtils.getFormattedString(
                CDApplication.instance,
                R.string.package_monthprice_new,
                localAvgPrice
            ) // 月
            3 -> AppBizUtils.getFormattedString(
                CDApplication.instance,
                R.string.package_seasonprice_new,
                localAvgPrice
            ) // 季
            5 -> AppBizUtils.getFormattedString(
                CDApplication.instance,
                R.string.package_dayprice_new,
                localAvgPrice
            ) // 天
            1 -> AppBizUtils.getFormattedString(
                CDApplication.instance,
                R.string.package_weekprice_new,
                localAvgPrice
            ) // 周
            else -> localAvgPrice
        }

    // Gives only the period suffix, using the same type codes as getAvgPricePeriodStrFormat. An
    // unknown type yields an empty string, so callers can append the result without a null check.
    val avgPricePeriodStr: String
        get() = when (avgPricePeriodType) {
            2 -> CDApplication.instance.resources.getString(R.string.per_month) // 月
            3 -> CDApplication.instance.resources.getString(R.string.per_quarter) // 季
            5 -> CDApplication.instance.resources.getString(R.string.coin_pack_daily) // 日
            1 -> CDApplication.instance.resources.getString(R.string.per_week) // 周
            else -> ""
        }

    // Uses getOriginalPriceRatio, which falls back to 0 rather than 1, and never passes the
    // offer-price flag. Only the sell price below takes chargeType into account.
    val localOriginalPrice: String
        get() = PayBizManager.formatPrice(itemId, originalTitle, getOriginalPriceRatio(), code)

    // Formats the sell price from itemId, title, priceRatio and code. When isOfferPrice is true,
    // offerPrice is passed so the formatter can handle the offer charge type.
    val localPrice: String
        get() = PayBizManager.formatPrice(itemId, title, priceRatio, code, offerPrice = isOfferPrice)

    // Combines the card's priceRatio with the server's own avgPriceRatio and avgPriceForDayStr.
    // The period wording is added separately through getAvgPricePeriodStrFormat or
    // avgPricePeriodStr.
    val localAvgPrice: String
        get() = PayBizManager.formatAvgPrice(
            itemId,
            priceRatio,
            avgPriceForDayStr,
            avgPriceRatio,
            code,
            offerPrice = isOfferPrice
        )

    val priceRatio: Float
        get() {
            // Guards the division below, because a missing or zero list price would otherwise give
            // Infinity or NaN.
            if (price <= 0) {
                return 1f
            }

            // Shows how far the sell price is from the list price. For example, priceTitleFloat
            // 4.99 over price 9.99 gives about 0.4995.
            val ratio = priceTitleFloat / price
            // A zero or negative ratio, such as when PriceTitleFloat is absent, falls back to 1f.
            // The formatter then gets a neutral multiplier instead of zero.
            return if (ratio <= 0) 1f else ratio
        }

    // Mirrors priceRatio for the original price, but with a fallback of 0 instead of 1. A ratio of
    // exactly 0 is kept because the check is strict. For example, originalTitleFloat 19.98 over
    // price 9.99 gives 2.0.
    fun getOriginalPriceRatio(): Float {
        if (price <= 0) {
            return 0f
        }
        val ratio = originalTitleFloat / price
        return if (ratio < 0) 0f else ratio
    }

    // Labels the card's total validity period by cardValidityType: 2 is month, 3 is quarter, 4 is
    // year, 5 is days and 1 is week. Unlike avgPricePeriodStr, this mapping handles type 4.
    val pricePeriodStr: String
        get() = when (cardValidityType) {
            2 -> CDApplication.instance.resources.getString(R.string.package_total_month)
            3 -> CDApplication.instance.resources.getString(R.string.package_total_quarter)
            4 -> CDApplication.instance.resources.getString(R.string.package_total_year)
            // Uses the singular day string only when canSignDays is exactly 1. Any other count,
            // including 0, fills the placeholder template. For example, 7 gives the template
            // filled with "7".
            5 -> if (canSignDays == 1) CDApplication.instance.resources.getString(R.string.package_total_day)
            else AppBizUtils.getFormattedString(
                CDApplication.instance,
                R.string.package_total_day_placeholder,
                canSignDays.toString()
            )
            1 -> CDApplication.instance.resources.getString(R.string.package_total_week)
            else -> ""
        }

    // Charge type 2 marks an offer price. This flag changes how localPrice and localAvgPrice are
    // formatted.
    val isOfferPrice: Boolean
        get() = chargeType == 2

    // endregion

    fun copyFromPaymentCorrespondingSkuItem(correspondingSkuItem: PaymentCorrespondingSkuItem): DailyCoinsBundleBCardInfo {
        // Replaces only the listed SKU fields and keeps everything else from this card, including
        // price, lastUpdateTime, actLeftTime and avgPricePeriodType. Because price is not
        // replaced, priceRatio becomes the SKU's priceTitleFloat divided by this card's price. The
        // SKU's tipStr goes into extPercent and its extStr into atOnceGetGiftStr. cdTrackPosition
        // is declared in the class body, so the copy starts again from its initializer.
        return copy(
            id = correspondingSkuItem.id,
            title = correspondingSkuItem.title,
            originalTitle = correspondingSkuItem.originalTitle,
            itemId = correspondingSkuItem.itemId,
            extPercent = correspondingSkuItem.tipStr,
            code = correspondingSkuItem.code,
            totalStr = correspondingSkuItem.totalStr,
            atOnceGetMoneyStr = correspondingSkuItem.atOnceGetMoneyStr,
            atOnceGetGiftStr = correspondingSkuItem.extStr,
            cornerMarkStr = correspondingSkuItem.cornerMark,
            chargeType = correspondingSkuItem.chargeType,
            priceTitleFloat = correspondingSkuItem.priceTitleFloat,
            originalTitleFloat = correspondingSkuItem.originalTitleFloat,
            cardValidityType = correspondingSkuItem.cardValidityType,
            thirdSeal = correspondingSkuItem.thirdSeal,
            toPayInfo = correspondingSkuItem.toPayInfo,
            isHide = correspondingSkuItem.isHide,
            avgPriceForDayStr = correspondingSkuItem.avgPriceForDayStr,
            avgPriceRatio = correspondingSkuItem.avgPriceRatio
        )
    }

    // Compares every constructor field except lastUpdateTime and firstRechargeInfo, and ignores
    // cdTrackPosition. As a result, two cards built from the same data at different moments
    // compare equal. A new field must be added here and in hashCode to be counted.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class. A null other fails here because null's javaClass
        // is null.
        if (javaClass != other?.javaClass) return false

        other as DailyCoinsBundleBCardInfo

        if (id != other.id) return false
        if (shopItemId != other.shopItemId) return false
        if (total != other.total) return false
        if (totalOrigin != other.totalOrigin) return false
        if (atOnceGetMoney != other.atOnceGetMoney) return false
        if (atOnceGetGift != other.atOnceGetGift) return false
        if (atOnceGetGiftOrigin != other.atOnceGetGiftOrigin) return false
        if (finalMonthGetGift != other.finalMonthGetGift) return false
        if (finalMonthGetGiftOrigin != other.finalMonthGetGiftOrigin) return false
        if (hasBuy != other.hasBuy) return false
        if (cardType != other.cardType) return false
        if (canSignDays != other.canSignDays) return false
        if (actLeftTime != other.actLeftTime) return false
        if (isTla != other.isTla) return false
        if (code != other.code) return false
        // Float fields are compared as primitive values with !=. A NaN price would therefore never
        // equal itself, and the comparison is not done on their boxed hashes.
        if (price != other.price) return false
        if (needExpose != other.needExpose) return false
        if (originalTitleFloat != other.originalTitleFloat) return false
        if (priceTitleFloat != other.priceTitleFloat) return false
        if (cardValidityType != other.cardValidityType) return false
        if (isDefault != other.isDefault) return false
        if (isHide != other.isHide) return false
        if (chargeType != other.chargeType) return false
        if (avgPriceRatio != other.avgPriceRatio) return false
        if (avgPricePeriodType != other.avgPricePeriodType) return false
        if (title != other.title) return false
        if (originalTitle != other.originalTitle) return false
        if (itemId != other.itemId) return false
        if (extPercent != other.extPercent) return false
        // The list comparisons use ArrayList equality, so the elements must match in order and
        // each element's equals decides.
        if (correspondingSkuItemList != other.correspondingSkuItemList) return false
        if (extCardRewards != other.extCardRewards) return false
        if (remark != other.remark) return false
        if (totalStr != other.totalStr) return false
        if (totalOriginStr != other.totalOriginStr) return false
        if (atOnceGetMoneyStr != other.atOnceGetMoneyStr) return false
        if (atOnceGetGiftStr != other.atOnceGetGiftStr) return false
        if (atOnceGetGiftOriginStr != other.atOnceGetGiftOriginStr) return false
        if (finalMonthGetGiftStr != other.finalMonthGetGiftStr) return false
        if (finalMonthGetGiftOriginStr != other.finalMonthGetGiftOriginStr) return false
        if (costKey != other.costKey) return false
        if (payCustomData != other.payCustomData) return false
        if (cornerMarkStr != other.cornerMarkStr) return false
        if (exposureData != other.exposureData) return false
        if (thirdSeal != other.thirdSeal) return false
        if (toPayInfo != other.toPayInfo) return false
        if (avgPriceForDayStr != other.avgPriceForDayStr) return false
        if (rechargeSensorsData != other.rechargeSensorsData) return false

        return true
    }

    // Folds the same fields that equals checks, in the same order, with the usual multiply-by-31
    // step. This keeps equal cards producing equal hashes, which matters when cards are used as
    // keys or in sets.
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + shopItemId
        result = 31 * result + total
        result = 31 * result + totalOrigin
        result = 31 * result + atOnceGetMoney
        result = 31 * result + atOnceGetGift
        result = 31 * result + atOnceGetGiftOrigin
        result = 31 * result + finalMonthGetGift
        result = 31 * result + finalMonthGetGiftOrigin
        // Boolean, Long and Float fields go through hashCode(), while Int fields are added
        // directly. Overflow simply wraps around in Int arithmetic.
        result = 31 * result + hasBuy.hashCode()
        result = 31 * result + cardType
        result = 31 * result + canSignDays
        result = 31 * result + actLeftTime.hashCode()
        result = 31 * result + isTla.hashCode()
        result = 31 * result + code
        result = 31 * result + price.hashCode()
        result = 31 * result + needExpose.hashCode()
        result = 31 * result + originalTitleFloat.hashCode()
        result = 31 * result + priceTitleFloat.hashCode()
        result = 31 * result + cardValidityType
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + isHide.hashCode()
        result = 31 * result + chargeType
        result = 31 * result + avgPriceRatio.hashCode()
        result = 31 * result + avgPricePeriodType
        result = 31 * result + title.hashCode()
        result = 31 * result + originalTitle.hashCode()
        result = 31 * result + itemId.hashCode()
        result = 31 * result + extPercent.hashCode()
        result = 31 * result + correspondingSkuItemList.hashCode()
        result = 31 * result + extCardRewards.hashCode()
        result = 31 * result + remark.hashCode()
        result = 31 * result + totalStr.hashCode()
        result = 31 * result + totalOriginStr.hashCode()
        result = 31 * result + atOnceGetMoneyStr.hashCode()
        result = 31 * result + atOnceGetGiftStr.hashCode()
        result = 31 * result + atOnceGetGiftOriginStr.hashCode()
        result = 31 * result + finalMonthGetGiftStr.hashCode()
        result = 31 * result + finalMonthGetGiftOriginStr.hashCode()
        result = 31 * result + costKey.hashCode()
        result = 31 * result + payCustomData.hashCode()
        result = 31 * result + cornerMarkStr.hashCode()
        result = 31 * result + exposureData.hashCode()
        // A null nullable field contributes 0, which matches equals treating two nulls as equal.
        result = 31 * result + (thirdSeal?.hashCode() ?: 0)
        result = 31 * result + (toPayInfo?.hashCode() ?: 0)
        result = 31 * result + avgPriceForDayStr.hashCode()
        // rechargeSensorsData is the last field folded in, so the hash is fully fixed at this
        // point. lastUpdateTime and firstRechargeInfo are left out, the same as in equals.
        result = 31 * result + rechargeSensorsData.hashCode()
        return result
    }

    // 点击上报的位置
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
}
