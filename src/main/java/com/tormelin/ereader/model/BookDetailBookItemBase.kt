/*
 * Abstract Serializable base whose link is read from the Href key; sendId keeps its given value
 * until parsedSendId fills it from the link's sendid parameter.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.NdActionUtil
import com.google.gson.annotations.SerializedName

import java.io.Serializable

abstract class BookDetailBookItemBase(
    @SerializedName("Href")
    val link: String = "",
    var sendId: String = ""
) : Serializable {
    /**
     * 从 Href 的参数里取 sendid，取不到时为空串
     */
    fun parsedSendId() {
        sendId =
            NdActionUtil.parseAction(link)?.parsedActionParamsMap?.get("sendid")
                ?: ""
    }
}
