/*
 * Holds the charge and subscription item lists Gson reads from a reply, with a data hash, a
 * currency flag defaulting to 1 and an Int list under BlackItems.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SkuListPage(
    @SerializedName("ChargeItems")
    val inAppItemList: ArrayList<SkuItem> = arrayListOf(),
    @SerializedName("SubscriptionItems")
    val subsItemList: ArrayList<SkuItem> = arrayListOf(),
    @SerializedName("DataMd5")
    val dataMd5: String = "",
    @SerializedName("IsShowLocalizedCurrency")
    val isShowLocalizedCurrency: Int = 1,
    @SerializedName("BlackItems")
    val blackItemList: ArrayList<Int> = arrayListOf(),
) : Serializable {
    /**
     * True only when both item lists are empty, including when a reply omits both keys; BlackItems
     * content never affects it.
     */
    fun isRechargeItemNotChanged() = inAppItemList.isEmpty() && subsItemList.isEmpty()
}
