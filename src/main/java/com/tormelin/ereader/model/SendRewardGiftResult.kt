/*
 * Holds the gift icon, effect and author image and nickname that Gson reads from a reward-gift
 * reply, each empty when its key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SendRewardGiftResult(
    @SerializedName("GiftIcon")
    val giftIcon: String = "",
    @SerializedName("GiftEffect")
    val giftEffect: String ="",
    @SerializedName("AuthorImg")
    val authorImg: String="",
    @SerializedName("AuthorNick")
    val authorNick: String="",
):Serializable
