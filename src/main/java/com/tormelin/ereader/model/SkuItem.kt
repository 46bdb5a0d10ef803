/*
 * Describes one purchasable item by id, integer price and title, read by Gson from those keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SkuItem(
    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("Title")
    val title: String = ""
) : Serializable
