/*
 * Carries a card's id, title and expiry text, read by Gson from capitalised JSON keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ActiveCardInfo(
    @SerializedName("CardId")
    val cardId: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ExpireTime")
    val expireTime: String = "",

) : Serializable
