/*
 * Holds one purchasable card package as Gson parses it from JSON keyed by each SerializedName, and
 * derives display text, price ratios and a countdown from it. Localized text is read from
 * CDApplication's app context on every access, and the formatted prices come from PayBizManager
 * using itemId, code and the ratios computed here. lastUpdateTime anchors the countdown, because
 * actLeftTime is counted from it by activityEndTime and then realActivityLeftTime.
 * copyFromPaymentCorrespondingSkuItem swaps one SKU's fields into a new instance, and the
 * hand-written equals and hashCode cover the same set of fields.
 */
package com.tormelin.ereader.model

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.AppBizUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson can then leave any key missing from the JSON at the default shown here. lastUpdateTime has
 * no SerializedName, so it is set to the clock time when the object is built.
 */
data class SVIPCardInfo(
    @SerializedName("Id")
    val id : Int = 0,
    @SerializedName("Title")
    val title : String = "",
    @SerializedName("OriginalTitle")
    val originalTitle : String = "",
    @SerializedName("CornerMark")
    val cornerMarkStr : String = "",
    @SerializedName("ActLeftTime")
    val actLeftTime: Long = 0,
    @SerializedName("NeedExpose")
    var needExpose: Boolean = true,
    @SerializedName("CostKey")
    val costKey : String = "",
    @SerializedName("RuleText")
    val ruleText : String = "",
    @SerializedName("ShopItem")
    val shopItemId : Int = 0,
    @SerializedName("ItemId")
    val itemId : String = "",
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName("Code")
    var code: Int = 12,
    @SerializedName("BtnText")
    val btnText: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("LocalizedSubTitle")
    val localizedSubTitle: String = "",
    @SerializedName("SvipType")
    val svipType: Int = 0,
    @SerializedName("CustomData")
    val payCustomData: String = "",
    @SerializedName("BtnTextIsPrice")
    val btnTextIsPrice: Boolean = false,//按钮文本字段是否是价格
    @SerializedName("SubTitleIsPrice")
    val subTitleIsPrice: Boolean = false,//副标题字段是否是价格
    @SerializedName("ChargeType")
    val chargeType: Int = 0,
    @SerializedName("Price")
    val price: Float = 0.0F,
    @SerializedName("OriginalTitleFloat")
    val originalTitleFloat: Float = 0.0F, //本地化原价
    @SerializedName("PriceTitleFloat")
    val priceTitleFloat: Float = 0.0F, //本地化售价
    @SerializedName("CardValidityType")
    val cardValidityType: Int = 1,// 卡包时效
    @SerializedName("IsDefault")
    val isDefault: Boolean = false,//是否默认选中
    @SerializedName("ExposureData")
    val exposureData : String = "",//曝光数据
    @SerializedName("ThirdSeal")
    val thirdSeal : PaymentCorrespondingSkuThirdSeal? = null,
    @SerializedName("ToPayInfo")
    val toPayInfo : PaymentTypeInfo? = null,//卡包支付相关信息
    @SerializedName("IsHide")
    val isHide : Boolean = false,
    @SerializedName("Days")
    val days : Int = 0,
    @SerializedName("AvgPriceForDayStr")
    val avgPriceForDayStr : String = "",
    @SerializedName("AvgPriceRatio")
    val avgPriceRatio : Float = 0.0f,
    @SerializedName("AvgPricePeriodType")
    val avgPricePeriodType : Int = 1,//平均价格的周期
    @SerializedName("RechargeSensorsData")
    val rechargeSensorsData: String = "",//上报神策数据
    @SerializedName("FirstRechargeInfo")
    val firstRechargeInfo: FirstRechargeInfo? = null,
    var lastUpdateTime: Long = System.currentTimeMillis()
    ) : Serializable {

    //活动结束时间
    fun activityEndTime(): Long {
        // Converts the seconds left into an absolute millisecond time, adding one extra second
        // when any time is left. Example: lastUpdateTime 1_000_000 and actLeftTime 30 give
        // 1_000_000 + 31 * 1000 = 1_031_000. An actLeftTime of 0 returns lastUpdateTime itself.
        return lastUpdateTime + (actLeftTime + if (actLeftTime > 0) 1 else 0) * 1000
    }

    //卡件有效期显示文字
    val pricePeriodStr: String
        get() {
            // Picks the wording from cardValidityType on every read, with nothing cached. Values
            // outside 1 to 5 give an empty string.
            return when(cardValidityType){
                1 -> CDApplication.appContext.resources.getString(R.string.package_total_week)
                2 -> CDApplication.appContext.resources.getString(R.string.package_total_month)
                3 -> CDApplication.appContext.resources.getString(R.string.package_total_quarter)
                4 -> CDApplication.appContext.resources.getString(R.string.package_total_year)
                // Type 5 is the only case that reads days. Exactly 1 uses the plain day string,
                // and any other count, including 0, is put into the placeholder string.
                5 -> if (days == 1) CDApplication.appContext.resources.getString(R.string.package_total_day)
                else AppBizUtils.getFormattedString(CDApplication.appContext, R.string.package_total_day_placeholder, days.toString())
                else -> ""
            }
        }

    //平均价格周期文字描述
    val avgPricePeriodStr: String
        get() {
            // There is no branch for 4, so 4 and every other unlisted value give an empty string.
            return when(avgPricePeriodType){
                1 -> CDApplication.appContext.resources.getString(R.string.per_week)
                2 -> CDApplication.appContext.resources.getString(R.string.per_month)
                3 -> CDApplication.appContext.resources.getString(R.string.per_quarter)
                5 -> CDApplication.appContext.resources.getString(R.string.coin_pack_daily)
                else -> ""
            }
        }
    //是否为会员
    val isVip: Boolean
        get() {
            // True only for this one shopItemId value. The default 0 and every other id give
            // false.
            return shopItemId == 850
        }

    val isFreeTrial: Boolean
        get() {
            // Only svipType 1 counts as a free trial, so the default 0 does not.
            return svipType == 1
        }

    // 售价比值:priceTitleFloat/price
    val priceRatio: Float
        get() {
            // Falls back to 1 when price is not positive or the ratio would be zero or negative,
            // so callers never get a scaling factor below or at zero. Example: priceTitleFloat 7.5
            // over price 5 gives 1.5.
            return if(price<=0)1f else {
                val ratio = priceTitleFloat / price
                if (ratio <= 0) 1f
                else ratio
            }
        }

    // 原价比值:originalTitleFloat/price
    val originalPriceRatio: Float
        get() {
            // Unlike priceRatio, the fallback here is 0 and a ratio of exactly 0 is kept. Example:
            // originalTitleFloat 10 over price 5 gives 2, and price 0 gives 0.
            return if(price<=0)0f else {
                val ratio = originalTitleFloat / price
                if (ratio < 0) 0f
                else ratio
            }
        }

    //实时获取活动剩余时间
    fun realActivityLeftTime(): Long{
        // Integer division truncates toward zero, so 1_500 ms left gives 1 and -500 ms gives 0.
        // The result only turns negative once at least a full second has passed beyond the end
        // time.
        return (activityEndTime() - System.currentTimeMillis())/1000
    }
    //是否为优惠价格
    val isOfferPrice: Boolean
        get() {
            // Only chargeType 2 counts as an offer. This flag is passed on to localPrice and
            // localAvgPrice.
            return chargeType == 2
        }

    // Built from originalTitle and originalPriceRatio, and unlike the other two price strings it
    // passes no offer flag.
    val localOriginalPrice: String
        get() = PayBizManager.formatPrice(itemId, originalTitle, originalPriceRatio, code)

    // Recomputed on every read from btnText and priceRatio, so it follows any change in the fields
    // it reads.
    val localPrice: String
        get() = PayBizManager.formatPrice(itemId, btnText, priceRatio, code, isOfferPrice)

    // Combines the per-day string and its own ratio with priceRatio and the offer flag, recomputed
    // on every read.
    val localAvgPrice: String
        get() = PayBizManager.formatAvgPrice(itemId, priceRatio, avgPriceForDayStr, avgPriceRatio, code, isOfferPrice)

    // Returns a new instance in which only the listed fields come from the SKU. title, price,
    // days, originalTitleFloat, actLeftTime and lastUpdateTime are kept, so the countdown is
    // unaffected. The copy holds the same correspondingSkuItemList reference. Because copy runs
    // the constructor, tipStr and cdTrackPosition in the result hold their initial empty values.
    fun copyFromPaymentCorrespondingSkuItem(correspondingSkuItem : PaymentCorrespondingSkuItem): SVIPCardInfo{
        // The corner mark is replaced only when the SKU has a non-empty one. Otherwise the current
        // cornerMarkStr stays.
        if (!correspondingSkuItem.cornerMark.isNullOrEmpty()){
            return copy(
                id = correspondingSkuItem.id,
                originalTitle = correspondingSkuItem.originalTitle,
                cornerMarkStr = correspondingSkuItem.cornerMark,
                itemId = correspondingSkuItem.itemId,
                code = correspondingSkuItem.code,
                btnText = correspondingSkuItem.btnText,
                subTitle = correspondingSkuItem.subTitle,
                localizedSubTitle = correspondingSkuItem.localizedSubTitle,
                svipType = correspondingSkuItem.svipType,
                chargeType = correspondingSkuItem.chargeType,
                priceTitleFloat = correspondingSkuItem.priceFloat,
                cardValidityType = correspondingSkuItem.cardValidityType,
                thirdSeal = correspondingSkuItem.thirdSeal,
                toPayInfo=correspondingSkuItem.toPayInfo,
                isHide = correspondingSkuItem.isHide,
                avgPriceForDayStr = correspondingSkuItem.avgPriceForDayStr,
                avgPriceRatio = correspondingSkuItem.avgPriceRatio
            )
        }else {
            return copy(
                id = correspondingSkuItem.id,
                originalTitle = correspondingSkuItem.originalTitle,
                itemId = correspondingSkuItem.itemId,
                code = correspondingSkuItem.code,
                btnText = correspondingSkuItem.btnText,
                subTitle = correspondingSkuItem.subTitle,
                localizedSubTitle = correspondingSkuItem.localizedSubTitle,
                svipType = correspondingSkuItem.svipType,
                chargeType = correspondingSkuItem.chargeType,
                priceTitleFloat = correspondingSkuItem.priceFloat,
                cardValidityType = correspondingSkuItem.cardValidityType,
                thirdSeal = correspondingSkuItem.thirdSeal,
                toPayInfo=correspondingSkuItem.toPayInfo,
                isHide = correspondingSkuItem.isHide,
                avgPriceForDayStr = correspondingSkuItem.avgPriceForDayStr,
                avgPriceRatio = correspondingSkuItem.avgPriceRatio
            )
        }
    }

    // firstRechargeInfo 与 lastUpdateTime 不参与比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A class check rather than an is check, so only another SVIPCardInfo can be equal.
        if (javaClass != other?.javaClass) return false

        other as SVIPCardInfo

        // Primitive fields are compared before strings and nested objects, so cheap mismatches
        // exit first. tipStr and cdTrackPosition are also left out of the comparison.
        if (id != other.id) return false
        if (actLeftTime != other.actLeftTime) return false
        if (needExpose != other.needExpose) return false
        if (shopItemId != other.shopItemId) return false
        if (code != other.code) return false
        if (price != other.price) return false
        if (svipType != other.svipType) return false
        if (btnTextIsPrice != other.btnTextIsPrice) return false
        if (subTitleIsPrice != other.subTitleIsPrice) return false
        if (chargeType != other.chargeType) return false
        if (originalTitleFloat != other.originalTitleFloat) return false
        if (priceTitleFloat != other.priceTitleFloat) return false
        if (cardValidityType != other.cardValidityType) return false
        if (isDefault != other.isDefault) return false
        if (isHide != other.isHide) return false
        if (days != other.days) return false
        if (avgPriceRatio != other.avgPriceRatio) return false
        if (avgPricePeriodType != other.avgPricePeriodType) return false
        if (title != other.title) return false
        if (originalTitle != other.originalTitle) return false
        if (cornerMarkStr != other.cornerMarkStr) return false
        if (costKey != other.costKey) return false
        if (ruleText != other.ruleText) return false
        if (itemId != other.itemId) return false
        if (correspondingSkuItemList != other.correspondingSkuItemList) return false
        if (btnText != other.btnText) return false
        if (subTitle != other.subTitle) return false
        if (localizedSubTitle != other.localizedSubTitle) return false
        if (payCustomData != other.payCustomData) return false
        if (exposureData != other.exposureData) return false
        if (thirdSeal != other.thirdSeal) return false
        if (toPayInfo != other.toPayInfo) return false
        if (avgPriceForDayStr != other.avgPriceForDayStr) return false
        if (rechargeSensorsData != other.rechargeSensorsData) return false

        return true
    }

    // Mixes exactly the fields that equals compares, in the same order, with the usual 31
    // multiplier. Overflow simply wraps, so two objects that are equal always get the same hash.
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + actLeftTime.hashCode()
        result = 31 * result + needExpose.hashCode()
        result = 31 * result + shopItemId
        result = 31 * result + code
        result = 31 * result + price.hashCode()
        result = 31 * result + svipType
        result = 31 * result + btnTextIsPrice.hashCode()
        result = 31 * result + subTitleIsPrice.hashCode()
        result = 31 * result + chargeType
        result = 31 * result + originalTitleFloat.hashCode()
        result = 31 * result + priceTitleFloat.hashCode()
        result = 31 * result + cardValidityType
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + isHide.hashCode()
        result = 31 * result + days
        result = 31 * result + avgPriceRatio.hashCode()
        result = 31 * result + avgPricePeriodType
        result = 31 * result + title.hashCode()
        result = 31 * result + originalTitle.hashCode()
        result = 31 * result + cornerMarkStr.hashCode()
        result = 31 * result + costKey.hashCode()
        result = 31 * result + ruleText.hashCode()
        result = 31 * result + itemId.hashCode()
        result = 31 * result + correspondingSkuItemList.hashCode()
        result = 31 * result + btnText.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + localizedSubTitle.hashCode()
        result = 31 * result + payCustomData.hashCode()
        result = 31 * result + exposureData.hashCode()
        result = 31 * result + (thirdSeal?.hashCode() ?: 0)
        result = 31 * result + (toPayInfo?.hashCode() ?: 0)
        result = 31 * result + avgPriceForDayStr.hashCode()
        result = 31 * result + rechargeSensorsData.hashCode()
        return result
    }

    // 提示语; the card shows it only while no countdown runs.
    @SerializedName("TipStr")
    val tipStr: String = ""

    // 点击上报的位置
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
}
