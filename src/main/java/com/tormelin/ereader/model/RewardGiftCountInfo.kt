/*
 * Holds one gift-count choice, with its label and amount from the JSON keys Name and Num, plus an
 * unmapped type that defaults to TYPE_NORMAL.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RewardGiftCountInfo(
    @SerializedName("Name")
    val content :String = "",
    @SerializedName("Num")
    var value :Int = 0,//值
    var type:Int = TYPE_NORMAL
):Serializable{
    companion object{
        const val TYPE_NORMAL = 0
        const val TYPE_CUSTOM = 1//自定义
    }
}
