/*
 * Wraps the "Items" JSON array of book subscription offers, empty when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PurchaseAutoSubscriptionPage(
    @SerializedName("Items")
    val itemList: ArrayList<PurchaseAutoSubscription> = arrayListOf()
) : Serializable
