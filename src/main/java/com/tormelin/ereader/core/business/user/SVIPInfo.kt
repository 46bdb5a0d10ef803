/*
 * A serializable holder, mapped from JSON by Gson, for a super VIP title, rule text, expiry text
 * and an action string; every field defaults to empty.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SVIPInfo(
    //标题
    @SerializedName("Title")
    val title: String = "",
    //跳转NA
    @SerializedName("NdAction")
    val ndAction: String = "",
    //文案
    @SerializedName("RuleText")
    val ruleText: String = "",
    //过期标题推介
    @SerializedName("ExpireTime")
    val expireTime: String = ""
) : Serializable
