package com.tormelin.ereader.push.base

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 消息推送push
 */
data class PushMessage(
    @SerializedName("msgid")
    val msgId: String = "",
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("nick")
    val nick: String = "",
    @SerializedName("head")
    val head: String = "",
    @SerializedName("touid")
    val toUid: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("newMsg")
    val newMsg: String = "",
    @SerializedName("ts")
    val ts: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("act")
    val act: String = "",
    @SerializedName("ts2")
    val ts2: String = "",
    @SerializedName("source")
    val source: String = "",
    @SerializedName("isvip")
    val isVip: String = "",
    @SerializedName("badge")
    val badge: Int = 0,
    @SerializedName("image")
    val image: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("btn")
    val btn: String = "",
    @SerializedName("tag")
    val tag: String = "",
    @SerializedName("sensorsdata")
    val sensorsdata: String = "",
    @SerializedName("push_style")
    val pushStyle: Int = -1,
    val isRealtimeAct: Boolean = false,
    val realtimeActType: Int = 0,
) : Serializable {
    /**
     * 新推送样式：pushStyle 未下发时为 -1
     */
    val isNewTypePush get() = pushStyle > -1
}
