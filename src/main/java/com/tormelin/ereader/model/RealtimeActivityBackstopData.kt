package com.tormelin.ereader.model

import com.tormelin.ereader.push.base.PushMessage
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * This is the fallback guide content from the server. Every key is optional and falls back to an
 * empty string or 0.
 */
data class RealtimeActivityBackstopData(
        @SerializedName("Title")
        val title: String = "",
        @SerializedName("SubTitle")
        val subTitle: String = "",
        @SerializedName("Image")
        val image: String = "",
        @SerializedName("ButtonText")
        val buttonText: String = "",
        @SerializedName("Url")
        val url: String = "",
        @SerializedName("Type")
        val type: Int = 0,
        @SerializedName("Source")
        val source: String =""
) : Serializable {
    /**
     * msgId is always the fixed value "999998". url goes into act and type into realtimeActType,
     * so code that reads this PushMessage must look in those fields. isRealtimeAct is always true.
     */
    fun toPushMessage(): PushMessage {
        return PushMessage(msgId = "999998",
                title = this.title, msg = this.subTitle, icon = this.image, btn = this.buttonText, act = this.url, isRealtimeAct = true, realtimeActType = this.type)
    }
}
