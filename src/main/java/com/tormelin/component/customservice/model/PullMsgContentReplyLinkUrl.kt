/*
 * Holds one reply link parsed from JSON: display text and its link.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgContentReplyLinkUrl(
    @SerializedName("text")
    var text: String = "",
    @SerializedName("link")
    var link: String = "",
)
