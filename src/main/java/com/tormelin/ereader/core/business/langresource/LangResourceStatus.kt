/*
 * Download details for a language's resources: a resource URL and a picture URL, each paired with
 * an MD5 value from the reply.
 */
package com.tormelin.ereader.core.business.langresource

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LangResourceStatus(
    @SerializedName("ResourceUrl")
    val strResourceUrl: String="",
    @SerializedName("FileMD5")
    val strFileMD5: String="",
    @SerializedName("PicResourceUrl")
    val picResourceUrl: String = "",
    @SerializedName("PicFileMD5")
    val picFileMD5: String = ""
) : Serializable
