/*
 * Holds one block of the bookstore channel response: a header, plus lists of books, tags and
 * banners that Gson reads, and a skipBooks counter that carries no SerializedName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书城频道接口，数据分组块
 */
data class BookstoreChannelItem(
    @SerializedName("Header")
    var header: BookstoreChannelItemHead = BookstoreChannelItemHead(),
    @SerializedName("Books")
    val books: ArrayList<BookstoreChannelItemBook> = arrayListOf(),
    @SerializedName("Tags")
    val tagList: ArrayList<BookstoreChannelItemTag> = arrayListOf(),
    @SerializedName("Banner")
    val banner: ArrayList<BookstoreChannelItemBanner> = arrayListOf(),

    var skipBooks : Int = 0 //客户端标记

) : Serializable {
    /*books、tagList、banner 都为空时视为无效数据*/
    fun isInvalidData() : Boolean {
        // isNullOrEmpty also accepts a null list, for example when the JSON sends an explicit
        // null; a single banner with no books or tags still gives false.
        return books.isNullOrEmpty() && tagList.isNullOrEmpty() && banner.isNullOrEmpty()
    }
}
