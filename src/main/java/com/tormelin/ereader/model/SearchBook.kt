package com.tormelin.ereader.model

import com.tormelin.ereader.util.GsonBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @param spannedAuthorName 用于显示的作者名文本，加载后单独设置
 * @param spannedBookName 用于显示的书名文本，加载后单独设置
 * @param spannedIntroduce 用于显示的简介文本，加载后单独设置
 */
data class SearchBook(
    @SerializedName("author") val author: String = "",
    @SerializedName("AuthorIcon") val authorIcon: String = "",
    @SerializedName("bookId") val bookId: String = "",
    @SerializedName("BookStatusTip") val bookStatusTip: String = "",
    @SerializedName("CornerMark") val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("cover") val coverUrl: String = "",
    @SerializedName("Genre") val category: String = "",
    @SerializedName("introduce") val introduce: String = "",
    @JsonAdapter(GsonBooleanTypeAdapter::class)
    @SerializedName("isFull") val isFull: Boolean = false,
    @SerializedName("name") val name: String = "",
    @SerializedName("readNum") val readNum: String = "",
    @SerializedName("score") val score: String = "",
    @SerializedName("OtherInfo") val tagList: ArrayList<SearchBookTagInfo> = arrayListOf(),
    var spannedAuthorName: CharSequence = "",
    var spannedBookName: CharSequence = "",
    var spannedIntroduce: CharSequence = "",
) : Serializable
