/*
 * Gson model of a popup's channel, list and scheme ids and its current index, read from the key
 * CurrentIndx; each defaults to zero.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PushBookPopupChangeInfo(
    @SerializedName("ChannelId")
    val channelId: Int = 0,

    @SerializedName("ListId")
    val listId: Int = 0,

    @SerializedName("CurrentIndx")
    val currentIndex: Int = 0,

    @SerializedName("SchemeId")
    val schemeId: Int = 0,
) : Serializable
