/*
 * Models the gift screen response: both balances, the offered gifts, gift records, send counts and
 * the author, each read from its @SerializedName JSON key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a key absent from the JSON leaves 0, an empty list or an empty
 * author.
 */
data class RewardGiftPage(
    /*
    * 虚拟币余额(驼币)
    * */
    @SerializedName("CoinsBalance")
    val coinsBalance: Int = 0,
    /*
    * 能量值余额（点券）
    * */
    @SerializedName("PointsBalance")
    val pointsBalance: Int = 0,
    /*
    * 礼物列表
    * */
    @SerializedName("GiftList")
    val giftList: ArrayList<RewardGiftInfo> = arrayListOf(),

    /*
    * 礼物使用列表
    * */
    @SerializedName("RecordList")
    val giftRecordList: ArrayList<RewardGiftRecordInfo> = arrayListOf(),
    /*
    * 赠送数量列表
    * */
    @SerializedName("NumList")
    val giftCountList: ArrayList<RewardGiftCountInfo> = arrayListOf(),

    /*
    * 作者信息
    * */
    @SerializedName("AuthorInfo")
    val authorInfo: RewardAuthorInfo = RewardAuthorInfo()
) : Serializable
