/*
 * Holds one book's detail record, which Gson fills from JSON keys such as "BookId" and "Title",
 * nesting the corner mark, market info, tag list and catalog types.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and fields absent
 * from the JSON keep these defaults when Gson builds through it. Score and star default to "0".
 * descExpanded has no serialized name, so Gson matches it by field name, and it can change after
 * parsing.
 */
data class BookDetailInfo(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("ChapterId")
    val chapterId: Int = 0,
    @SerializedName("Title")
    val name: String = "",
    @SerializedName("Author")
    val authorName: String = "",
    @SerializedName("Category")
    val category: String = "",
    @SerializedName("CategoryUrl")
    val categoryLink: String = "",
    @SerializedName("BookRemark")
    val bookRemark: String = "",
    @SerializedName("AgeTag")
    val ageTag: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("MarketInfo")
    var marketInfo: BookDetailInfoMarket = BookDetailInfoMarket(),
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("Tags")
    val tags: ArrayList<BookDetailInfoTag> = arrayListOf(),
    @SerializedName("Score")
    val score: String = "0",
    @SerializedName("Star")
    val star: String = "0",
    @SerializedName("ReadNum")
    val readNum: String = "",
    @SerializedName("WordCount")
    val wordCount: String = "",
    @SerializedName("Catalog")
    val catalog: BookDetailInfoCatalog = BookDetailInfoCatalog(),
    var descExpanded: Boolean = false,
) : Serializable
