/*
 * Holds one evaluation tag parsed from JSON: a type code, a name, two icon URLs and a list of tag
 * strings.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgContentEvaluate(
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("iconUrl")
    var iconUrl: String = "",
    @SerializedName("hoverIconUrl")
    var hoverIconUrl: String = "",
    @SerializedName("tagStr")
    var tagStrList: ArrayList<String> = arrayListOf(),
)
