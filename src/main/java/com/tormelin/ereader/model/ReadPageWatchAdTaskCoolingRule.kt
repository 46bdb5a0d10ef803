/*
 * Wraps a cooling switch and the list of ReadPageWatchAdTaskCoolingConfig steps read from
 * "CfgList", kept in JSON array order.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * When "CfgList" is absent, the list defaults to an empty ArrayList, so it can be iterated without
 * a null check.
 */
data class ReadPageWatchAdTaskCoolingRule (
    @SerializedName("IsOpenCooling")
    val enableCooling:Boolean = false,
    @SerializedName("CfgList")
    val coolingConfigList:ArrayList<ReadPageWatchAdTaskCoolingConfig> = arrayListOf()
) : Serializable
