/*
 * Carries link and action strings for the bonus and welfare entry points on the bookshelf, the
 * bookstore and the read page, with each field mapped from a JSON key by Gson.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor and any absent key stays
 * an empty string.
 */
data class UserBonusLinkConfig(
    // 福利中心
    @SerializedName("WelfareCenterUrl")
    val welfareCenterUrl: String = "",

    // 书架签到
    @SerializedName("BookshelfActionSigned")
    val bookshelfActionSigned: String = "",

    // 书架点击状态
    @SerializedName("BookshelfActionSignIn")
    val bookshelfActionSignIn: String = "",

    // 书城点击
    @SerializedName("BookstoreActionBonus")
    val bookstoreActionBonus: String = "",
    //阅读页任务banner
    @SerializedName("ReadPageTaskCenterUrl")
    val readPageTaskCenterUrl: String = ""
) : Serializable
