package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 图书详情页， 书评
 */
data class BookDetailComment(
    @SerializedName("Comments")
    val commentList: ArrayList<Comment> = arrayListOf(),
    @SerializedName("CommentCount")
    var count: Int = 0
) : Serializable
