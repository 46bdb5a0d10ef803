/*
 * Holds one banner in a channel block; the base class adds the Href link and a sendId.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Timer defaults to 1000 when the key is absent; IsShowBar and CanNotChange arrive as Int values.
 */
data class BookstoreChannelItemBanner(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("Timer")
    val duration: Long = 1000L,
    @SerializedName("IsShowBar")
    val isShowBar: Int = 0,
    @SerializedName("CanNotChange")
    val canNotChange: Int = 0
) : BookstoreChannelItemBase()
