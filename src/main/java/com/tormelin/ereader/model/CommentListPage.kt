/*
 * Groups a book, two comment lists and a page count into one Serializable value, with empty or
 * zero defaults.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class CommentListPage(
    val book: CommentBook = CommentBook(),
    val commentList: ArrayList<Comment> = arrayListOf(),
    val commentListByHot: ArrayList<Comment> = arrayListOf(),
    val pageCount: Int = 0
) : Serializable
