/*
 * Gson reads one server channel tab into this class: its id, type, title and an extra data string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreServerTab(

    @SerializedName("ChannelId")
    val id: Int = 0,

    @SerializedName("ChannelType")
    val channelType: Int = 0,

    @SerializedName("Title")
    val title: String = "",

    @SerializedName("ExtData")
    val extData: String = "",
) : Serializable {
    /**
     * Named codes for channelType; values other than 2 and 3 have no constant here.
     */
    companion object {

        /**
         * 分类
         */
         const val TYPE_CATEGORY = 2

        /**
         * 排行
         */
         const val TYPE_RANK = 3
    }
}
