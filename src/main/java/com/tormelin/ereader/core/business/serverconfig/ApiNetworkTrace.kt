/*
 * Gson maps the JSON keys enable, needDetail and hostList onto this Serializable record. Absent
 * keys default to false, false and an empty list.
 */
package com.tormelin.ereader.core.business.serverconfig

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

@Keep
data class ApiNetworkTrace(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("needDetail")
    val needDetail: Boolean = false,
    @SerializedName("hostList")
    val hostList: ArrayList<String> = arrayListOf()
) : Serializable
