/*
 * Holds the Gson model of a card offer: its title, button text and action, counts and price as
 * both numbers and display strings, and flags for exposure and selection. Each parameter has a
 * default.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * needExpose and isSelected are vars, so they can change after parsing; isSelected has no
 * SerializedName, so Gson maps it by its field name.
 */
data class UserNewCardInfo(
    @SerializedName("Title") val title: String = "",
    @SerializedName("BtnName") val btnName: String = "",
    @SerializedName("NdAction") val ndAction: String = "",
    @SerializedName("BonusProportion") val bonusProportion: String = "",
    @SerializedName("LimitTimeSeconds") val limitTimeSeconds: Long = 0,
    @SerializedName("TotalOrgin") val totalOrigin: Int = 0,
    @SerializedName("Total") val total: Int = 0,
    @SerializedName("TotalOrginStr") val totalOriginStr: String = "0",
    @SerializedName("TotalStr") val totalStr: String = "0",
    @SerializedName("Price") val price: String = "0",
    @SerializedName("HasRecommendCrads") val hasRecommendCards: Boolean = false,
    @SerializedName("NeedExpose") var needExpose: Boolean = false,
    @SerializedName("CostKey") val costKey: String = "",
    var isSelected: Boolean = false
) : Serializable
