package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/**
 * 客服消息
 */
data class PullMsg(
    @SerializedName("msgid") var msgId: Long = 0L,
    @SerializedName("uid") var uid: String = "",
    @SerializedName("nick") var nickname: String = "",
    @SerializedName("head") var headUrl: String = "",
    @SerializedName("HeadFrameUrl") var headFrameUrl: String = "",
    @SerializedName("touid") var toUid: String = "",
    @SerializedName("msg") var msg: PullMsgContent = PullMsgContent(),
    @SerializedName("ts") var timestampStr: String = "",
    @SerializedName("tsInMillis") var timestampInMillis: Long = 0L,
    @SerializedName("act") var ndActionStr: String = "",
    @SerializedName("isvip") var isVip: Int = 0,
    @SerializedName("TrackPosition") var cdTrackPosition: String = ""
)
