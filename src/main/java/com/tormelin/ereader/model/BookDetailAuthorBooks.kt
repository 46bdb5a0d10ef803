/*
 * Holds an author's other books, mapped from JSON keys by Gson annotations; parsedSendId forwards
 * the call to every book in the list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书籍信息页-作者其它作品
 */
data class BookDetailAuthorBooks(
    @SerializedName("AuthorId")
    val authorId: String = "",
    @SerializedName("Books")
    val bookList: ArrayList<AuthorBookItem> = arrayListOf(),
    @SerializedName("BookCount")
    val bookCount: Int = 0,
): Serializable {
    /**
     * 解析SendId参数
     */
    fun parsedSendId() {
        // An empty list makes this a no-op; items are visited in list order.
        bookList.forEach { item ->
            item.parsedSendId()
        }
    }
}
