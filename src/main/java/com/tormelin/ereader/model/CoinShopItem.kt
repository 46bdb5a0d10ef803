/*
 * CoinShopItem is one purchasable entry in the coin shop, built from server JSON through Gson
 * keys, with three client-only fields (selection, fetch time, read-page hint type) that have no
 * key. The time of construction is stored in lastUpdateTime, and the server's countdown seconds
 * are added to it to get the activity end time and the live remaining seconds. A selected SKU
 * variant is made by copying the item with that SKU's payment fields swapped in. Equality and
 * hashing are hand-written over a fixed subset of fields, and the display price is formatted on
 * demand by PayBizManager.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.repository.PayBizManager
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so an item can be created with no arguments.
 * Non-obvious defaults are code = 12 and couponId = "0". The end time is lastUpdateTime plus
 * actLeftTime seconds, plus one extra second only when actLeftTime > 0. For example, with
 * lastUpdateTime = T and actLeftTime = 10, the end time is T + 11000 ms. With actLeftTime = 0, the
 * end time is T and the remaining time is already zero or negative.
 */
data class CoinShopItem(
    // 每一项对应的ID
    @SerializedName("Id")
    var id: Int = 0,
    // 项名称
    @SerializedName("Title")
    val title: String = "",
    // 项描述
    @SerializedName("Detail")
    val detail: String = "",
    // 标签备注
    @SerializedName("Remark")
    val remark: String = "",
    // 提示语
    @SerializedName("TipStr")
    val tip: String = "",

    @SerializedName("ExtStr")
    var extStr: String = "",

    @SerializedName("ShopItemId")
    val shopItemId: Int = 0, // 商品 ID

    @SerializedName("ItemId")
    var itemId: String = "", // 支付用的商品字符串值

    @SerializedName("ShopItemType")
    val shopItemType: Int = 0,

    @SerializedName("TipColor")
    val tipColor: String = "",

    @SerializedName("Price")
    val price: Float = 0F, // 显示价格

    @SerializedName("IsDfault")
    val isDefault: Boolean = false,

    @SerializedName("ShopPayType")
    var shopPayType: Int = 0, // 支付类型

    @SerializedName("Percentage")
    var percentage: String = "", // 赠送金币的信息

    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = ArrayList(), // 对应的各个SKU项

    @SerializedName("Code")
    var code: Int = 12, // 币种

    @SerializedName("CouponRemark")
    var couponRemark: String = "",// 优惠券信息

    @SerializedName("CouponId")
    var couponId: String = "0",// 后台使用的优惠券id

    @SerializedName("ExtIcon")
    var extIconUrl: String = "",// 图标

    @SerializedName("CouponExtIcon")
    var couponExtIconUrl: String = "",// 优惠券图标

    @SerializedName("CanUseCoupon")
    val canUseCoupon: Boolean = false,// 是否可以使用优惠券

    @SerializedName("ChargeItemTag")
    val chargeItemTag: String = "",

    @SerializedName("ActLeftTime")
    val actLeftTime: Long = 0L, // 活动倒计时，单位秒

    @SerializedName("NeedExpose")
    var needExpose: Boolean = false, // 是否需要上报曝光

    @SerializedName("CostKey")
    val costKey: String = "",

    @SerializedName("OrignGiftMoneyStr")
    val originalGiftMoneyStr: String = "", // 送币额

    @SerializedName("CustomData")
    val payCustomData: String = "", // 自定义支付数据

    @SerializedName("CornerMark")
    val cornerMarkStr: String = "", // 角标

    @SerializedName("ExposureData")
    val exposureData: String = "", // 上报数据（服务器给）

    @SerializedName("RechargeSensorsData")
    val rechargeSensorsData: String = "", // 内购数据（服务器给）

    var isSelected: Boolean = false, // 是否选中,只用于客户端UI交互逻辑
    var lastUpdateTime: Long = System.currentTimeMillis(), // 客户端拉取数据的最后一次更新时间
    var isReadPagePayHintDMoreType: Boolean = false, // 是否阅读页支付提示的多档位类型
    ) : Serializable {

    // 延迟1s返回，让没过期的活动能多存活1s
    fun activityEndTime(): Long = lastUpdateTime + (actLeftTime + if (actLeftTime > 0) 1 else 0) * 1000

    /**
     * 用对应SKU项的数据复制出新的CoinShopItem
     */
    fun copyFromPaymentCorrespondingSkuItem(correspondingSkuItem: PaymentCorrespondingSkuItem): CoinShopItem {
        // Six payment fields are read from the SKU and tipStr is used directly as tip. Every other
        // field, including isSelected, lastUpdateTime and the SKU list itself, is carried over
        // unchanged.
        val itemId = correspondingSkuItem.itemId
        val extStr = correspondingSkuItem.extStr
        val id = correspondingSkuItem.id
        val code = correspondingSkuItem.code
        val shopPayType = correspondingSkuItem.shopPayType
        val percentage = correspondingSkuItem.percentage
        // copy is shallow, so the new item shares the same correspondingSkuItemList instance as
        // this one. Changing that list through either item affects both.
        return this.copy(
            tip = correspondingSkuItem.tipStr,
            extStr = extStr,
            id = id,
            itemId = itemId,
            shopPayType = shopPayType,
            percentage = percentage,
            code = code
        )
    }

    // 不比较曝光数据、内购数据及客户端状态字段
    override fun equals(other: Any?): Boolean {
        // Same reference means equal, with no field checks.
        if (this === other) return true
        // Rejects null and any object that is not a CoinShopItem.
        if (javaClass != other?.javaClass) return false

        // Smart cast so that other's fields can be read below.
        other as CoinShopItem

        // Numeric and boolean fields are compared first, and any mismatch returns false at once.
        if (id != other.id) return false
        if (shopItemId != other.shopItemId) return false
        if (shopItemType != other.shopItemType) return false
        if (price != other.price) return false
        if (isDefault != other.isDefault) return false
        if (shopPayType != other.shopPayType) return false
        if (code != other.code) return false
        if (canUseCoupon != other.canUseCoupon) return false
        // The countdown length is compared but lastUpdateTime is not. Two fetches with the same
        // actLeftTime are therefore equal even though their end times differ.
        if (actLeftTime != other.actLeftTime) return false
        if (needExpose != other.needExpose) return false
        if (title != other.title) return false
        if (detail != other.detail) return false
        if (remark != other.remark) return false
        if (tip != other.tip) return false
        if (extStr != other.extStr) return false
        if (itemId != other.itemId) return false
        if (tipColor != other.tipColor) return false
        if (percentage != other.percentage) return false
        // ArrayList equality compares the lists element by element, in order, using
        // PaymentCorrespondingSkuItem's equals.
        if (correspondingSkuItemList != other.correspondingSkuItemList) return false
        if (couponRemark != other.couponRemark) return false
        if (couponId != other.couponId) return false
        if (extIconUrl != other.extIconUrl) return false
        if (couponExtIconUrl != other.couponExtIconUrl) return false
        if (chargeItemTag != other.chargeItemTag) return false
        if (costKey != other.costKey) return false
        if (originalGiftMoneyStr != other.originalGiftMoneyStr) return false
        if (payCustomData != other.payCustomData) return false
        // cdTrackPosition is declared in the body and is also left out of the comparison.
        if (cornerMarkStr != other.cornerMarkStr) return false

        // Reached only when every compared field matches.
        return true
    }

    // Mixes exactly the fields compared in equals, using the multiply-by-31 pattern. This keeps
    // equal items on equal hashes, so any field added to or removed from equals must change here
    // too. Several of these fields are var, such as id, itemId and couponId. Changing one while
    // the item sits in a HashSet or is a HashMap key leaves it under a stale hash.
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + shopItemId
        result = 31 * result + shopItemType
        result = 31 * result + price.hashCode()
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + shopPayType
        result = 31 * result + code
        result = 31 * result + canUseCoupon.hashCode()
        result = 31 * result + actLeftTime.hashCode()
        result = 31 * result + needExpose.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + detail.hashCode()
        result = 31 * result + remark.hashCode()
        result = 31 * result + tip.hashCode()
        result = 31 * result + extStr.hashCode()
        result = 31 * result + itemId.hashCode()
        result = 31 * result + tipColor.hashCode()
        result = 31 * result + percentage.hashCode()
        result = 31 * result + correspondingSkuItemList.hashCode()
        result = 31 * result + couponRemark.hashCode()
        result = 31 * result + couponId.hashCode()
        result = 31 * result + extIconUrl.hashCode()
        result = 31 * result + couponExtIconUrl.hashCode()
        result = 31 * result + chargeItemTag.hashCode()
        result = 31 * result + costKey.hashCode()
        result = 31 * result + originalGiftMoneyStr.hashCode()
        result = 31 * result + payCustomData.hashCode()
        result = 31 * result + cornerMarkStr.hashCode()
        return result
    }

    // A getter-only property with no backing field, recomputed from itemId, title and code on
    // every read.
    val localPrice: String
        get() = PayBizManager.formatPrice("$itemId", title, code = code)

    // 活动真实剩余时间，根据当前系统时间计算，单位秒
    fun realActivityLeftTime() = (activityEndTime() - System.currentTimeMillis()) / 1000

    // 点击上报的位置
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
}
