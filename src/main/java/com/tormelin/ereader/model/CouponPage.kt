/*
 * Holds one page of coupons from the JSON Items list plus its MaxId value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Absent keys leave an empty list and 0L.
 */
data class CouponPage(
        @SerializedName("Items")
        val itemList: ArrayList<CouponItem> = arrayListOf(),
        @SerializedName("MaxId")
        val maxId: Long = 0L
) : Serializable {

}
