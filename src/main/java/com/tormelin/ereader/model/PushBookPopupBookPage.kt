/*
 * Holds a push-book popup's book list and its change info, both parsed by Gson and defaulting to
 * empty objects.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PushBookPopupBookPage(
    @SerializedName("Books")
    val books: ArrayList<PushBookPopupBook> = ArrayList(),

    @SerializedName("ChangeInfo")
    val changeInfo: PushBookPopupChangeInfo = PushBookPopupChangeInfo(),
) : Serializable
