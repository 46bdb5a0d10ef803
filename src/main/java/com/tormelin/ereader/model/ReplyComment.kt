/*
 * Holds one reply to a comment as Gson parses it, with each JSON key mapped to a property through
 * its SerializedName annotation.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults. hasSupport, supportCount and emojiContent are var and can
 * change after parsing.
 */
data class ReplyComment(
    @SerializedName("ReplyId")
    val replyId: String = "",
    @SerializedName("SenderId")
    val senderId: String = "",
    @SerializedName("SenderName")
    val senderName: String = "",
    @SerializedName("HeadUrl")
    val headUrl: String = "",
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    @SerializedName("Content")
    val content: String = "",
    @SerializedName("ReplyTime")
    val replyTime: String = "",
    @SerializedName("ToName")
    val toName: String = "",
    @SerializedName("IsAuthor")
    val isAuthor: Boolean = false,
    @SerializedName("IconUrl")
    val iconUrlList: ArrayList<String> = arrayListOf(),
    @SerializedName("HasSupport")
    var hasSupport: Boolean = false,
    @SerializedName("SupportNum")
    var supportCount: Int = 0,
    var emojiContent: CharSequence = ""
) : Serializable
