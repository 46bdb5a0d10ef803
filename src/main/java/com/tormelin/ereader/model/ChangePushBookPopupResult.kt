/*
 * Wraps the Gson-parsed BookInfo object, falling back to an empty PushBookPopupBookPage when that
 * key is missing.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChangePushBookPopupResult(
    @SerializedName("BookInfo")
    val pushBookPopupBookPage: PushBookPopupBookPage = PushBookPopupBookPage()
) : Serializable
