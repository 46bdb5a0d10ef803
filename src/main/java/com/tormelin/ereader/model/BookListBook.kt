/*
 * Describes one book entry in a book list as read from JSON by Gson, mapping the server's keys to
 * renamed properties. Since every constructor parameter has a default, keys missing from the JSON
 * keep those defaults. sendId has no key rename and is meant to be filled afterwards by calling
 * parseSendId.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.NdActionUtil
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookListBook(
    @SerializedName("author")
    val author: String = "",
    @SerializedName("bookId")
    val bookId: String = "",
    @SerializedName("category")
    val category: String = "",
    @SerializedName("cover")
    val coverUrl: String = "",
    @SerializedName("introduce")
    val description: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("readNum")
    val readNum: String = "",
    @SerializedName("readNumText")
    val readNumStr: String = "",
    @SerializedName("score")
    val score: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("TagList")
    val tagList: ArrayList<String> = arrayListOf(),
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("BuyoutPrice")
    val fixedPrice: Int = 0,
    @SerializedName("PriceType")
    val priceType: Int = 0,
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    var sendId: String = ""
) : Serializable {

    // Takes the "sendid" parameter from the action url; leaves sendId as is when the url is no action.
    fun parseSendId() {
        val action = NdActionUtil.parseAction(url) ?: return
        // If the parsed action carries no "sendid" parameter, any earlier sendId is replaced with
        // an empty string.
        sendId = action.parsedActionParamsMap["sendid"] as String? ?: ""
    }
}
