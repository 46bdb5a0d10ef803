/*
 * Pairs one comment with its reply list and a page count, all defaulting empty.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class CommentReplyListPage(
    val comment: Comment = Comment(),
    val pageCount: Int = 0,
    val replyList: ArrayList<ReplyComment> = arrayListOf()
) : Serializable
