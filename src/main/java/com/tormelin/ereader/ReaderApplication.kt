/*
 * Initialises the app process. attachBaseContext picks the base context before the Application
 * sees it: the one from CDLanguageBizManager.init in the main process, and the one from
 * AppUtil.createNoFontScaleContext elsewhere. onCreate first sets up shared config and user state,
 * which every process gets, and then returns early in non-main processes after possibly starting
 * push. The main process then wires, in order, the component layer, the HTTP client, the image
 * loader, reporting, LiveEventBus observers for push and backstop messages, the Global visibility
 * listener, the activity lifecycle callbacks and a native crash handler. Slow steps run on the
 * global IO coroutine scope without being awaited, and the memory callbacks clear the image cache
 * the same way.
 */
package com.tormelin.ereader

import android.content.ComponentCallbacks2
import android.content.Context
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.component.nativeguard.CDNativeGuard
import com.tormelin.component.nativeguard.OnNativeGuardListener
import com.tormelin.ereader.bizdiff.BizDiffManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.util.CDHttpBizReportInterceptor
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.http.networktrace.NetworkTraceListener
import com.tormelin.ereader.model.RealtimeActivityBackstopData
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizActivityLifecycleCallbacks
import com.tormelin.ereader.util.AppBizProcessLifecycleObserver
import com.tormelin.ereader.util.AppCustomServiceListener
import com.tormelin.ereader.util.CDAppProtect
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenrefen.spwaitkiller.SpWaitKiller
import kotlinx.coroutines.launch

class ReaderApplication : CDApplication() {

    /**
     * attachBaseContext overwrites this before onCreate runs, and onCreate uses it to decide how
     * much to initialise.
     */
    private var isMainProcess: Boolean = true

    /**
     * 全局的Application 初始化
     */
    override fun attachBaseContext(base: Context) {

        // Runs in every process, before the process check and before super.attachBaseContext.
        initContext(base)  //全局参数初始化
        isMainProcess = AppUtil.isMainProcess(base)
        // Whichever context is chosen here becomes the Application's base context, so later
        // resource lookups go through it.
        val context = if (isMainProcess) {
            //主进程处理
            CDLanguageBizManager.init(base);
        } else {
            AppUtil.createNoFontScaleContext(base)
        }

        super.attachBaseContext(context)
    }

    override fun onCreate() {
        super.onCreate()

        CommonUtil.init(this)
        NotificationUtil.createNotificationChannel2(application)

        // CDConfigs and UserManager are ready in every process; the non-main branch below relies
        // on CDConfigs.isAbroad().
        CDConfigs.init(this)
        UserManager.init()
        if (!isMainProcess) {
            //非主进程：国内版只初始化推送
            if (!CDConfigs.isAbroad())
                PushManager.initPushService(1)
            // Nothing after this line runs in non-main processes.
            return
        }

        CDAppProtect.install()

        try {
            // appContext is replaced only if wrapping succeeds; if it throws, the unwrapped
            // context stays.
            appContext = CDLanguageResourceManager.wrapRestringContext(appContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Launched without awaiting, so onCreate continues at once, and any exception inside is
        // discarded.
        CoroutineUtil.globalIOCoroutineScope.launch {
            try {
                SpWaitKiller.builder(this@ReaderApplication)
                    .build().work()
            } catch (e: Exception) {
            }
        }

        // Read once per process start and kept in CDConfigs for later readers.
        CDConfigs.isFirstInstallRun = SettingsPreferencesHelper.isFirstInstall()

        //组件初始化
        val user = UserManager.getUser()
        // When UserManager.getUser() returns null, every user field falls back to an empty string;
        // userId, for example, becomes "".
        val builder = CDComponentConfigs().setAppId(CDConfigs.getUniqueAppId()).setAppKey(CDConfigs.APP_KEY)
                .setProductX(CDConfigs.getProductX()).setCoreVersion("3")
                .setLangId(CDLanguageBizManager.currentLangId)
                .setChannel(CDConfigs.getChannel())
                .setGuid(UserManager.guid)
                .setSid(UserManager.userSession)
                .setUserId((user?.userId ?: "").toString())
                .setUserAccountName(user?.account ?: "")
                .setUserNickname(user?.nickname ?: "")
                .setUserHeadUrl(user?.headImgUrl ?: "")
                .setUserHeadFrameUrl(user?.headFrameUrl ?: "")
        builder.setServerProtocolVersion(CDConfigs.getProtocolVersion())

        // setServerProtocolVersion is applied before this call, so the builder is complete when
        // CDComponent reads it.
        CDComponent.init(this, builder)

        CDLanguageBizManager.updateResourceContext()
        // The customer-service screens' links, help button and unread count reach the app.
        CDCustomService.onCustomServiceListener = AppCustomServiceListener

        try {
            //网络框架初始化
            CDHttpRequest.let {
                // All steps share one try, so a throw stops the rest of the block; if
                // addInterceptor fails, for instance, eventListenerFactory and enableProxy stay
                // unset.
                it.init(CDConfigs.getServerBaseUrl(), false)
                it.addInterceptor(CDHttpBizReportInterceptor())
                it.addInterceptor(CDHttpHeaderInterceptor())
                it.eventListenerFactory = NetworkTraceListener.FACTORY
                // The proxy flag comes from the settings preference "enableHP" and defaults to
                // false when the key is absent.
                it.enableProxy = AppPreferencesHelper.getSettingsPrefs().getBoolean("enableHP", false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The downloaded language pack applies again, then a newer one is looked for (once the requests know the server).
        CoroutineUtil.globalIOCoroutineScope.launch { CDLanguageBizManager.initRemoteResourceFile() }

        CDImageLoader.initialize(this, false) //图片加载 初始化

        ReportBizManager.checkInstallReferrerPlayStoreApi(this)

        // Abroad builds always initialise; simplified-Chinese builds initialise only after privacy
        // agreement. For example, isAbroad false, isSimplifiedChinese true and privacy not agreed
        // means nothing is initialised.
        if (CDConfigs.isAbroad() || (CDConfigs.isSimplifiedChinese() && SettingsPreferencesHelper.isAgreedPrivacy())) {
            CoroutineUtil.globalIOCoroutineScope.launch {
                SensorsDataHelper.init(this@ReaderApplication, false) //神策SDK 初始化
            }
        }

        // observeForever has no lifecycle owner, so both observers stay registered for the life of
        // the process.
        LiveEventBus.get("pushMessageReceived", PushMessage::class.java)
            .observeForever { message: PushMessage ->
                handlePushMessage(this@ReaderApplication, message)
            }

        // The payload is cast without a check; anything not a RealtimeActivityBackstopData posted
        // on this key throws ClassCastException.
        LiveEventBus.get<Any>("realtimeActivityBackstop")
            .observeForever { data: Any ->
                dispatchRealtimeBackstop(data as RealtimeActivityBackstopData)
            }

        BizDiffManager.init(this)
        // Foreground and background transitions reported by Global reach the app only from here
        // on.
        Global.setOnAppProcessVisibleListener(AppBizProcessLifecycleObserver())
        registerActivityLifecycleCallbacks(AppBizActivityLifecycleCallbacks())
        try {
            // A failure here is ignored and startup continues with the native guard.
            ReportManager.init(this)
        } catch (_: Exception) {
        }
        // The int array is passed to CDNativeGuard unchanged, together with the listener below.
        CDNativeGuard.init(
            intArrayOf(6, 5, 7, 11, 4),
            this,
            object : OnNativeGuardListener {
                override fun onReceiveNativeCrash(
                    cn: Context?, crashSignalNum: Int
                ) {
                    try {
                        // Tracking is attempted first, and any throwable from it is ignored.
                        SensorsDataHelper.track("CDNativeCrash", crashSignalNum.toString())
                    } catch (_: Throwable) {
                    }
                    // The process then stays alive at least 500 ms after the track call before
                    // exit(0) ends it.
                    Thread.sleep(500)
                    Runtime.getRuntime().exit(0)
                }
            }
        )
    }

    override fun onLowMemory() {
        // The cache clear runs on the IO scope, so this callback returns without waiting for it.
        CoroutineUtil.globalIOCoroutineScope.launch { CDImageLoader.clearCache(this@ReaderApplication, true, false) }
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        // For example, TRIM_MEMORY_RUNNING_LOW (10) is below RUNNING_CRITICAL (15) and skips the
        // clear, while TRIM_MEMORY_UI_HIDDEN (20) and higher levels trigger it.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            CoroutineUtil.globalIOCoroutineScope.launch { CDImageLoader.clearCache(this@ReaderApplication, true, false) }
        }
        super.onTrimMemory(level)
    }

    companion object {
        /**
         * The backstop payload is converted to a PushMessage before it is handed to
         * PushMessageHandlerUtil.
         */
        private fun dispatchRealtimeBackstop(data: RealtimeActivityBackstopData) {
            PushMessageHandlerUtil.handleRealtimeActivityNotification(data.toPushMessage())
        }

        /**
         * Receives each message posted on "pushMessageReceived" and forwards it with the
         * application as context.
         */
        private fun handlePushMessage(application: ReaderApplication, message: PushMessage) {
            PushMessageHandlerUtil.dispatchPushAction(application, message)
        }
    }
}
