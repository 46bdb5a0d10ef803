/*
 * Describes one coupon: Gson fills the first ten fields from the JSON keys in their SerializedName
 * annotations, while the last six carry no key and are marked as kept by the program for list
 * display.
 */
package com.tormelin.ereader.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CouponItem(
    @SerializedName("ID")
    val id: String = "0",
    @SerializedName("Money")
    val money: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Desc")
    var desc: String = "",
    @SerializedName("ExpireTime")
    val expireTime: String = "",
    @SerializedName("NeedCharge")
    val needCharge: Int = 0,
    @SerializedName("ExtText")
    val extText: String = "",
    @SerializedName("EndTime")
    val endTime: String = "",
    @SerializedName("CouponRemark")
    val couponRemark: String = "",
    @SerializedName("CouponExtIcon")
    val couponExtIconUrl: String = "",
    //---以下变量由程序维护----
    var isLocal: Boolean = false,
    var donotUse: Boolean = false,
    var isSelected: Boolean = false,
    var shortDesc: String = "",//优惠券简短内容
    var needExpand: Boolean = false,//优惠券备注展开用字段
    var expanded: Boolean = false//优惠券备注否已展开

) : Parcelable {
}
