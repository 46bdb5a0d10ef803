/*
 * Holds the preview of a chapter that must be paid for, as Gson reads it from the JSON keys named
 * in @SerializedName: preview lines, unlock price, charge texts and link, footer links, and
 * optional nested shop and buy-now data.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, letting Gson keep
 * these defaults for keys missing from the JSON; rechargeBuyNowInfo alone is var and may be
 * replaced after parsing.
 */
data class ChapterPreviewInfo(
    /**
     * 获取章节预览内容
     */
    @SerializedName("FewLines")
    val previewContent: String = "",

    /**
     * 获取解锁费用
     */
    @SerializedName("ChargeMoney")
    val chargeMoney: Int = 0,


    /**
     * 获取尾链列表
     */
    @SerializedName("FootLinks")
    val footLinkList: ArrayList<ChapterPreviewFootLink> = arrayListOf(),


    /**
     * 充值跳转 URL
     */
    @SerializedName("ChargeUrl")
    val chargeUrl: String = "",


    /**
     * 章节解锁介绍
     */
    @SerializedName("ChargeDesc")
    val chargeDesc: String = "",

    /**
     * 解锁提示文案
     */
    @SerializedName("ChargeTip")
    val chargeTip: String = "",

    /**
     * 第二条解锁提示文案
     */
    @SerializedName("ChargeTip2")
    val chargeTip2: String = "",

    /**
     * 半屏 NewShopScreen
     */
    @SerializedName("NewShopScreen")
    val newShopInfo: ChapterPreviewNewShopInfo? = null,

    /**
     * 获取支持作者分隔符
     */
    @SerializedName("Separator")
    val supportAuthorStr: String = "",

    /**
     * 获取购买立即解锁信息
     */
    @SerializedName("ChargeBuyNow")
    var rechargeBuyNowInfo: ChapterPreviewRechargeBuyNowInfo? = null,
) : Serializable
