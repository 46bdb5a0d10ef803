/*
 * Stateless helpers for an Android app: running work when the main thread goes idle, building
 * Contexts with a fixed font scale or locale, opening URLs in a Custom Tab or browser, querying
 * process, memory, version and device details, and ending the process. runWhenIdle drives
 * scheduleIdleTask, which wires an IdleHandler and an optional delayed fallback so that whichever
 * fires first runs the action and cancels the other. Most lookups catch failures and return "", 0,
 * false or the input context instead of throwing.
 */
package com.tormelin.ereader.core.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.os.MessageQueue
import android.os.Process
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.business.CDApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale
import kotlin.system.exitProcess

object AppUtil {

    fun scheduleIdleTask(
        timeoutMs: Long?,
        timeoutHandler: Handler,
        idleHandler: MessageQueue.IdleHandler,
        action: () -> Unit,
        queue: MessageQueue,
    ) {
        // With timeoutMs null, no fallback is posted and the action waits only for idle. With 500
        // ms and a queue that stays busy, the delayed callback runs the action at 500 ms and
        // unregisters the idle handler.
        timeoutMs?.let { timeout ->
            timeoutHandler.postDelayed(
                { removeIdleHandlerAndRun(queue, idleHandler, action, timeout) },
                timeout
            )
        }
        queue.addIdleHandler(idleHandler)
    }

    /**
     * Called from the IdleHandler. It removes every pending message of timeoutHandler, which in
     * runWhenIdle is a Handler created per call, so only that call's timeout is cancelled. It then
     * runs the action, and returning false makes the MessageQueue drop the IdleHandler after this
     * single run.
     */
    fun runAndCancelPending(
        timeoutHandler: Handler,
        action: () -> Unit,
    ): Boolean {
        // 防止重复执行
        timeoutHandler.removeCallbacksAndMessages(null)
        action()
        return false // false 表示已处理，不再重复
    }

    /**
     * Timeout path: the idle handler is removed before the action runs, so it cannot run the
     * action a second time.
     */
    fun removeIdleHandlerAndRun(
        queue: MessageQueue,
        idleHandler: MessageQueue.IdleHandler,
        action: () -> Unit,
        timeoutMs: Long?,
    ) {
        queue.removeIdleHandler(idleHandler)
        action()
    }

    /**
     * 在主线程空闲时执行任务
     * @param timeoutMs 最长等待时间，超过后强制执行
     */
    fun runWhenIdle(action: () -> Unit, timeoutMs: Long?) {
        // Both the idle handler and the timeout post to the main looper, so the action runs on the
        // main thread whatever thread called this.
        val mainHandler = Handler(Looper.getMainLooper())
        val idleHandler = MessageQueue.IdleHandler {
            runAndCancelPending(mainHandler, action)
        }
        // Looper.myQueue is the main queue only when called on the main thread; other threads
        // fetch the main looper's queue explicitly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            scheduleIdleTask(timeoutMs, mainHandler, idleHandler, action, Looper.myQueue())
        } else {
            scheduleIdleTask(timeoutMs, mainHandler, idleHandler, action, Looper.getMainLooper().queue)
        }
    }

    /**
     * 创建禁用系统字体缩放的Context（自定义字体大小优先）
     */
    fun createNoFontScaleContext(context: Context): Context {
        // The returned Context resolves resources with font scale 1, so text sizes ignore the
        // system font-size setting; the passed context is not changed.
        val config = Configuration()
        config.fontScale = 1.0f
        return context.createConfigurationContext(config)
    }

    fun createLocaleContext(context: Context, locale: Locale): Context {
        try {
            val config = Configuration()
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            config.fontScale = 1f
            val localizedContext = context.createConfigurationContext(config)
            // Changes the JVM-wide default Locale, which affects formatting across the whole
            // process. It runs only after createConfigurationContext succeeds, so a failure leaves
            // the default untouched and returns the original context.
            Locale.setDefault(locale)
            return localizedContext
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return context
    }

    @JvmField
    val ONE_GB: Long = 1073741824

    fun forceGc() {
        try {
            // Both calls are only requests to the runtime, and any Throwable is swallowed.
            Runtime.getRuntime().gc()
            Runtime.getRuntime().runFinalization()
        } catch (_: Throwable) {
        }
    }

    /**
     * 打开自定义标签页（CustomTab），适用于常见浏览器。
     * @return true 表示打开成功，false 表示失败或无有效url
     */
    fun openCustomTab(activity: Activity, url: String?): Boolean {
        // Null, empty or whitespace-only URLs return false without launching. Any launch failure,
        // such as no app being able to show the URL, also returns false.
        if (url.isNullOrBlank()) return false
        try {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
            customTabsIntent.launchUrl(activity, Uri.parse(url))
            return true
        } catch (e: Throwable) {
            return false
        }
    }
    
    /**
     * 打开网址，优先用浏览器APP。可指定是否需要回调结果、以及requestCode，打开失败时统一提示。
     * @param needResult 是否需要回调结果（默认 false，普通打开）
     * @param requestCode 回调用的code（仅needResult=true时有效）
     * @return true 表示url有效并发起跳转，false 表示url无效或打开失败
     */
    fun openUrlInBrowser(
        activity: Activity, url: String?,
        requestCode: Int = 0,
        needResult: Boolean = false
    ): Boolean {
        if (url.isNullOrBlank()) return false
        try {
            val uri = Uri.parse(url)
            val intent = Intent().apply {
                // NEW_TASK is left off when a result is wanted, because an activity started for a
                // result into a new task sends back an immediate cancel.
                flags = if (needResult) 0 else Intent.FLAG_ACTIVITY_NEW_TASK
                action = Intent.ACTION_VIEW
                data = uri
            }
            if (needResult) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            // Any failure shows a toast through the application context and returns false.
            ToastUtil.showResource(CDApplication.appContext, R.string.no_browser_toast)
            return false
        }
        return true
    }

    /**
     * Kills the current process by pid; exitProcess(0) then ends the JVM if execution continues
     * past killProcess.
     */
    fun exitApp() {
        // 先杀进程
        Process.killProcess(Process.myPid())
        // 再退出虚拟机
        exitProcess(0)
    }

    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Application.ACTIVITY_SERVICE) as ActivityManager
        val myPid = Process.myPid()
        val processes = am.runningAppProcesses
        if (processes != null) {
            for (process in processes) {
                if (process.pid == myPid) {
                    // An app's main process is named after its package, so any other name means a
                    // secondary process. If the list is null or has no entry for this pid, the
                    // result is true.
                    return process.processName == context.packageName
                }
            }
        }
        return true
    }

    /**
     * Checks whether the current Android device is classified as low-RAM device.
     *
     * @return true if the current device is a low-RAM device; otherwise false.
     */
    fun isLowRamDevice(context: Context): Boolean {
        val totalMem = getTotalMemory(context)
        if (totalMem == 0L) {
            //如果获取不到，则默认不是低内存设备。
            return false
        }
        // The threshold is inclusive: a device reporting exactly 4 GiB or 3.5 GiB counts as
        // low-RAM, and 6 GiB does not.
        return totalMem <= 4 * ONE_GB
    }

    fun isTopActivity(context: Context, activityName: String): Boolean {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Returns at most one task, the front one. Its topActivity string is matched
            // case-insensitively as a substring, so "main" also matches "MainActivity" or any
            // other component whose name contains it.
            val tasks = am.getRunningTasks(1)
            if (tasks != null) {
                for (task in tasks) {
                    if (task.topActivity.toString().contains(activityName, true)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isActivityAlive(activity: Activity?): Boolean {
        // A null activity, or one that is finishing, destroyed or being recreated for a
        // configuration change, counts as not alive.
        return activity?.let { !it.isDestroyed && !it.isFinishing && !it.isChangingConfigurations } ?: false
    }

    fun getTotalMemory(context: Context): Long {
        // Returns 0 when the service is unavailable, which isLowRamDevice treats as unknown;
        // totalMem is in bytes.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.totalMem
    }
    /**
     * 通过反射 LoadedApk.mActivityThread 获取
     * @return 进程名
     */
    fun getProcessNameByReflection(context: Context): String {
        return try {
            // 1. 获取 LoadedApk 对象
            var application = context.applicationContext as Application
            // getField finds only public fields. Any failure, including a null LoadedApk hitting
            // !!, a missing field or a method that cannot be invoked, lands in the catch and
            // yields "".
            val loadedApkField = application.javaClass.getField("mLoadedApk")
            loadedApkField.isAccessible = true
            val loadedApk: Any? = loadedApkField.get(application)
            // 2. 从 LoadedApk 获取 ActivityThread 实例
            val activityThreadField = loadedApk!!.javaClass.getDeclaredField("mActivityThread")
            activityThreadField.isAccessible = true
            val activityThread = activityThreadField[loadedApk]
            // 3. 获取进程名
            val getProcessNameMethod = activityThread.javaClass.getDeclaredMethod("getProcessName")
            getProcessNameMethod(activityThread) as String
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getProcessNameFromProc(): String {
        try {
            val file = File("/proc/" + Process.myPid() + "/cmdline")
            val mBufferedReader = BufferedReader(FileReader(file))
            // An empty file makes readLine return null, so trim throws and this case also returns
            // "".
            val processName = mBufferedReader.readLine().trim() // 去除首尾空格
            mBufferedReader.close()
            return processName
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    fun getCurrentProcessName(context: Context): String {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()

        // A null process list is treated as empty, and no entry for this pid yields "".
        for (process in activityManager.runningAppProcesses ?: emptyList()) {
            if (process.pid == pid) {
                return process.processName
            }
        }
        return ""
    }

    /** 获取进程 name
     * >= android.os.Build.VERSION_CODES.P  直接用  Application.getProcessName()
     * ActivityManager getRunningAppProcesses
     * 读取 /proc/<pid>/cmdline
     * 反射调用 LoadedApk.mActivityThread
     * @param context
     * @return 进程名
     */
    fun getProcessName(context: Context): String {
        // From API 28 the platform call is used directly. Below that, each source is tried in turn
        // and an empty result falls through to the next one, ending with reflection, which may
        // itself return "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        var processName = getCurrentProcessName(context)
        if (processName != null && processName.isNotEmpty()) {
            return processName
        }
        processName = getProcessNameFromProc()
        if (processName != null && processName.isNotEmpty()) {
            return processName
        }
        return getProcessNameByReflection(context)
    }
    /**
     * [获取应用程序版本号]
     * @return 当前应用的版本号
     */
    fun getVersionCode(context: Context): String {
        try {
            val info = context.packageManager.
            getPackageInfo(context.packageName, 1)
            // Uses the int versionCode, returned as a decimal string; any lookup failure returns
            // "".
            return info.versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    /**
     * [获取应用程序版本名称]
     *
     * @return 当前应用的版本名称
     */
    fun getVersionName(context: Context): String {
        try {
            val pi = context.packageManager.
            getPackageInfo(context.packageName, 1)
            // A package without a versionName gives "".
            return pi!!.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * [获取App名称]
     *
     * @return App名称
     */
    fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    /**
     * 获取当前语言
     * @return Locale
     */
    fun getCurrentLocale(): Locale {
        return try {
            // Takes the first, highest-priority locale from the adjusted default list; if that
            // throws, the JVM default locale is returned.
            LocaleList.getAdjustedDefault().get(0)
        } catch (e: Exception) {
            e.printStackTrace()
            Locale.getDefault()
        }
    }

    /**
     * 获取设备唯一标识
     * @param context 上下文
     * @return 设备id
     */
    fun getAndroidId(context: Context): String {
        return try {
            // The value comes straight from secure settings, and any exception returns "".
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            ""
        }
    }
}
