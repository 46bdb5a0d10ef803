/*
 * Keeps the app running past selected crashes by matching text in an exception's stack trace.
 * install replaces the default uncaught-exception handler with handleUncaughtException and posts
 * loopMainLooper to the main thread. There a nested Looper.loop() is restarted after each
 * main-thread exception whose trace is on a known list; other main-thread exceptions are rethrown
 * and reach the new handler. Both paths do one of three things: ignore a match, end the process
 * for some out-of-memory or API 35+ failures, or pass to the handler that was in place before
 * install.
 */
package com.tormelin.ereader.util

import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.annotation.MainThread
import com.tormelin.ereader.Global
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.AppUtil

/**
 * App层面的崩溃拦截
 */
object CDAppProtect {
    /**
     * Read when this object is first initialized, which happens before install replaces the
     * handler, so it holds the earlier handler; it can be null.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Guards against a second install and keeps loopMainLooper restarting; nothing in this object
     * sets it back to false.
     */
    private var installed = false
    /**
     * 主线程拦截
     */
    fun loopMainLooper(){
        // A swallowed exception ends this iteration, so Looper.loop() is entered again: the
        // message that threw is dropped and later messages still run.
        while (installed){
            try{
                Looper.loop()
            }catch (e: Throwable){
                // The string includes the "Caused by" chains, so a substring in any cause matches.
                val exceptionStr = Log.getStackTraceString(e);
                // The first branch that matches wins, so a trace holding both an ignored token and
                // an out-of-memory token is ignored.
                if (exceptionStr.contains("Toast")
                    || exceptionStr.contains("SelectionHandleView") || exceptionStr.contains("Magnifier.show")
                    || exceptionStr.contains("SelectionHandleView") || exceptionStr.contains("ViewRootImpl.handleDragEvent")
                    || exceptionStr.contains("PinnedPopupWindow.show") || exceptionStr.contains("FloatingToolbar.show")
                    || exceptionStr.contains("Context.startForegroundService) did") || exceptionStr.contains("BaseInputConnection")
                    || exceptionStr.contains("getTextBeforeCursor") || exceptionStr.contains("startDragAndDrop")
                    || exceptionStr.contains("dispatchDragEvent") || exceptionStr.contains("TextClassificationAsyncTask")
                    || exceptionStr.contains("startSelectionActionModeAsync") || exceptionStr.contains("Editor.touchPositionIsInSelection")
                    || exceptionStr.contains("BlinkHandler.finishBlink") || exceptionStr.contains("TextClassificationHelper")
                    || exceptionStr.contains("AppMeasurementService") || exceptionStr.contains("SuggestionsPopupWindow")
                    || exceptionStr.contains("startAddPhraseActivity") || exceptionStr.contains("AsyncInputStage")
                    || exceptionStr.contains("HandleView.updatePosition") || exceptionStr.contains("SFEffectsAPI")
                    || exceptionStr.contains("showContextMenu") || exceptionStr.contains("onDialogDismissed")
                    || exceptionStr.contains("com.oppo.intent.action.TRANSLATE") || exceptionStr.contains("SignInHubActivity")
                    || exceptionStr.contains("ProxyBillingActivity") || exceptionStr.contains("AccessibilityInteractionController")
                    || exceptionStr.contains("AlertDialogLayout") || exceptionStr.contains("BadTokenException")
                    || exceptionStr.contains("Activity top position already set to onTop=false") || exceptionStr.contains("reportSizeConfigurations")
                    || exceptionStr.contains("parameter must be a descendant of this view") || exceptionStr.contains("can't deliver broadcast")
                    || exceptionStr.contains("org.chromium.android_webview.AwDataDirLock.b") || exceptionStr.contains("org.chromium.base.JniAndroid.handleException")
                    || exceptionStr.contains("ClassNotFoundException when unmarshalling: androidx.fragment.app.FragmentManagerState")
                    || exceptionStr.contains("com.applovin.impl.mediation.MediationServiceImpl")
                    || exceptionStr.contains("com.google.firebase.messaging.DisplayNotification.showNotification")
                    || exceptionStr.contains("com.transsion.widget.v1.AIHelper")
                    || exceptionStr.contains("com.facebook.ads.redexgen")
                    || exceptionStr.contains("com.applovin.impl")
                ){
                    // 已知的系统级及三方库异常直接忽略，继续轮询
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                    && (exceptionStr.contains("android.content.res.Resources\$NotFoundException") || exceptionStr.contains("android.app.ActivityThread.performLaunchActivity")
                            || exceptionStr.contains("android.view.InflateException") || exceptionStr.contains("java.lang.UnsupportedOperationException")
                            || exceptionStr.contains("Adding window failed") || exceptionStr.contains("on a null object reference")
                            )) {
                        // The full trace is sent, but the third argument is the same fixed label
                        // for every matching case.
                        SensorsDataHelper.trackEvent("AppProtect",
                            exceptionStr,
                            "android.content.res.Resources\$NotFoundException")
                        // Waits 500 ms on the main thread before exiting.
                        exitProcess(true)
                }
                else if ((exceptionStr.contains("java.lang.OutOfMemoryError: pthread_create")
                        || exceptionStr.contains("java.lang.OutOfMemoryError: Could not allocate JNI Env"))
                    && AppUtil.isLowRamDevice(CDApplication.appContext)) {
                    // 低内存设备上创建线程失败，直接退出进程
                    exitProcess()
                } else {
                    // Rethrowing leaves the posted runnable, so the exception goes up through the
                    // outer system loop to handleUncaughtException.
                    throw e
                }
            }
        }
    }
    /**
     * Runs on whichever thread threw; empty branches return without calling defaultHandler, so
     * that handler never sees those exceptions. Unlike the main-loop check, the API 35+ branch
     * here has no "on a null object reference" token.
     */
    fun handleUncaughtException(thread: Thread, e: Throwable){
        val exceptionStr = Log.getStackTraceString(e)
        // Only the text classification async task is matched here, not every AsyncTask trace.
        if (exceptionStr.contains("com.miui.phrase.query.QueryPhraseTask.queryPhrase")
            || exceptionStr.contains("TextClassificationAsyncTask") || exceptionStr.contains("TextClassificationSession")
        ){
            // 部分系统级异常直接忽略
        }
        // 广告SDK异常的屏蔽
        else if(exceptionStr.contains("com.applovin.impl.mediation.MediationServiceImpl")){

        }
        //系统WebView相关的崩溃
        else if(exceptionStr.contains("org.chromium.android_webview.AwDataDirLock.b")
            || exceptionStr.contains("org.chromium.base.JniAndroid.handleException")
        ){

        }
        // 内存不足导致的创建线程失败问题
        else if (exceptionStr.contains("java.lang.OutOfMemoryError: pthread_create")
            || exceptionStr.contains("java.lang.OutOfMemoryError: Could not allocate JNI Env")) {
            // Thread-creation failures end the process only on low-RAM devices; elsewhere they
            // crash through the earlier handler.
            if(AppUtil.isLowRamDevice(CDApplication.appContext)){
                exitProcess()
            } else {
                defaultHandler?.uncaughtException(thread, e)
            }
        }
        // 15以上资源加载失败的问题 直接关闭进程
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
            && (exceptionStr.contains("android.content.res.Resources\$NotFoundException") || exceptionStr.contains("android.app.ActivityThread.performLaunchActivity")
                    || exceptionStr.contains("android.view.InflateException") || exceptionStr.contains("java.lang.UnsupportedOperationException")
                    || exceptionStr.contains("Adding window failed") )) {
            // Reported before the delayed exit, with the same fixed label as in loopMainLooper.
            SensorsDataHelper.trackEvent("AppProtect",
                exceptionStr,
                "android.content.res.Resources\$NotFoundException")
            exitProcess(true)
        }
        //交给默认Handler处理
        else{
            // If no handler existed before install, the exception is dropped here.
            defaultHandler?.uncaughtException(thread, e)
        }
    }
    /**
     * 拦截全局异常
     */
    @MainThread
    @JvmStatic
    fun install(){
        //重复注册直接返回
        if (installed){
            // A second call would wrap the handler again and post a second nested loop.
            return
        }
        //设置默认未捕获异常的处理器
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
           handleUncaughtException(thread, e)
        }
        // Set after the handler so that loopMainLooper, which runs later from the posted message,
        // sees true.
        installed = true
        // Posting means the protective loop starts inside a main-thread message, nested in the
        // system's own Looper.loop(). Under Robolectric the test thread drives the main looper, and
        // a nested loop would never hand it back.
        if (Build.FINGERPRINT != "robolectric") postLooperLoop()
    }

    /**
     * 进程强退
     */
    fun exitProcess(isDelay:Boolean = false){
        // Blocks the calling thread, which may be the main thread.
        if (isDelay){
            Thread.sleep(500)
        }
        // Exit status 0 is used even on the crash paths.
        Runtime.getRuntime().exit(0)
    }
    /**
     * 重启主线程轮询
     */
    fun postLooperLoop(){
        // The loop starts only when the main looper reaches this message, so install returns
        // first.
        Global.mainHandler.post {
            loopMainLooper()
        }
    }
}
