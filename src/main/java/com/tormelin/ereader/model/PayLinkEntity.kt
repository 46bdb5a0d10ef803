/*
 * Holds three payment link variants, a normal URL, a scheme URL and an app link URL, mapped from
 * JSON keys by Gson.
 */
package com.tormelin.ereader.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class, so the Gson field mapping still
 * works after minification.
 */
@Keep
data class PayLinkEntity(
    //普通地址
    @SerializedName("NormalUrl")
    val normalLink: String = "",
    @SerializedName("SchemeUrl")
    val schemeUrl: String = "",
    @SerializedName("ApplinkUrl")
    val appLinkUrl: String = "",
) : Serializable {}
