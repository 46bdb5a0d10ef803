/*
 * Describes one top recommendation book parsed by Gson. It carries display text, online-read and
 * first-chapter links and identifiers, and whether the book is already collected.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Score and ReadNumStr are stored as strings, so their text stays as received. inBookshelf comes
 * from HasCollect and is false when that key is missing, while the other missing keys leave empty
 * strings.
 */
data class BookshelfTopRecommendBook(
    @SerializedName(value = "BookId")
    val bookId: String = "",
    @SerializedName(value = "BookName")
    val bookName: String = "",
    @SerializedName(value = "CoverImg")
    val coverImgUrl: String = "",
    @SerializedName(value = "Author")
    val author: String = "",
    @SerializedName(value = "CName")
    val categoryName: String = "",
    @SerializedName(value = "Score")
    val score: String = "",
    @SerializedName(value = "ReadNumStr")
    val readNumStr: String = "",
    @SerializedName(value = "Intro")
    val introduction: String = "",
    @SerializedName(value = "ReadOnlineHref")
    val readOnlineHref: String = "",
    @SerializedName(value = "FirstChapterUrl")
    val firstChapterUrl: String = "",
    @SerializedName(value = "FirstChapterId")
    val firstChapterId: String = "",
    @SerializedName(value = "FirstChapterName")
    val firstChapterName: String = "",
    @SerializedName(value = "HasCollect")
    val inBookshelf: Boolean = false
) : Serializable
