/*
 * Combines the switch for watch-video cooling with its list of per-count cooling steps.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * With no CfgList key the list stays empty rather than null.
 */
data class BookshelfWatchAdTaskCoolingRule(
    @SerializedName("IsOpenCooling")
    val enableCooling: Boolean = false, // 是否开启冷却
    @SerializedName("CfgList")
    val coolingConfigList: ArrayList<BookshelfWatchAdTaskCoolingConfig> = arrayListOf()
) : Serializable
