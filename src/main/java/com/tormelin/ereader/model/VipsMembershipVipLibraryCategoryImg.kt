/*
 * Wraps a single category image address, read from the JSON key Img.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VipsMembershipVipLibraryCategoryImg(
    /**
     * 图片地址
     */
    @SerializedName("Img")
    val img: String = ""
) : Serializable
