package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 图书详情页， 开始阅读、首章预览数据
 */
data class BookDetailFirstChapter(
    @SerializedName("FirstChapterName")
    val firstChapterName: String = "",
    @SerializedName("FirstChapterUrl")
    val firstChapterUrl: String = "",
    @SerializedName("StartReadingHref")
    val startReadLink: String = ""
) : Serializable
