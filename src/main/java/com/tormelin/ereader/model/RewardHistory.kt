/*
 * One entry of a user's reward history: the resource rewarded, the amount as raw and display text,
 * the time, the author, a link and the gift sent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * giftNum is the only Int field; any key missing from the JSON falls back to an empty string or 0.
 */
data class RewardHistory(
    /*书名 AND 所属章节*/
    @SerializedName("ResName")
    val resName: String = "",
    /*赠送数量*/
    @SerializedName("RewardNum")
    val rewardNum: String = "",
    /*书封面_赠送礼物的图标*/
    @SerializedName("ResImg")
    val resImg: String = "",
    /*赠送时间*/
    @SerializedName("AddTime")
    val addTime: String = "",
    @SerializedName("ActionUrl")
    val actionUrl: String = "",
    /*作者*/
    @SerializedName("AuthorName")
    val authorName: String = "",
    /*礼物能量*/
    @SerializedName("RewardNumStr")
    val rewardNumStr: String = "",
    /*赠送的礼物图标*/
    @SerializedName("GiftIcon")
    val giftIcon: String = "",
    /*赠送的礼物名称*/
    @SerializedName("GiftName")
    val giftName: String = "",
    /*赠送礼物数量*/
    @SerializedName("GiftNum")
    val giftNum: Int = 0
) : Serializable
