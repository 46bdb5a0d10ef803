/*
 * Holds one recommended book decoded by Gson from PascalCase JSON keys: its cover, introduction,
 * online reading link and first chapter.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and any key
 * missing from the JSON keeps its empty string.
 */
data class EndBookRecommendBookInfo(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("ReadOnlineHref")
    val readOnlineHref: String = "",
    @SerializedName("FirstChapterUrl")
    val firstChapterUrl: String = "",
    @SerializedName("ChapterName")
    val chapterName: String = "",
) : Serializable
