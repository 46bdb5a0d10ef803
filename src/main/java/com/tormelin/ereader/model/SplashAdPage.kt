/*
 * Wraps the list of splash ads read from the PandaAdvInfoList key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SplashAdPage(
    @SerializedName("PandaAdvInfoList")
    val adList: ArrayList<SplashAd> = ArrayList()
) : Serializable
