/*
 * Holds one page of a book's chapter list, read from JSON through Gson's SerializedName mappings,
 * along with the reader's ad, watermark and watch-ad task settings. Every field has a default, so
 * a key missing from the JSON leaves an empty string, zero, empty list or default object. isFull
 * is the only mutable field: isFullBook reads it and setFullBookOwned overwrites it.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The two base URL fields have no SerializedName, so Gson matches them by their Kotlin names,
 * normalBaseUrl and vipBaseUrl.
 */
data class ChapterListPage(

    val normalBaseUrl: String = "",
    val vipBaseUrl: String = "",

    @SerializedName("pandanotes")
    val chapterList: ArrayList<Chapter> = ArrayList(),

    @SerializedName("pageinfo")
    val pagination: Pagination = Pagination(),

    @SerializedName("isfull")
    var isFull: String = "",

    @SerializedName("FullPrice")
    val fullPrice: Int = 0,

    @SerializedName("FullPrice_original")
    val fullPriceOriginal: Int = 0,

    @SerializedName("FooterAdList")
    val footerAdList: ArrayList<ReadFooterAd> = ArrayList(),

    // 付费章节底部广告配置
    @SerializedName("ShowAdEveryChapterNum")
    val showAdEveryPaidChapterNum: Int = 0,

    @SerializedName("ChapterEndDelAd")
    val chapterEndRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(),

    @SerializedName("ChapterEndAdList")
    val paidChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(),

    // 免费章节底部广告配置
    /** 每间隔多少章显示一章插入广告 */
    @SerializedName("ShowAdEveryFreeChapterNum")
    val showAdEveryFreeChapterNum: Int = 0,

    /** 阅读器底部广告 */
    @SerializedName("ChapterEndAdFreeList")
    val freeChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(),

    @SerializedName("ReadPageInsertAdInfo")
    val pageInsertAdConfig: PageInsertAdConfig = PageInsertAdConfig(),

    @SerializedName("MenuDelAd")
    val menuRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(),

    @SerializedName("ReadPageActivityInfo")
    val watchAdTaskActivityInfo: ReadPagePopupTaskEntryInfo = ReadPagePopupTaskEntryInfo(),

    @SerializedName("CoolingRule")
    val watchAdTaskCoolingRule: ReadPageWatchAdTaskCoolingRule = ReadPageWatchAdTaskCoolingRule(),

    @SerializedName("Watermark")
    val watermarkList: ArrayList<ReadPageWatermark> = ArrayList(),

) : Serializable {

    fun isFullBook(): Boolean {
        // Compares against "3" ignoring case, so an empty or any other value gives false.
        return isFull.equals("3", true)
    }

    fun setFullBookOwned() {
        // Stores "2", so isFullBook returns false after this call.
        isFull = "2"
    }

}
