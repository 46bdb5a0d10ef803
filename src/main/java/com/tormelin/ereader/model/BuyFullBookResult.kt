/*
 * Holds the Gson-parsed result of buying a full book; every field has a default value, so a
 * missing key leaves an empty string or zero.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key imgUrl is read into imageUrl; every other key has the same name as its property.
 */
data class BuyFullBookResult(
    @SerializedName("downloadUrl")
    val downloadUrl: String = "",
    @SerializedName("imgUrl")
    val imageUrl: String = "",
    @SerializedName("linkUrl")
    val linkUrl: String = "",
    @SerializedName("money")
    val money: Int = 0,
    @SerializedName("giftMoney")
    val giftMoney: Int = 0,
    @SerializedName("need")
    val need: Int = 0
) : Serializable
