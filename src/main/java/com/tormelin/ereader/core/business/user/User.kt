/*
 * Holds a user's account, profile, balance, membership and feature-flag data as read from JSON,
 * with each property bound to its JSON key by SerializedName and given a default for when that key
 * is absent. Mutable properties let callers update balances, profile and status in place, and the
 * two shop-type flags and the activity check are worked out from the stored fields each time they
 * are read.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, so Gson can build an instance with those defaults and then overwrite only the keys
 * present in the JSON. lastUpdateTime has no SerializedName, so it maps under its own field name
 * and otherwise holds the creation time; as a constructor property it takes part in equals and
 * hashCode, so two copies differing only in that timestamp compare unequal.
 */
data class User(
    @SerializedName("Account")
    val account: String = "",

    @SerializedName("UserId")
    val userId: Long = 0L,

    @SerializedName("NickName")
    val nickname: String = "",

    @SerializedName("Sex")
    val sex: Int = 1,

    @SerializedName("Money")
    var money: Int = 0,

    @SerializedName("GiftMoney")
    var giftMoney: Int = 0,

    @SerializedName("SignIn")
    var hasSignIn: Boolean = false,

    @SerializedName("UserHeadImg")
    var headImgUrl: String = "",

    @SerializedName("IsAutoAccount")
    var isAutoAccount: Boolean = false,

    @SerializedName("Birthday")
    var birthday: String = "",

    @SerializedName("ActivityUrl")
    var activityUrl: String = "",

    @SerializedName("ActivityImg")
    var activityImg: String = "",

    @SerializedName("HasRealName")
    var hasRealName: Boolean = false,

    @SerializedName("EMail")
    var email: String = "",

    @SerializedName("EmailBoundStatus")
    var isEmailBound: Boolean = false,

    @SerializedName("Phone")
    var phone: String = "",

    @SerializedName("Province")
    var province: String = "",

    @SerializedName("City")
    var city: String = "",

    @SerializedName("Country")
    var country: String = "",

    @SerializedName("Facebook")
    var facebook: String = "",

    @SerializedName("Introduction")
    var introduction: String = "",

    @SerializedName("ShowNewPeople")
    var showNewPeople: Boolean = false,

    @SerializedName("ReadTimeStrV2")
    var readTimeStr: String = "",

    @SerializedName("MonthCardExpireTime")
    var signCardExpireTimeStr: String = "",

    @SerializedName("Vip")
    var vipInfo: UserVipInfo = UserVipInfo(),

    @SerializedName("HeadFrameUrl")
    var headFrameUrl: String = "",

    @SerializedName("UserShopType")
    var userShopType: Int = 1,

    @SerializedName("BonusIsShowRedPoint")
    val bonusIsShowRedPoint: Int = 0,

    @SerializedName("BookStoreWelfareShow")
    val bookstoreWelfareShow: Boolean = false,

    @SerializedName("BookStoreBounsSub")
    val bookstoreWelfareTitle: String = "",

    @SerializedName("BookStoreWelfareRedPoint")
    val bookstoreWelfareRedPoint: Boolean = false,

    @SerializedName("LangListIsShow")
    val showChangeLanguage: Int = 0,

    @SerializedName("EmailNeedBound")
    var isEmailNeedBound: Boolean = true,

    @SerializedName("IsOpenSignPush")
    val isOpenCheckInReminder: Boolean = true,

    @SerializedName("DefaultPage")
    val defaultPage: Int = 1,

    @SerializedName("BonusLink")
    val bonusLinkConfig: UserBonusLinkConfig = UserBonusLinkConfig(),

    @SerializedName("CardInfo")
    val cardInfo: UserNewCardInfo? = null,

    @SerializedName("UserGroupType")
    val userGroupType: Int = 0,

    @SerializedName("SvipInfo")
    val svipInfo: SVIPInfo = SVIPInfo(),

    @SerializedName("HasUMP")
    val hasUmp: Boolean = false,

    @SerializedName("CardModuleList")
    val cardModuleList: ArrayList<UserCardModuleInfo> = arrayListOf(),

    @SerializedName("AdInitType")
    val adInitType: Int = 3,

    var lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {

    // With the default userShopType of 1, a user whose JSON lacks that key counts as a coin shop
    // user.
    val isCoinShopUser: Boolean
        get() = userShopType == 1
    // Any userShopType other than 1 or 2, such as 0 or 3, leaves both this and isCoinShopUser
    // false.
    val isCoinShopBUser: Boolean
        get() = userShopType == 2

    // Gson may leave these fields null despite the non-null types
    fun hasActivityAd(): Boolean =
        !activityImg.isNullOrEmpty() && !activityUrl.isNullOrEmpty()
}
