/*
 * Holds the app configuration sent by the server, with each @SerializedName giving the JSON key,
 * which for several fields differs from the Kotlin property name (for example "bookstorewintime"
 * maps to bookstoreRecentReadDismissTime). Every constructor parameter has a default, so the class
 * can also be built with no arguments. It implements Serializable so it can go through Java
 * serialization. The one derived value turns the turn-page limit from seconds into milliseconds
 * with a fallback.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ServerConfig(
    @SerializedName("apiNetworkTrace")
    val apiNetworkTrace: ApiNetworkTrace = ApiNetworkTrace(),  //  API监控
    @SerializedName("webViewCache")
    val webViewCache: WebViewCacheConfig = WebViewCacheConfig(),  // 离线包配置

    @SerializedName("myBackpackUrl")
    val myBackpackUrl: String = "",  // 我的背包URL
    @SerializedName("usercenterActionBindEmail")
    val userCenterActionBindEmail: String = "",  //  个人中心绑定邮箱
    @SerializedName("readBackgroundShopUrl")
    val readBackgroundShopUrl: String = "",  //  阅读写真背景挂件商城
    @SerializedName("readFileExpireInterval")
    val readFileExpireInterval: Float = 0f,  // 章节文件清理间隔
    @SerializedName("watchAdFreezeTime")
    val watchAdFreezeTime: Long = 10L,  //  观看广告冻结时间
    @SerializedName("localPushDefaultAction")
    val localPushDefaultAction: String = "",  //  本地推送中的默认跳转

    @SerializedName("maxTurnpagesTimeSec")
    val maxTurnPageTimeSec: Int = 50, // 最大阅读章节时间（单位：s）

    @SerializedName("appOpenAdIntervalAndroid")
    val appOpenAdInterval: Long = 0, //广告间隔时长

    @SerializedName("bookstorewintime")
    val bookstoreRecentReadDismissTime: Int = 20,//书城最近阅读模块 收起后 重置时间

    @SerializedName("apm")
    val apm: APMConfig = APMConfig(),

    @SerializedName("FAQ")
    val userHelpCenterUrl: String = "", //常见问题

    @SerializedName("userPrivacyProtocol")
    val privacyPolicyUrl: String = "", //隐私政策

    @SerializedName("userServiceProtocol")
    val termsOfServiceUrl: String = "", // 服务条款

    @SerializedName("autoRenewalProtocol")
    val autoRenewalAgreementUrl: String = "", // 自动续费协议

    @SerializedName("SubscriptionManageAndroid")
    val googlePlaySubscriptionManagerUrl: String = "https://play.google.com/store/account/subscriptions",

    @SerializedName("amountAnimationTimeInterval")
    val amountAnimationTimeInterval: Float = 0f,

    ) : Serializable {

    // Recomputed on each read from maxTurnPageTimeSec, for example 50 gives 50000 and 120 gives
    // 120000.
    val fixedMaxTurnPageTimeMillis: Long
        get() {
            // Zero or negative seconds, such as a server sending 0, fall back to 50000 ms,
            // matching the 50 s default.
            if (maxTurnPageTimeSec <= 0) {
                return 50000L
            }
            // Multiplying by the Long 1000L widens before multiplying, so large Int values cannot
            // overflow Int.
            return maxTurnPageTimeSec * 1000L
        }
}
