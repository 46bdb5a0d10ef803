/*
 * Holds an on/off switch for Google order reporting, off by default, and the URL to report to,
 * mapped by Gson from "enable" and "url".
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GoogleOrderReport(
    //默认false 不开启谷歌订单上报
    @SerializedName("enable") val enable: Boolean = false,
    //上报订单的地址
    @SerializedName("url") val url: String = "https://mpay.example/GooglePlayClientNotify.ashx"
) : Serializable
