/*
 * Holds one item that Gson fills from JSON, with each property bound to the capitalized key in its
 * SerializedName annotation. Every parameter has a default, so Kotlin generates a no-arg
 * constructor and missing keys keep these empty or zero values.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The Img key feeds headUrl, and UpCount stays a String, so counts need parsing before any
 * arithmetic.
 */
data class CommitSubCommentResultDataItem(
    @SerializedName("CommentID")
    val commentID: String = "",
    @SerializedName("Content")
    val content: String = "",
    @SerializedName("Img")
    val headUrl: String = "",
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    @SerializedName("IsCommentDetail")
    val isCommentDetail: Int = 0,
    @SerializedName("LevelImgUrl")
    val levelImgUrl: String = "",
    @SerializedName("NType")
    val nType: Int = 0,
    @SerializedName("ReplyHref")
    val replyHref: String = "",
    @SerializedName("StatInfo")
    val statInfo: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("UpCount")
    val upCount: String = "",
    @SerializedName("UserName")
    val userName: String = "",
    @SerializedName("UserNameHref")
    val userNameHref: String = ""
) : Serializable
