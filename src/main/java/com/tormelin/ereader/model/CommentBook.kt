package com.tormelin.ereader.model

import java.io.Serializable

/**
 * 书评书籍信息
 */
data class CommentBook(
    val author: String = "",
    val bookId: String = "",
    val commentCount: Int = 0,
    val cover: String = "",
    val name: String = "",
    val readNum: Int = 0,
    val score: String = "",
    val star: String = ""
) : Serializable
