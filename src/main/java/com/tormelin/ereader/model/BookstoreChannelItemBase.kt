/*
 * Base for channel sub-items that keeps the Href link and a sendId that parsedSendId fills in.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.NdActionUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书城频道接口，子item基础数据
 */
abstract class BookstoreChannelItemBase(
    @SerializedName("Href")
    val link: String = "",
    var sendId: String = ""
)  : Serializable {

    /**
     * Reads the sendid parameter from link; if parsing gives null or lacks the key, sendId is set
     * to an empty string.
     */
    fun parsedSendId(){
        val action = NdActionUtil.parseAction(link)
        val params = action?.parsedActionParamsMap
        val sendId = params?.get("sendid")
        this.sendId = sendId ?: ""
    }
}
