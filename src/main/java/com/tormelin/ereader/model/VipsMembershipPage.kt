/*
 * Models the whole membership page as one Serializable object; Gson fills separate VIP and SVIP
 * blocks from distinct JSON keys, each with user info, reward task and benefit list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so missing keys leave empty lists; the nullable info and task
 * fields still need checks.
 */
data class VipsMembershipPage(
    @SerializedName("VipUInfo")
    val vipInfo: VipsMembershipVipInfo? = null,
    @SerializedName("RewardTaskVip")
    val vipRewordTask: VipsMembershipRewordTask? = null,
    @SerializedName("IconVipTextItems")
    val vipBenefitsList: ArrayList<VipsMembershipBenefit> = arrayListOf(),
    @SerializedName("UInfo")
    val svipInfo: VipsMembershipVipInfo? = null,
    @SerializedName("RewardTask")
    val svipRewordTask: VipsMembershipRewordTask? = null,
    @SerializedName("IconTextItems")
    val svipBenefitsList: ArrayList<VipsMembershipBenefit> = arrayListOf(),
    @SerializedName("CateForm")
    val vipLibraryInfo: VipsMembershipVipLibraryInfo = VipsMembershipVipLibraryInfo(),
    @SerializedName("Card")
    val recommendBookList: ArrayList<VipsMembershipRecommendBooksInfo> = arrayListOf(),
    @SerializedName("ShowVipView")
    val showVipView: Int = 0,
) : Serializable
