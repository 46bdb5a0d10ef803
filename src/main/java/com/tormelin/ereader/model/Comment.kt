package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书评数据类
 */
data class Comment(
    @SerializedName("CommentId")
    val commentId: String = "",
    @SerializedName("SenderId")
    val senderId: String = "",
    @SerializedName("SenderName")
    val senderName: String = "",
    @SerializedName("HeadUrl")
    val headUrl: String = "",
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Content")
    val content: String = "",
    @SerializedName("Score")
    val score: Int = 0,
    @SerializedName("SendTime")
    val sendTime: String = "",
    @SerializedName("HasSupport")
    var hasSupport: Boolean = false,
    @SerializedName("SupportNum")
    var supportCount: Int = 0,
    @SerializedName("CommentNum")
    var commentCount: Int = 0,
    @SerializedName("IsTop")
    val isTop: Boolean = false,
    @SerializedName("IsAuthor")
    val isAuthor: Boolean = false,
    @SerializedName("HeroLvImgUrl")
    val heroLvImgUrl: String = "",
    @SerializedName("SenderLvImg")
    val senderLvImg: String = "",
    @SerializedName("ChapterId")
    val chapterId: Long = 0,
    @SerializedName("ChapterName")
    val chapterName: String = "",
    @SerializedName("ReplyList")
    val replyList: ArrayList<ReplyComment> = arrayListOf(),
    @SerializedName("IconUrl")
    val iconUrlList: ArrayList<String> = arrayListOf(),
    var emojiContent : CharSequence = ""
) : Serializable
