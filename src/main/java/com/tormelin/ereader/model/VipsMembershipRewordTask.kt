/*
 * Holds one reward task read from JSON, with a title, a subtitle and a link to open.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter defaults to an empty string, so Kotlin also provides a no-argument constructor.
 */
data class VipsMembershipRewordTask(
    /**
     * 标题
     */
    @SerializedName("Title")
    val title: String = "",


    /**
     * 副标题
     */
    @SerializedName("SubTitle")
    val subTitle: String = "",

    /**
     * 跳转链接
     */
    @SerializedName("Link")
    val link: String = ""
) : Serializable
