/*
 * One Gson-mapped reading-history entry: a book, its last-read chapter and a link.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All values, ids and update time included, stay raw strings defaulting to empty.
 */
data class ReadHistoryData(
    @SerializedName("BookCover")
    val bookCover: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("ChapterName")
    val bookChapter: String = "",
    @SerializedName("ChapterId")
    val bookChapterId: String = "",
    @SerializedName("UpdateTime")
    val updateTime: String = "",
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Href")
    val link: String = ""
) : Serializable
