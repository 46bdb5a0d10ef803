/*
 * Holds one chapter's charge and preview details, with each field filled from the JSON key named
 * in its SerializedName annotation. Every constructor parameter has a default, so Kotlin also
 * generates a no-argument constructor. Only autoBulkBuyStatus and isNewbieStatus can change after
 * construction, and switchAutoBulkBuyStatus is the one method that changes state.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 取每个章节的收费信息
 */
data class ChapterPreviewPage(
    @SerializedName("Money")
    val money:Int = 0,
    @SerializedName("GiftMoney")
    val giftMoney: Int = 0,
    @SerializedName("Need")
    val need: Int = 0,
    @SerializedName("IsMoneyEnough")
    val isMoneyEnough:Boolean = false,
    @SerializedName("DownloadUrl")
    val downloadUrl:String = "",
    @SerializedName("Type")
    val type:Int = 0,
    @SerializedName("ForAmountNotEnough")
    val previewInfo: ChapterPreviewInfo = ChapterPreviewInfo(),
    @SerializedName("Message")
    val message: String = "",
    @SerializedName("MessageStyle")
    val messageStyle: Int = 0,
    @SerializedName("PandaMulityWMLInfoList")
    val discountInfoList: ArrayList<ChapterDiscountInfo> = arrayListOf(),
    @SerializedName("Status")
    var autoBulkBuyStatus: Int = 0,
    @SerializedName("LockType")
    val lockType: Int = 0,
    @SerializedName("ChapterExclusivelyGiftResponse")
    val chapterCouponInfo: ChapterPreviewCouponInfo = ChapterPreviewCouponInfo(),
    @SerializedName("AdmobAdNew")
    val previewAd: ChapterPreviewAd? = null,
    @SerializedName("NewSignCardEntranceInfo")
    val newSignCardEntranceInfo: ChapterPreviewNewSignCardEntranceInfo? = null,
    @SerializedName("SpeedDescriptionNew")
    val sneakPreview: ChapterPreviewSneakPreview? = null,
    @SerializedName("UiType")
    val uiType: Int = 0, //0 旧半屏 1 新半屏
    @SerializedName("HalfScreenItem")
    val halfScreenItem: ChapterPreviewNewHalfScreenInfo? = null,
    @SerializedName("WholeBookBuyInfo")
    val fixedPriceBuyInfo: ChapterPreviewFixedPriceInfo? = null,
    //本书一本价，该字段标识是否为"一本价已购"状态，true为已购，false为非已购
    @SerializedName("IsWholeBookBuy")
    val isFixedPriceBuy: Boolean = false,
    @SerializedName("UserGroup")
    val userGroup: Int = 1, //用户类型
    @SerializedName("IsShowAutoBuyNext")
    val isShowAutoBuyNext: Int = 0, //半屏是否显示"自动购买下一章"
    @SerializedName("VipItem")
    val vipItemInfo: ChapterPreviewVipItemInfo? = null,

    //记录新人状态
    var isNewbieStatus: Boolean = false
):Serializable{

    // Flips the auto-buy setting in place. uiType decides whether the nested half-screen status or
    // the top-level autoBulkBuyStatus is flipped, and only one of them changes per call.
    fun switchAutoBulkBuyStatus(){
        // A uiType of 1 marks the new half-screen layout, so the nested status is used and
        // autoBulkBuyStatus is left untouched.
        if(uiType == 1){
            // If halfScreenItem or autoSubscribeNext is null, the call does nothing.
            halfScreenItem?.autoSubscribeNext?.apply {
                // Only 0 turns into 1, and any other value turns into 0, so a status of 2 becomes
                // 0.
                if(status == 0) status = 1 else status = 0
            }
        }else{
            // This works the same way as the nested toggle: 0 becomes 1, while 1 or 5 becomes 0.
            autoBulkBuyStatus = if(autoBulkBuyStatus == 0) 1 else 0
        }
    }
}
