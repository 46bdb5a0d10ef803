/*
 * Pairs a card style number, default 2, with optional new-card and VIP blocks that stay null when
 * absent.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserCardModuleInfo(
    @SerializedName("Style")
    val style: Int = 2,
    @SerializedName("NewCardInfo")
    val newCardInfo: UserNewCardInfo? = null,
    @SerializedName("UserVIPInfo")
    val userVIPInfo: UserVipCardInfo? = null,
) : Serializable
