/*
 * Holds one book from an author's list as decoded from JSON, with each property bound to its
 * capitalized key through SerializedName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults rather than null.
 */
data class AuthorBookItem(
    @SerializedName("BookId")val bookId:String = "",
    @SerializedName("Title")val bookName:String = "",
    @SerializedName("Tags")val tags:ArrayList<AuthorBookItemTag> = ArrayList(),
    @SerializedName("Introduce")val introduction:String = "",
    @SerializedName("CornerMark")val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("StartReadingHref")val startReadLink:String = "",
    @SerializedName("Img")val coverUrl:String = "",
    @SerializedName("ReadNum")val readNum:String = "",
    @SerializedName("Author")val authorName:String = "",
    @SerializedName("WordCount")val wordCount:String = "",
    @SerializedName("Sort")val sort:Int = 0,
    @SerializedName("Price")val price:Int = 0,
    @SerializedName("PriceType")val priceType:Int = 0,
    @SerializedName("BuyoutPrice")val buyoutPrice:Int = 0,
    @SerializedName("Star")val star:Double = 0.0,
) : BookDetailBookItemBase()
