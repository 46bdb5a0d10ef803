/*
 * Page-insert ad settings, with helpers that clamp the chapter interval and check whether the
 * config is usable.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 阅读页插屏广告配置
 */
data class PageInsertAdConfig(
    @SerializedName("EveryNum")
    val everyNum: Int = 0, // 间隔章节
    @SerializedName("ChapterType")
    val chapterType: Int = 0,
    @SerializedName("AdmobAdList")
    val pageInsertAdList: ArrayList<PageInsertAd> = ArrayList()
): Serializable{
    /**
     * A zero or negative interval becomes 1, so -3 gives 1 while 4 stays 4.
     */
    fun getFixedEveryNum(): Int{
        return if (everyNum <= 0){ 1 } else { everyNum }
    }

    /**
     * Requires everyNum of at least 0, chapterType of 1, 2 or 3, and at least one ad.
     */
    fun isValid(): Boolean{
        return everyNum >= 0 && (chapterType == 1 || chapterType == 2 || chapterType == 3) && pageInsertAdList.size > 0
    }
}
