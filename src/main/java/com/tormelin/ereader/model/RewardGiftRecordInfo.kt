/*
 * One gift record row: gift icon and title, sender nick and image, with sentCount and sentStr both
 * kept as text, so no number is parsed.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RewardGiftRecordInfo(
    @SerializedName("GiftIcon")
    val giftIcon: String = "",
    @SerializedName("GiftTitle")
    val giftTitle: String = "",
    @SerializedName("Nick")
    val nick: String = "",
    @SerializedName("UserImg")
    val userImg: String = "",
    @SerializedName("SentCount")
    val sentCount: String = "",
    @SerializedName("SentStr")
    val sentStr: String = ""
) : Serializable
