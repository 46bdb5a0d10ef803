/*
 * Gson model for one subscription entry: a style number plus optional new-bonus, SVIP and VIP
 * cards that stay null when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isPlayNumberAnimationTarget has no SerializedName, so Gson matches it only by its field name; it
 * is a var and can change after parsing.
 */
data class ChapterPreviewSubsItem(
    @field:SerializedName("Style") val style: Int = 0,
    @field:SerializedName("NewBonus") val newBonus: DailyCoinsBundleBCardInfo? = null,
    @field:SerializedName("Svip") val svip: SVIPCardInfo? = null,
    @field:SerializedName("Vip") val vip: SVIPCardInfo? = null,
    var isPlayNumberAnimationTarget: Boolean = false,
) : Serializable
