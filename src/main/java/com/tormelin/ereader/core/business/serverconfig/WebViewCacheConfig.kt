/*
 * Gson-mapped, serializable WebView cache settings: disabled by default, with a 104857600-byte
 * (100 MiB) size and an empty blacklist.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WebViewCacheConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("cacheSize")
    val cacheSize: Long = 104857600,
    @SerializedName("blackList")
    val blackList: ArrayList<String> = arrayListOf()
) : Serializable
