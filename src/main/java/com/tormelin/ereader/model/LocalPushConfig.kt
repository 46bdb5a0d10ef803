/*
 * Local push settings mapped by Gson from JSON keys; the defaults turn sign-in push on at "12:00"
 * with default notification content.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocalPushConfig(
    @SerializedName("SignPushIsOpen")
    val isSignInPushOpen: Boolean = true,
    @SerializedName("PushTime")
    val pushTime: String = "12:00",
    @SerializedName("SignPushInfo")
    val pushNotificationInfo: LocalPushNotificationInfo = LocalPushNotificationInfo()
) : Serializable
