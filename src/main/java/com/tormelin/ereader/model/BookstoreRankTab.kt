/*
 * Gson reads one ranking tab into this serializable class: its id, name, channel and count, plus
 * the id, type, URL and label of its "more" entry.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so JSON keys that are absent keep these values; the key "more"
 * fills moreUrl.
 */
data class BookstoreRankTab(

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("moreId")
    val moreId: String = "",

    @SerializedName("moreType")
    val moreType: Int = 0,

    @SerializedName("more")
    val moreUrl: String = "",

    @SerializedName("moreText")
    val moreText: String = "",

    /**
     * 接口化频道
     */
    @SerializedName("channel")
    val channel: Int = 0,

    @SerializedName("count")
    val count: Int = 0,

    ) : Serializable
