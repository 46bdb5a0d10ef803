/*
 * Pairs the two optional end-of-chapter blocks read from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterEndPushPage(
    @SerializedName("EndChapterPush")
    val chapterEndRecommendInfo: ChapterEndRecommendInfo? = null,
    @SerializedName("TagChargeInfo")
    val chapterEndTagChargeInfo: ChapterEndTagChargeInfo? = null
) : Serializable {

    /**
     * A null block counts as false, so the page is effective when either present block is; both
     * null gives false.
     */
    fun isEffective(): Boolean {
        return chapterEndRecommendInfo?.isEffective() == true
                || chapterEndTagChargeInfo?.isEffective() == true
    }
}
