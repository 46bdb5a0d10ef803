/*
 * Holds one page of pulled messages, read from the JSON key MsgList.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike the sibling models, this list has no default value.
 */
data class PullMsgListPage(
    @SerializedName("MsgList")
    val msgList: ArrayList<PullMsg>,
)
