package com.tormelin.ereader.core.business

import android.content.Context
import android.content.pm.PackageManager
import com.tormelin.app.ereader.R
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper

/**
 * App-wide settings: the build's ids and keys come from resources (start_config.xml), the server's
 * base URL from the manifest meta-data SERVER_BASE_URL.
 */
object CDConfigs {

    lateinit var APP_KEY: String
    private lateinit var context: Context
    /**
     * The prefs are lazy so they open only after init has set context. Touching
     * facebookAnonymousId before init throws.
     */
    private val prefs by lazy { SharedPrefsHelper(context, "cdconfigs") }

    var isFirstInstallRun = false
    var appsflyerUID: String? = null
    var firebaseInstanceId: String? = null
    /**
     * Null is written as the empty string.
     */
    var facebookAnonymousId: String?
        get() = prefs.getString("facebookAnonymousId", "")
        set(value) = prefs.putString("facebookAnonymousId", value ?: "")

    /**
     * These getters read from context on every call, so they all need init to have run first.
     */
    val baseDirPath: String get() = context.filesDir.absolutePath
    val payMerchandiseId: String get() = context.getString(R.string.cd_pay_merchandise_id)
    val payRechargeItemConfigVersion: Int get() = context.resources.getInteger(R.integer.cd_pay_recharge_item_config_version)
    val isHuawei: Boolean get() = context.resources.getBoolean(R.bool.cd_is_huawei)
    val enableRealName: Boolean get() = context.resources.getBoolean(R.bool.cd_enable_real_name)

    private var sendId = ""
    private var sendIdKey = ""

    fun init(ctx: Context) {
        // The application context keeps this object from holding an activity; ctx is used only
        // when it is null.
        context = ctx.applicationContext ?: ctx
        APP_KEY = context.getString(R.string.cd_app_key)
    }

    /** The domestic build is the Simplified Chinese package; every other package is abroad. */
    fun isAbroad() = context.packageName != "com.tormelin.ereader3"

    /**
     * Each language check accepts both the domestic id and the abroad id of that language.
     */
    fun isSimplifiedChinese() = CDLanguageBizManager.currentLangId == CDLanguageBizManager.LANG_ID_SIMPLIFIED_CHINESE
            || CDLanguageBizManager.currentLangId == CDLanguageBizManager.LANG_ID_ABROAD_SIMPLIFIED_CHINESE

    fun isTraditionalChinese() = CDLanguageBizManager.currentLangId == CDLanguageBizManager.LANG_ID_TRADITIONAL_CHINESE
            || CDLanguageBizManager.currentLangId == CDLanguageBizManager.LANG_ID_ABROAD_TRADITIONAL_CHINESE

    fun isChineseLanguage() = isSimplifiedChinese() || isTraditionalChinese()

    fun getUniqueAppId(): String = context.getString(R.string.cd_app_id)

    fun getProductX(): String = context.getString(R.string.cd_product_x)

    fun getChannel(): String = context.getString(R.string.cd_channel)

    fun getProtocolVersion(): String = context.getString(R.string.cd_server_protocol_version)

    /** The manifest's SERVER_BASE_URL; the system property ereader.serverBaseUrl overrides it (used by the stand-in server). */
    fun getServerBaseUrl(): String = System.getProperty("ereader.serverBaseUrl")
        ?: context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("SERVER_BASE_URL")!!

    fun getSendId() = sendId

    /** A page that opens with a send id owns it until that page (key) is gone. */
    fun trySetSendId(id: String, key: String) {
        // A blank id leaves the current id and its owner as they are.
        if (id.isBlank()) return
        sendId = id
        sendIdKey = key
        // The id is mirrored into CDComponent so that component code reads the same value.
        CDComponent.getInstance().sendId = id
    }

    fun tryClearSendId(key: String) {
        // Only the page that set the id can clear it; an id set since by another page stays.
        if (key == sendIdKey) forceClearSendId()
    }

    fun forceClearSendId() {
        sendId = ""
        sendIdKey = ""
        CDComponent.getInstance().sendId = ""
    }
}
