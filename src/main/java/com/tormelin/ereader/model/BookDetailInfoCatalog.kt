package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *目录信息
 *ActionUrl	ChapterIndex	ChapterName
 */
data class BookDetailInfoCatalog(
    @SerializedName("ChapterId")
    val chapterId: Int = 0,
    @SerializedName("ChapterIndex")
    val chapterIndex: Int = 0,
    @SerializedName("ChapterName")
    val chapterName: String = "",
    @SerializedName("ActionUrl")
    val link: String = "",
    @SerializedName("UpdateRemark")
    val updateRemark: String = "",
) : Serializable
