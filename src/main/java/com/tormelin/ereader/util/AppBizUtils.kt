/*
 * Helpers for the e-reader app layer, covering several jobs. It renders HTML with remote images
 * into a TextView and formats server date-time strings by language. It resolves server-configured
 * URLs, falling back to string resources, and runs clipboard, deep-link, dial and store-page
 * actions. For images, Html.fromHtml asks for a drawable per img, and a UrlDrawableWrapper with
 * placeholder bounds is returned at once. CDImageLoader then loads the picture asynchronously,
 * puts the result inside that wrapper and redraws the TextView. Deep links are stored once by
 * saveDeepLinkUrl under "deepLinkPrefs"/"url" and consumed by getSavedDeepLinkUrl, which removes
 * the key after reading. Many methods catch failures and return the input, an empty string or null
 * instead of throwing.
 */
package com.tormelin.ereader.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.util.Log
import android.widget.TextView
import coil3.Image
import coil3.asDrawable
import coil3.target.Target
import com.tormelin.app.ereader.R
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.web.taghandler.HtmlImageGetter
import com.tormelin.ereader.web.taghandler.HtmlTagHandler
import com.tormelin.ereader.web.taghandler.ImgTag
import com.tormelin.ereader.widget.UrlDrawableWrapper
import org.xml.sax.Attributes
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * 一些工具函数
 * */
object AppBizUtils {

    /** The img tag's [name] size attribute in px, or [defSize] when missing or not a number. */
    private fun parseSizeAttribute(attributes: Attributes?, name: String, defSize: Int): Int =
        attributes?.getValue(name)?.toIntOrNull() ?: defSize

    /**
     * Returns a placeholder at once so layout can reserve space before the image arrives:
     * imageSize wide and imageSize*10/9 tall. For example, a 36 px text size gives a 36x40 box
     * (360/9). The loader is asked for an imageSize square.
     */
    private fun loadSpanImage(imageSize: Int, textView: TextView, imageUrl: String): Drawable {
        val drawable = UrlDrawableWrapper(imageUrl)
        drawable.setBounds(
            0,
            0,
            imageSize, imageSize * 10 / 9
        )
        // The loaded drawable is attached to the same wrapper object that was returned to
        // Html.fromHtml, so the span already in the text shows it without rebuilding the text.
        CDImageLoader.enqueueSized(
            textView.context,
            imageUrl,
            width = imageSize,
            height = imageSize,
            target = object : Target {

                override fun onStart(image: Image?) {
                    super.onStart(image)
                }

                override fun onSuccess(result: Image) {
                    // runCatching swallows any failure in converting or attaching the result,
                    // leaving the wrapper as it was.
                    runCatching {
                        val d = result.asDrawable(textView.resources)
                        // Here the loaded image keeps its own intrinsic size rather than the
                        // placeholder box. setHtml differs: it copies the placeholder bounds
                        // instead.
                        d.setBounds(
                            0,
                            0,
                            d.intrinsicWidth,
                            d.intrinsicHeight
                        )
                        drawable.wrappedDrawable = d
                        // postInvalidate may be called off the UI thread. It only schedules a
                        // redraw and does not request a new layout.
                        textView.postInvalidate()
                    }
                }

                // On error nothing is attached, so the wrapper is left without a wrapped drawable.
                override fun onError(image: Image?) {
                    super.onError(image)
                }
            }
        )
        return drawable
    }

    /**
     * 旧业务使用，新业务不能再使用这个方法
     * */
    @Deprecated("旧业务使用，新业务不能再使用这个方法")
    fun formatUtcDateTimeLegacy(
        utcDateTimeStr: String,
        fullDateTime: Boolean
    ): String {
        // Chinese-language builds delegate with the flag false. formatLocalizedDateTime makes the
        // same choice for Chinese, so the two methods agree there.
        if (CDConfigs.isChineseLanguage()) {
            return DateTimeUtil.convertDateTimeFormat(
                utcDateTimeStr, false, if (fullDateTime) {
                    "yyyy-MM-dd HH:mm:ss"
                } else {
                    "yyyy-MM-dd"
                }
            )
        }

        try {
            // The full date-time is tried first, then a date-only string, both as UTC.
            val utcMillis = DateTimeUtil.parseUtcDateTime(utcDateTimeStr)
            // A parse result of 0 is treated as failure, so the input string falls through
            // unchanged to the final return.
            val date: Date? = if (utcMillis != 0L) Date(utcMillis) else null

            if (null != date) {
                val showDateTimePattern = if (fullDateTime) {
                    "yyyy-MM-dd HH:mm:ss"
                } else {
                    "yyyy-MM-dd"
                }

                // SimpleDateFormat uses the device's default time zone, so the UTC instant is
                // shown in local time. The locale is the built-in one when set, otherwise the
                // default.
                val builtInLocale = CDLanguageBizManager.builtInLocale
                var formatDateStr: String? = ""
                if (null != builtInLocale) {
                    formatDateStr = try {
                        SimpleDateFormat(
                            showDateTimePattern, builtInLocale
                        ).format(date)
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    formatDateStr =
                        try {
                            SimpleDateFormat(showDateTimePattern).format(date)
                        } catch (e: Exception) {
                            ""
                        }
                }
                // A blank formatting result counts as failure as well and falls back to the
                // original string.
                if (!formatDateStr.isNullOrBlank()) {
                    return formatDateStr
                }
            }
        } catch (e: Exception) {
            //ignore
        }
        return utcDateTimeStr
    }

    /**
     * 显示提示信息
     * */
    fun showAddToBookshelfToast() {
        // Throwable rather than Exception is caught, so a toast or resource failure never reaches
        // the caller.
        try {
            ToastUtil.show2(
                CDApplication.application,
                CDApplication.application.resources.getString(
                    R.string.bookstore_add_to_bookshelf_success
                )
            )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 解析Html标签用自定义display
     * */
    @SuppressLint("RestrictedApi")
    fun setHtmlSpanWithImage(
        textView: TextView,
        content: String
    ) {
        // Inline images are sized from the TextView's text size in pixels, so they scale with the
        // font.
        val imageSize = textView.textSize.toInt()
        // The ImageGetter is called once per img src while parsing. No tag handler is passed, so
        // width and height attributes are not read on this path.
        textView.text = Html.fromHtml(
            content,
            { source ->
                loadSpanImage(
                    imageSize, textView, source
                )
            },
            null
        )
    }

    /**
     * 解析Html标签用默认display
     * */
    fun setHtml(textView: TextView, content: String) {
        // This path reads images through a registered img tag handler instead of an ImageGetter.
        // That lets each image's width and height attributes be used.
        val htmlTagHandler = HtmlTagHandler()
        htmlTagHandler.registerTag(
            "img", ImgTag(
                textView.context,
                object : HtmlImageGetter() {

                    override fun getDrawable(
                        source: String?,
                        attributes: Attributes?
                    ): Drawable {
                        // Missing or non-numeric attributes fall back to the text size. For
                        // example, width="48" with no height, at a text size of 42, gives a 48x42
                        // box.
                        val defSize =
                            textView.paint.textSize.toInt()
                        val width = parseSizeAttribute(
                            attributes,
                            "width",
                            defSize
                        )
                        val height = parseSizeAttribute(
                            attributes,
                            "height",
                            defSize
                        )

                        val drawable = UrlDrawableWrapper(source)
                        drawable.setBounds(
                            0,
                            0,
                            width,
                            height
                        )
                        // A null src is passed to the loader as an empty string.
                        CDImageLoader.enqueue(
                            textView.context,
                            source.orEmpty(),
                            target = object : Target {
                                override fun onStart(image: Image?) {
                                    super.onStart(image)
                                }

                                override fun onSuccess(result: Image) {
                                    runCatching {
                                        val d =
                                            result.asDrawable(
                                                textView.resources
                                            )
                                        // The loaded image is drawn into the placeholder's box, so
                                        // the attribute size wins and the image is scaled to it.
                                        d.setBounds(drawable.copyBounds())
                                        drawable.wrappedDrawable = d
                                        textView.postInvalidate()
                                    }
                                }

                                override fun onError(image: Image?) {
                                    super.onError(image)
                                }
                            }
                        )
                        return drawable
                    }
                }
            )
        )

        // No ImageGetter is passed, so images are produced only by the registered ImgTag handler.
        textView.text = Html.fromHtml(
            content,
            null,
            htmlTagHandler
        )
    }

    /*** 保存深度链url*/
    fun saveDeepLinkUrl(context: Context, deepLinkUrl: String?) {
        // A null or blank URL is ignored, leaving any previously saved URL in place.
        if (deepLinkUrl.isNullOrBlank()) {
            return
        }
        // Same file and key that getSavedDeepLinkUrl reads and then deletes.
        val deepLinkPrefs = SharedPrefsHelper(context, "deepLinkPrefs")
        deepLinkPrefs.putString("url", deepLinkUrl)
    }

    /***
     * 上报崩溃并退出
     */
    fun reportCrashAndExit(t: Throwable) {
        try {
            // The full stack trace is sent as the event's second argument, and the third argument
            // is the fixed string shown.
            val errorMsg = Log.getStackTraceString(t)
            SensorsDataHelper.trackEvent(
                "AppProtect",
                "$errorMsg",
                "android.content.res.Resources\$NotFoundException"
            )
            // Pauses the thread for 500 ms between tracking the event and terminating the process
            // with status 0.
            Thread.sleep(500)
            Runtime.getRuntime().exit(0)
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * 跳转应用商店app页
     * */
    fun openAppStorePage(activity: Activity?) {
        // A null activity makes this a no-op.
        activity ?: return
        try {
            var intent = Intent("android.intent.action.VIEW").setData(
                Uri.parse(
                    "market://details?id=${activity.packageName}"
                )
            )
            // Checking resolveActivity first avoids starting an intent that no app handles. The
            // market: URI is tried first, then the web URL. If neither resolves, nothing is shown.
            if (null != intent.resolveActivity(activity.packageManager)) {
                activity.startActivity(intent)
            } else {
                intent = Intent("android.intent.action.VIEW").setData(
                    Uri.parse(
                        "https://play.google.com/store/apps/details?id=${activity.packageName}"
                    )
                )
                if (null != intent.resolveActivity(activity.packageManager)) {
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * 通过字体名称检查字体是否已下载到本地
     * */
    fun isFontDownloaded(typefaceName: String): Boolean {
        // Only the file's existence is checked, at the path getFontPath builds. Its size or
        // content is not checked.
        return try {
            val path = getFontPath(typefaceName)
            val file = File(path)
            file.exists()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun hasHandledDay0CloseLink(): Boolean {
        val prefs = AppPreferencesHelper.getSettingsPrefs()
        // The key ends with the current user's id, so each account has its own flag. With no user
        // the suffix is empty, and all logged-out states share one key.
        return prefs.getBoolean("hasHandleDay0CloseLink${UserManager.getUser()?.userId ?: ""}", false)
    }

    fun markDay0CloseLinkHandled() {
        val prefs = AppPreferencesHelper.getSettingsPrefs()
        // Must build the key exactly as hasHandledDay0CloseLink does, or the flag would never be
        // seen as set.
        prefs.putBoolean("hasHandleDay0CloseLink${UserManager.getUser()?.userId ?: ""}", true)
    }

    /**
     * 服务点击处理
     * */
    fun onServiceItemClick(id: Int) {
        // Ids 1 and 3 copy a resource string, 2 opens the dialer and 4 refreshes the pay item
        // config then shows a toast. Any other id does nothing.
        when (id) {
            1 -> {
                copyToClipboard(
                    CDApplication.appContext,
                    CDApplication.application.getString(R.string.pay_help_qq)
                )
            }

            2 -> {
                dialPhoneNumber(
                    CDApplication.appContext,
                    CDApplication.application.getString(R.string.user_service_phone)
                )
            }

            3 -> {
                copyToClipboard(
                    CDApplication.appContext,
                    CDApplication.application.getString(R.string.user_service_email)
                )
            }

            4 -> {
                PayBizManager.reqServerItemConfig()
                ToastUtil.showResource(
                    CDApplication.application,
                    R.string.refresh_complete
                )
            }

        }
    }

    fun getWelfareCenterUrlWithBack(): String {
        // 处理 isshowback 参数
        var processedUrl = getWelfareCenterUrl()
        try {
            val uriBuilder = Uri.parse(processedUrl).buildUpon()
            uriBuilder.appendQueryParameter("isshowback", "1")
            processedUrl = uriBuilder.toString()
        } catch (e: Exception) {
            // 如果 URL 解析失败，使用原始 URL
        }
        return processedUrl
    }

    /**
     * The logged-in user's bonus link config takes priority. A missing user, missing config or
     * blank URL all fall back to the string resource.
     */
    fun getWelfareCenterUrl(): String {
        // 先取配置项中的值
        val bonusLinkConfigUrl =
            UserManager.getUser()?.bonusLinkConfig?.welfareCenterUrl
        return if (bonusLinkConfigUrl.isNullOrBlank()) {
            // 如果配置项中没有值，取默认值
            CDApplication.appContext.getString(R.string.welfare_center_url)
        } else {
            // 如果配置项中有值，使用配置项中的值
            bonusLinkConfigUrl
        }
    }

    fun getUserHelpCenterUrl2(): String {
        // A null or blank server-config value falls back to the bundled resource URL. The same
        // rule is used by the terms, privacy, backpack and auto-renewal getters below.
        return ServerConfigManager.serverConfig.userHelpCenterUrl?.takeUnless {
            it.isBlank()
        } ?: CDApplication.appContext.getString(
            R.string.user_help_center_url
        )
    }

    /**
     * 获取字体路径
     * */
    fun getFontPath(typefaceName: String): String {
        // Fonts live under the non-user data directory, so they are shared across accounts. The
        // typeface name is used as the file name unchanged.
        val fontDirPath = AppBizDataManager.nonUserBizDirPath()
        return "$fontDirPath/fonts/${typefaceName}"
    }

    fun getTermsOfServiceUrl2(): String {
        // Same null-or-blank fallback as getUserHelpCenterUrl2.
        return ServerConfigManager.serverConfig.termsOfServiceUrl?.takeUnless {
            it.isBlank()
        } ?: CDApplication.appContext.getString(
            R.string.terms_of_service_url
        )
    }

    fun getPrivacyPolicyUrl2(): String {
        // Same null-or-blank fallback, using the privacy policy resource.
        return ServerConfigManager.serverConfig.privacyPolicyUrl?.takeUnless {
            it.isBlank()
        } ?: CDApplication.appContext.getString(
            R.string.privacy_policy_url
        )
    }

    fun getMyBackpackUrl2(): String {
        // Same null-or-blank fallback, using the backpack resource.
        return ServerConfigManager.serverConfig.myBackpackUrl?.takeUnless {
            it.isBlank()
        } ?: CDApplication.appContext.getString(
            R.string.my_backpack_url
        )
    }

    fun getMembershipServiceAgreementUrl(): String {
        // Unlike its neighbours, this URL comes only from resources, with no server override.
        return CDApplication.appContext.getString(
            R.string.membership_service_agreement_url
        )
    }

    /**获取配置的日期格式, 根据环境取不同
     * 根据服务时间转换成用户端时区后的客户端当地时间
     * @param dateTimeStr 日期时间
     * @param needHour 是否显示小时
     * @param needMinute 是否显示分钟
     * @param needSecond 是否显示秒
     */
    fun formatLocalizedDateTime(
        dateTimeStr: String,
        needHour: Boolean,
        needMinute: Boolean,
        needSecond: Boolean
    ): String {
        // The pattern comes from the current language id. For example, id 11 with hour and minute
        // gives "dd-MM-yyyy HH.mm". A blank result or any exception returns dateTimeStr unchanged.
        try {
            val langId = CDLanguageBizManager.currentLangId
            //主要根据语言获取
            val datePattern: String =
                getDatePattern(langId, needHour, needMinute, needSecond)
            var formatDateStr: String? = if (CDConfigs.isChineseLanguage()) {
                // Chinese passes false and all other languages pass true. This is the same split
                // formatUtcDateTimeLegacy makes.
                DateTimeUtil.convertDateTimeFormat(dateTimeStr, false, datePattern)
            } else {
                DateTimeUtil.convertDateTimeFormat(dateTimeStr, true, datePattern)
            }

            if (!formatDateStr.isNullOrBlank()) {
                return formatDateStr
            }

        } catch (e: Exception) {
            //ignore
        }

        return dateTimeStr
    }

    /***
     * 获取日期表达式
     */
    fun getDatePattern(
        langId: Int,
        needHour: Boolean,
        needMinute: Boolean,
        needSecond: Boolean
    ): String {
        //按照语言id获取格式
        val ymd = when (langId) {
            /**
             * 格式：yyyy-MM-dd
             */
            1, 2, 3, 9, 14 -> {
                // Each flag only applies when the one before it is set. For example, needHour
                // true, needMinute false and needSecond true gives "yyyy-MM-dd HH", because the
                // seconds check is nested inside the minute check.
                if (needHour) {
                    var hms = "yyyy-MM-dd HH"
                    if (needMinute) {
                        hms += ":mm"
                        if (needSecond) {
                            hms += ":ss"
                        }
                    }
                    hms
                } else {
                    "yyyy-MM-dd"
                }
            }

            /**
             * 格式：dd-MM-yyyy
             * */
            4, 5, 6, 7, 12 -> {
                // These ids put the day first and separate time parts with colons.
                if (needHour) {
                    var hms = "dd-MM-yyyy HH"
                    if (needMinute) {
                        hms += ":mm"
                        if (needSecond) {
                            hms += ":ss"
                        }
                    }
                    hms
                } else {
                    "dd-MM-yyyy"
                }
            }

            /**
             * 格式：dd-MM-yyyy，时间用点分隔
             * */
            11 -> {
                // Id 11 puts the day first and separates time parts with dots, e.g. "dd-MM-yyyy
                // HH.mm.ss".
                if (needHour) {
                    var hms = "dd-MM-yyyy HH"
                    if (needMinute) {
                        hms += ".mm"
                        if (needSecond) {
                            hms += ".ss"
                        }
                    }
                    hms
                } else {
                    "dd-MM-yyyy"
                }
            }

            /**
             * 格式：yyyy-MM-dd
             * */
            else -> {
                // Any unlisted id gets the same year-first patterns as ids 1, 2, 3, 9 and 14.
                if (needHour) {
                    var hms = "yyyy-MM-dd HH"
                    if (needMinute) {
                        hms += ":mm"
                        if (needSecond) {
                            hms += ":ss"
                        }
                    }
                    hms
                } else {
                    "yyyy-MM-dd"
                }
            }

        }
        return ymd
    }

    /**
     * If the resource is missing or the arguments do not match its format, the error and raw
     * string are tracked as LangResourceError and "" is returned. For example, "%d" given a String
     * throws and yields "". The raw string is empty when getString itself failed.
     */
    fun getFormattedString(resource: Resources, key: Int, vararg formatArgs: Any): String {
        var sourceStr = ""
        return try {
            sourceStr = resource.getString(key)
            String.format(sourceStr, *formatArgs)
        } catch (e: java.lang.Exception) {
            SensorsDataHelper.trackEvent(
                "LangResourceError",
                Log.getStackTraceString(e),
                sourceStr
            )
            ""
        }
    }

    fun getFormattedString(context: Context, key: Int, vararg formatArgs: Any): String {
        // Delegates to the Resources overload, so the context's current configuration picks the
        // string.
        return getFormattedString(context.resources, key, *formatArgs)
    }

    fun formatRelativeTime(utcDateTimeStr: String): String {
        // In Chinese the string is parsed in the device time zone with the full pattern only, and
        // a parse failure returns the input at once.
        var utcDate = if (CDConfigs.isChineseLanguage()) {
            try {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utcDateTimeStr)
            } catch (e: Exception) {
                return utcDateTimeStr
            }
        } else {
            // Other languages parse as UTC, trying the full date-time first and then a date-only
            // string. If both fail, date is null.
            var date: Date? = try {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").also {
                    it.timeZone = TimeZone.getTimeZone("UTC")
                }.parse(utcDateTimeStr)
            } catch (e: Exception) {
                null
            }
            if (date == null) {
                date = try {
                    SimpleDateFormat("yyyy-MM-dd").also {
                        it.timeZone = TimeZone.getTimeZone("UTC")
                    }.parse(utcDateTimeStr)
                } catch (e: Exception) {
                    null
                }
            }
            date
        }
        if (utcDate != null) {
            val showTimePattern: String
            val showDateTimePattern: String
            if (CDConfigs.isChineseLanguage()) {
                showTimePattern = "## HH:mm"
                showDateTimePattern = "yyyy-MM-dd HH:mm"
            } else {
                showTimePattern = "## HH:mm"
                showDateTimePattern = "MMM dd, yyyy HH:mm"
            }
            // The plain format uses the device's default time zone and locale. It is the result
            // unless the pretty formatter below produces a non-blank string.
            var formatDateStr = SimpleDateFormat(showDateTimePattern).format(utcDate)
            try {
                // PrettyDateFormat receives both patterns. Its non-blank output replaces the plain
                // one, and any exception keeps the plain one.
                val prettyDateFormat =
                    PrettyDateFormat(showTimePattern, showDateTimePattern).format(utcDate)
                if (!prettyDateFormat.isNullOrBlank()) {
                    formatDateStr = prettyDateFormat
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return formatDateStr
        }
        return utcDateTimeStr
    }

    fun getClipboardDeepLink(): String? {
        return try {
            val clipboard = CDApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE)
            // A failed cast returns null rather than throwing. When the platform withholds
            // clipboard access, primaryClip is null, which ends in null as well.
            val clipboardManager = clipboard as? ClipboardManager
            clipboardManager ?: return null
            val clipData = clipboardManager.primaryClip
            var clipboardText = ""
            if (clipData != null && clipData.itemCount > 0) {
                val clipItem = clipData.getItemAt(0)
                val clipContent = clipItem?.text
                if (clipItem != null && !clipContent.isNullOrBlank()) {
                    clipboardText = clipItem.text.toString()
                }
            }
            // Only text starting with "ndaction:" counts. Anything else is left on the clipboard
            // and null is returned.
            if (clipboardText.isNotBlank() && clipboardText.startsWith("ndaction:")) {
                val action = NdActionUtil.parseAction(clipboardText)
                // Share-invitation links are reported with the fixed arguments shown, and "" is
                // returned instead of the link. Callers therefore see "" rather than null for
                // them.
                if (null != action && "shareinvitation" == action.actionName) {
                    ReportBizManager.reportDeepLink(clipboardText, "", 14, 0L, false, 0, -1)
                    // 分享链接是单独的逻辑，这里不处理
                    clipboardText = ""
                }
                // The clipboard is overwritten with empty text for every matching link, so the
                // same link is not picked up on a later read.
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        ""
                    )
                )
                return clipboardText
            } else {
                null
            }

        } catch (e: Exception) {
            null
        }
    }

    fun getSavedDeepLinkUrl(context: Context): String {
        // The application context is used, and the file and key match saveDeepLinkUrl.
        val deepLinkPrefs = SharedPrefsHelper(context.applicationContext, "deepLinkPrefs")
        return try {
            deepLinkPrefs.getString("url")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            // The finally block removes the key even when reading fails, so a saved link is
            // returned at most once.
            deepLinkPrefs.remove("url")
        }
    }

    fun getAutoRenewalAgreementUrl2(): String {
        // Same null-or-blank fallback, using the auto-renewal agreement resource.
        return ServerConfigManager.serverConfig.autoRenewalAgreementUrl?.takeUnless {
            it.isBlank()
        } ?: CDApplication.appContext.getString(
            R.string.auto_renewal_agreement_url
        )
    }

    /**
     * 读取文件并转换成base64字符串
     * */
    fun readDecryptedFile(filePath: String): String {
        // A blank path or a missing file returns "" before any I/O.
        if (filePath.isBlank()) {
            return ""
        }
        val file = File(filePath)
        if (!file.exists()) {
            return ""
        }
        var fin: FileInputStream? = null
        var replaceBodyString = ""
        try {
            fin = FileInputStream(file)
            // The whole file is read into memory, and its raw bytes are Base64-encoded. A read or
            // encode failure leaves "" as the result.
            replaceBodyString = CipherUtil.encodeBase64(fin.readBytes())
        } catch (e: Exception) {
            //ignore
        } finally {
            try {
                // Closing happens in finally whether or not the read succeeded, and close errors
                // are ignored.
                fin?.close()
            } catch (e: Exception) {
                //ignore
            }
        }
        return replaceBodyString
    }

    /**
     * 拷贝内容到剪切板
     * */
    fun copyToClipboard(context: Context, copyStr: String): Boolean {
        try {
            // A failed cast or a failure setting the clip returns false, and no toast is shown in
            // that case.
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
            // The toast text embeds the copied string through the copied-to-clipboard format
            // resource. If formatting fails, getFormattedString yields "" and the toast is empty.
            ToastUtil.show3(
                context,
                getFormattedString(context, R.string.copyed_to_clipboard, copyStr)
            )
            return true

        } catch (e: Exception) {
            return false
        }
    }

    fun dialPhoneNumber(context: Context, phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.setData(Uri.parse("tel:$phoneNumber"))
        // Throws if no dialer exists; a non-activity context gets the new-task flag.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * configVer is always added. Any exception returns the URL unchanged.
     */
    fun appendCommonUrlParams(url: String): String {
        val typeUrl = try {
            // 添加充值配置版本参数
            val params = mutableMapOf<String, Any>()
            params["configVer"] = CDConfigs.payRechargeItemConfigVersion.toString()
            // The check is a plain substring test, so "sendid" anywhere in the URL, even in a path
            // or another name, skips adding it. An empty send id is also skipped.
            if (!url.contains("sendid")) {
                val sendId = CDConfigs.getSendId()
                if (!sendId.isNullOrEmpty()) {
                    params["sendid"] = CDConfigs.getSendId()
                }
            }
            CDWebView.parseHtmlUrl(url, params)
        } catch (e: Exception) {
            url
        }
        return typeUrl
    }
}
