/*
 * Gson reads the confirmation text for a bulk purchase into this class: a payment message, a jump
 * URL and an optional tip about binding a new account.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * needTips arrives as an Int flag, not a Boolean, and value holds the text of that tip.
 */
data class BulkBuyConfirmContent(

    /**
     * 确认支付文案
     */
    @SerializedName("message")
    val message: String = "",

    /**
     * 跳转URL
     */
    @SerializedName("href")
    val href: String = "",

    /**
     * 是否需要绑定新号提示
     */
    @SerializedName("needTips")
    val needTips: Int = 0,

    /**
     * 绑定新号提示文案
     */
    @SerializedName("value")
    val value: String = ""
) : Serializable
