/*
 * Gson fills one pulled message's content from the JSON keys in the annotations. Every field has a
 * default, so absent keys stay empty or zero.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/**
 * An explicit JSON null can still put null into these non-null fields. That is why isEmptyContent
 * uses null-tolerant checks.
 */
data class PullMsgContent(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("picture")
    var picture: String = "",
    @SerializedName("bigPicture")
    var bigPicture: String = "",
    @SerializedName("content")
    var content: String = "",
    @SerializedName("messageType")
    var msgType: Int = 0,
    @SerializedName("replyId")
    var replyId: Long = 0,
    @SerializedName("linkUrl")
    var linkUrl: String = "",
    @SerializedName("replyLinkUrl")
    var replyLinkUrl: ArrayList<PullMsgContentReplyLinkUrl> = arrayListOf(),
    @SerializedName("evaluateTags")
    var evaluateTagList: ArrayList<PullMsgContentEvaluate> = arrayListOf(),
    @SerializedName("bookPic")
    var bookPic: String = "",
    @SerializedName("bookName")
    var bookName: String = "",
    @SerializedName("authorName")
    var authorName: String = "",
) {

    /**
     * Returns true only when picture, content, reply links, book name and link URL are all blank
     * or empty. Title, big picture, message type and evaluate tags are ignored.
     */
    fun isEmptyContent(): Boolean {
        // A content of three spaces counts as blank here.
        return picture.isNullOrBlank() && content.isNullOrBlank() && replyLinkUrl.isNullOrEmpty()
                && bookName.isNullOrBlank() && linkUrl.isNullOrBlank()
    }
}
