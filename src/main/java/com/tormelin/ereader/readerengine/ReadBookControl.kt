/*
 * Keeps one shared set of reading-page display settings and serves them to callers. On
 * construction it builds the built-in color styles, then loads every setting from the reading
 * preferences store, using literal defaults when a key is absent; some defaults depend on whether
 * the app language is Chinese. Each setter updates its field and writes the same value under its
 * key, so memory and storage stay in step. Color-style changes keep a current/previous pair, save
 * both as JSON on a background IO coroutine, rebuild the cached background bitmap when needed, and
 * may report the new style to the server.
 */
package com.tormelin.ereader.readerengine

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.WorkaroundBitmapDrawable
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

/**
 * The constructor is private, so the only way to get an instance is through getInstance in the
 * companion.
 */
class ReadBookControl private constructor() {

    /**
     * Every setter and the init block read and write settings through this store.
     */
    private val prefs: SharedPrefsHelper = AppPreferencesHelper.getReadingPrefs()

    /**
     * Filled by initColorStyles during init. Index 0 is the fallback for a missing saved style and
     * for background colors, so it must exist before anything reads it.
     */
    val colorStyles = ArrayList<ReadPageColorStyle>() // 颜色样式
    /**
     * Built only by refreshBackground, and only for real bitmap styles. currentFullId records
     * which style's fullId this bitmap was built for.
     */
    var backgroundBitmap: Bitmap? = null
        private set
    /**
     * This placeholder is replaced in initColorStyles with the resource-based night style.
     */
    var nightColorStyle = ReadPageColorStyle(0, false, true, "") // 夜间模式颜色样式
        private set
    /**
     * Assigned only at the end of init, to a ColorDrawable of the first built-in background.
     * getBackgroundDrawable builds a new drawable on every call instead of returning this one.
     */
    private var backgroundDrawable: Drawable
    /**
     * Compared with currentColorStyle.fullId in isBitmapOutdated to tell whether the cached bitmap
     * belongs to the current style.
     */
    var currentFullId = ""
        private set
    /**
     * Holds the style that was current before the last setCurrentColorStyle call.
     * refreshColorStyle switches back to it when leaving the night style.
     */
    var previousColorStyle: ReadPageColorStyle // 上一次颜色样式
        private set
    var currentColorStyle: ReadPageColorStyle  // 当前颜色样式
        private set

    var fitNotchMode: Boolean = false // 适配刘海屏
        private set
    var immersionStatusBar: Boolean = false // 沉浸式状态栏
        private set
    var hideStatusBar: Boolean = false // 隐藏状态栏
        private set
    var hideNavigationBar: Boolean = false
        private set
    var statusBarColor: Int = 0
        private set
    var navBarColor: Int = 0
        private set

    var showTitle: Boolean = false // 显示标题
        private set

    //  电池时间
    var showTimeBattery: Boolean = false
        private set

    // 四个角提示栏
    var showTipLine: Boolean = false
        private set


    // 翻页
    var pageMode: Int = 0 // 翻页模式 = 1
        private set
    var simulationBlurMode: Boolean = false // 仿真翻页模式下的毛玻璃效果
        private set
    var disableScrollClickPage: Boolean = false // 滚动翻页禁止点击翻页 = false
        private set

    var screenTimeOut = 0 // 锁屏时间 = 0
        private set

    var screenDirection = 0 // 屏幕方向 = 0
        private set

    /**
     * Loaded with a default of 128. useSystemBrightness defaults to true, so this value applies
     * only after the user turns that off.
     */
    var brightness: Int = 0 // 自定义亮度 = 128
        private set
    var useSystemBrightness: Boolean = false // 是否使用跟随系统的亮度
        private set

    // 正文样式
    var indent = 0 // 缩进 = 2
        private set
    var textSize: Int = 0 // 字号
        private set
    var textBold: Boolean = false // 是否加粗
        private set
    var fontPath: String = "" // 字体路径
        private set
    var letterSpacing = defaultLetterSpacing // 字间距 = 0
        private set
    /**
     * Defaults to 0.7 for Chinese and 1 otherwise. The stored key is named as a multiplier.
     */
    var lineSpacing: Float = 0f // 行间距
        private set
    var paragraphSpacing: Float = 0f // 段间距
        private set
    /**
     * The body margins default to 16 on the left and right and 18 on the top and bottom. Only
     * these four margins have setters; the tip margins are loaded but never written here.
     */
    var bodyMarginLeft = 0
        private set
    var bodyMarginTop = 0
        private set
    var bodyMarginRight = 0
        private set
    var bodyMarginBottom = 0
        private set
    var tipMarginLeft = 0
        private set
    var tipMarginRight = 0
        private set
    var topTipMarginHeight = 0
        private set
    var bottomTipMarginHeight = 0
        private set

    var canSelectText = false // 是否可以选择文字 = true
        private set
    var canClickToTurnPage = false // 是否可以点击翻页 = true
        private set
    var clickAlwaysNextPage = false // 是否点击总是下一页 = false
        private set
    var canVolumeKeyTurnPage = false // 是否可以音量键翻页 = false
        private set

    var textConvert = 0
        private set

    /**
     * Set to 26 in init and never persisted, so any change made at runtime is lost on the next
     * process start.
     */
    var defaultTitleSize = 0

    /**
     * Rebuilds the bitmap only when the current style is a real bitmap style and the cached bitmap
     * is missing, recycled, or built for another fullId. It then records the fullId, so an
     * immediate second call does no work. For color styles the old bitmap is kept but ignored,
     * because the getters check isRealBitmapStyle first. With needNotifyToUI set, it posts Unit on
     * the readPageRefreshUI channel so observers redraw.
     */
    fun refreshBackground(needNotifyToUI: Boolean) {
        if (currentColorStyle.isRealBitmapStyle && isBitmapOutdated) {
            backgroundBitmap = currentColorStyle.createBgBitmap()
            currentFullId = currentColorStyle.fullId
        }
        if (needNotifyToUI) {
            LiveEventBus.get<Unit>("readPageRefreshUI").post(Unit)
        }
    }

    /**
     * Toggles night reading. If the current style's fullId matches the night style, it restores
     * previous; otherwise it switches to night. Because setCurrentColorStyle moves the old current
     * into previous, starting from style A: the first call gives current=night and previous=A, and
     * the second gives current=A and previous=night.
     */
    fun refreshColorStyle() {
        if (isCurrentNightStyle) {
            setCurrentColorStyle(previousColorStyle)
        } else {
            setCurrentColorStyle(nightColorStyle)
        }
    }

    /**
     * Like the other simple setters, this writes the field first and then writes prefs on the
     * calling thread, unlike color-style saves, which run on a coroutine.
     */
    fun setUseSystemBrightness(useSystemBrightness: Boolean) {
        this.useSystemBrightness = useSystemBrightness
        prefs.putBoolean(useSystemBrightnessKey, useSystemBrightness)
    }

    /**
     * titleTextSize is derived from this value, so it changes too. For example, 19 gives
     * (19*1.4).toInt() = 26.
     */
    fun setTextSize(textSize: Int) {
        this.textSize = textSize
        prefs.putInt(textSizeKey, textSize)
    }

    fun setLetterSpacing(letterSpacing: Float) {
        this.letterSpacing = letterSpacing
        prefs.putFloat(textLetterSpacingKey, letterSpacing)
    }

    fun setTextConvert(textConvert: Int) {
        this.textConvert = textConvert
        prefs.putInt(textConvertKey, textConvert)
    }

    fun setParagraphSpacing(paragraphSpacing: Float) {
        this.paragraphSpacing = paragraphSpacing
        prefs.putFloat(paragraphSpacingKey, paragraphSpacing)
    }

    fun setPageMode(pageMode: Int) {
        this.pageMode = pageMode
        prefs.putInt(pageModeKey, pageMode)
    }

    fun setLineSpacing(lineSpacing: Float) {
        this.lineSpacing = lineSpacing
        prefs.putFloat(lineSpacingKey, lineSpacing)
    }

    fun setFontPath(fontPath: String) {
        this.fontPath = fontPath
        prefs.putString(fontPathKey, fontPath)
    }

    /**
     * previous must be captured before current is replaced, or both would end up holding the new
     * style. The JSON writes run on the global IO scope and may finish after this returns.
     * refreshBackground(false) updates the bitmap without posting a UI event. The server is
     * notified only for non-trial styles when notifyToServer is true, which is the default.
     */
    fun setCurrentColorStyle(colorStyle: ReadPageColorStyle, notifyToServer: Boolean = true) {
        previousColorStyle = currentColorStyle
        currentColorStyle = colorStyle
        CoroutineUtil.globalIOCoroutineScope.launch {
            prefs.putString(currentColorStyleKey, GsonUtil.toJson(currentColorStyle))
            prefs.putString(previousColorStyleKey, GsonUtil.toJson(previousColorStyle))
        }
        refreshBackground(false)
        if (!colorStyle.isTrial && notifyToServer) {
            ReadBookDataManager.notifyReadBackgroundToServer(colorStyle)
        }
    }

    fun setBrightness(brightness: Int) {
        this.brightness = brightness
        prefs.putInt(brightnessKey, brightness)
    }

    fun setBodyMarginTop(bodyMarginTop: Int) {
        this.bodyMarginTop = bodyMarginTop
        prefs.putInt(bodyMarginTopKey, bodyMarginTop)
    }

    fun setBodyMarginRight(bodyMarginRight: Int) {
        this.bodyMarginRight = bodyMarginRight
        prefs.putInt(bodyMarginRightKey, bodyMarginRight)
    }

    fun setBodyMarginLeft(bodyMarginLeft: Int) {
        this.bodyMarginLeft = bodyMarginLeft
        prefs.putInt(bodyMarginLeftKey, bodyMarginLeft)
    }

    fun setBodyMarginBottom(bodyMarginBottom: Int) {
        this.bodyMarginBottom = bodyMarginBottom
        prefs.putInt(bodyMarginBottomKey, bodyMarginBottom)
    }

    /**
     * The order matters. initColorStyles must run first because the fallbacks index
     * colorStyles[0], and currentColorStyle must be set before refreshBackground reads it.
     * currentColorStyle, previousColorStyle and backgroundDrawable have no initializer, so each
     * must be assigned here. If a saved style is absent or cannot be parsed into a style,
     * fromJson2 yields null and the first built-in style is used.
     */
    init {
        initColorStyles()
        currentColorStyle = GsonUtil.fromJson2(prefs.getString(currentColorStyleKey, ""), ReadPageColorStyle::class.java) ?: run {
            colorStyles[0]
        }
        refreshBackground(false)
        previousColorStyle = GsonUtil.fromJson2(prefs.getString(previousColorStyleKey, ""), ReadPageColorStyle::class.java) ?: run {
            colorStyles[0]
        }
        fitNotchMode = prefs.getBoolean(fitNotchModeKey, true)
        immersionStatusBar = prefs.getBoolean(immersionStatusBarKey, true)
        hideStatusBar = prefs.getBoolean(hideStatusBarKey,  true)
        hideNavigationBar = prefs.getBoolean(hideNavigationBarKey,  false)
        statusBarColor = prefs.getInt(statusBarColorKey, 0)
        navBarColor = prefs.getInt(navBarColorKey, 0)
        showTitle = prefs.getBoolean(showTitleKey, true)
        showTimeBattery = prefs.getBoolean(showTimeBatteryKey, true)
        showTipLine = prefs.getBoolean(showTipLineKey, false)

        pageMode = prefs.getInt(pageModeKey, 1)
        simulationBlurMode = prefs.getBoolean(simulationBlurModeKey, true)
        disableScrollClickPage = prefs.getBoolean(disableScrollClickPageKey, false)

        screenTimeOut = prefs.getInt(screenTimeOutKey, 0)
        screenDirection = prefs.getInt(screenDirectionKey, 0)

        brightness = prefs.getInt(brightnessKey, 128)
        useSystemBrightness = prefs.getBoolean(useSystemBrightnessKey, true)
        indent = prefs.getInt(indentKey, 2)

        // Defaults to 19 for Chinese and 16 otherwise. The language is checked only when this
        // object is built, so a stored value always wins once one exists.
        textSize = if (CDConfigs.isChineseLanguage()) {
            prefs.getInt(textSizeKey, 19)
        } else {
            prefs.getInt(textSizeKey, 16)
        }
        textBold = prefs.getBoolean(textBoldKey, false)
        fontPath = prefs.getString(fontPathKey, "")
        letterSpacing = prefs.getFloat(textLetterSpacingKey, defaultLetterSpacing)
        lineSpacing = if (CDConfigs.isChineseLanguage()) {
            prefs.getFloat(lineSpacingKey, defaultLineSpacingZh)
        } else {
            prefs.getFloat(lineSpacingKey, defaultLineSpacingEn)
        }
        // Defaults to 2.9 for Chinese and 3 otherwise.
        paragraphSpacing = if (CDConfigs.isChineseLanguage()) {
            prefs.getFloat(paragraphSpacingKey, defaultParagraphSpacingZh)
        } else {
            prefs.getFloat(paragraphSpacingKey, defaultParagraphSpacingEn)
        }

        bodyMarginLeft = prefs.getInt(bodyMarginLeftKey, 16)
        bodyMarginTop = prefs.getInt(bodyMarginTopKey, 18)
        bodyMarginRight = prefs.getInt(bodyMarginRightKey, 16)
        bodyMarginBottom = prefs.getInt(bodyMarginBottomKey, 18)
        tipMarginLeft = prefs.getInt(tipMarginLeftKey, 16)
        tipMarginRight = prefs.getInt(tipMarginRightKey, 16)
        topTipMarginHeight = prefs.getInt(topTipMarginHeightKey, 5)
        bottomTipMarginHeight = prefs.getInt(bottomTipMarginHeightKey, 5)

        canSelectText = prefs.getBoolean(canSelectTextKey, true)
        canClickToTurnPage = prefs.getBoolean(canClickToTurnPageKey, true)
        clickAlwaysNextPage = prefs.getBoolean(clickAlwaysNextPageKey, false)
        canVolumeKeyTurnPage = prefs.getBoolean(canVolumeKeyTurnPageKey, false)

        textConvert = prefs.getInt(textConvertKey, 0)

        defaultTitleSize = 26

        backgroundDrawable = ColorDrawable(colorStyles[0].bgColor)
    }

    /**
     * Sets both current and previous to the first built-in style, saves them asynchronously, and
     * notifies the server unless that style is a trial. Unlike setCurrentColorStyle, it neither
     * calls refreshBackground nor posts a UI event, so callers must trigger a redraw themselves.
     */
    fun resetColorStyle() {
        previousColorStyle = colorStyles[0]
        currentColorStyle = colorStyles[0]
        CoroutineUtil.globalIOCoroutineScope.launch {
            prefs.putString(currentColorStyleKey, GsonUtil.toJson(currentColorStyle))
            prefs.putString(previousColorStyleKey, GsonUtil.toJson(previousColorStyle))
        }

        if (!currentColorStyle.isTrial) {
            ReadBookDataManager.notifyReadBackgroundToServer(currentColorStyle)
        }
    }

    /**
     * isNightMode reads the style's own night flag, while isCurrentNightStyle compares fullId with
     * the built-in night style. A style flagged night with another fullId therefore counts as
     * night mode but not as the current night style.
     */
    val isNightMode: Boolean
        get() = currentColorStyle.isNight

    val isCurrentNightStyle: Boolean
        get() = currentColorStyle.fullId == nightColorStyle.fullId

    /**
     * The !! runs only after the null check has failed, because || short-circuits.
     */
    private val isBitmapOutdated: Boolean
        get() =  backgroundBitmap == null || backgroundBitmap!!.isRecycled || currentFullId != currentColorStyle.fullId

    // 标题字号为正文字号的 1.4 倍
    val titleTextSize: Int
        get() = (textSize * 1.4).toInt()

    val titleColor: Int
        get() = currentColorStyle.titleColor

    val textColor: Int
        get() = currentColorStyle.textColor

    /**
     * Adds five built-in day styles with ids 0 to 4, and builds the night style with id 0 and the
     * night flag true. Each takes its title, text and background colors from app resources, so
     * CDApplication.appContext must already be set.
     */
    private fun initColorStyles() {
        val res = CDApplication.appContext.resources
        colorStyles.add(
            ReadPageColorStyle (
                0, false, false, "",
                res.getColor(R.color.read_title_color_1),
                res.getColor(R.color.read_text_color_1),
                0,
                res.getColor(R.color.read_background_1),
                ""
            )
        )
        colorStyles.add(
            ReadPageColorStyle (
                1, false, false, "",
                res.getColor(R.color.read_title_color_2),
                res.getColor(R.color.read_text_color_2),
                0,
                res.getColor(R.color.read_background_2),
                ""
            )
        )
        colorStyles.add(
            ReadPageColorStyle (
                2, false, false, "",
                res.getColor(R.color.read_title_color_3),
                res.getColor(R.color.read_text_color_3),
                0,
                res.getColor(R.color.read_background_3),
                ""
            )
        )
        colorStyles.add(
            ReadPageColorStyle (
                3, false, false, "",
                res.getColor(R.color.read_title_color_4),
                res.getColor(R.color.read_text_color_4),
                0,
                res.getColor(R.color.read_background_4),
                ""
            )
        )
        colorStyles.add(
            ReadPageColorStyle(
                4, false, false, "",
                res.getColor(R.color.read_title_color_5),
                res.getColor(R.color.read_text_color_5),
                0,
                res.getColor(R.color.read_background_5),
                ""
            )
        )
        nightColorStyle = ReadPageColorStyle(
            0, false, true, "",
            res.getColor(R.color.read_night_theme_title_color),
            res.getColor(R.color.read_night_theme_text_color),
            0,
            res.getColor(R.color.read_night_theme_background),
            "")
    }

    /**
     * The order of checks is color style, then night, then the first built-in color. A non-night
     * bitmap style therefore returns colorStyles[0].bgColor.
     */
    fun getBackgroundColor(): Int {
        if (currentColorStyle.bgIsColor()) {
            return currentColorStyle.bgColor
        }
        if (currentColorStyle.isNight) {
            return nightColorStyle.bgColor
        }
        return colorStyles[0].bgColor
    }

    /**
     * Returns true only when the current style is a bitmap style and the cached bitmap was built
     * for it and not recycled.
     */
    fun hasBitmapBackground(): Boolean {
        return currentColorStyle.isRealBitmapStyle && !isBitmapOutdated
    }

    /**
     * Uses the same order as getBackgroundColor, with a bitmap step added. If a bitmap style's
     * bitmap is outdated, it falls back to a color instead of rebuilding; call refreshBackground
     * first to get the image.
     */
    fun getBackgroundDrawable(): Drawable {
        if (currentColorStyle.bgIsColor()) {
            return ColorDrawable(currentColorStyle.bgColor)
        }
        if (currentColorStyle.isRealBitmapStyle && !isBitmapOutdated) {
            return WorkaroundBitmapDrawable(CDApplication.application.resources, backgroundBitmap)
        }
        if (currentColorStyle.isNight) {
            return ColorDrawable(nightColorStyle.bgColor)
        }
        return ColorDrawable(colorStyles[0].bgColor)
    }


    /**
     * These strings are the preference keys. Renaming one leaves values stored under the old key
     * unread, so that setting falls back to its default. Several keys differ from their property
     * names, such as statusBarColorInt and lineSpacingMultiplier.
     */
    companion object {
        val currentColorStyleKey = "currentColorStyle"
        val previousColorStyleKey = "previousColorStyle"
        val fitNotchModeKey = "fitNotchMode"
        val immersionStatusBarKey = "immersionStatusBar"
        val hideStatusBarKey = "hideStatusBar"
        val hideNavigationBarKey = "hideNavigationBar"
        val statusBarColorKey = "statusBarColorInt"
        val navBarColorKey = "navBarColorInt"
        val showTitleKey = "showTitle"
        val showTimeBatteryKey = "showTimeBattery"
        val showTipLineKey = "showTipLine"
        val pageModeKey = "pageMode"
        val simulationBlurModeKey = "simulationPageAnimBackBlurMode"
        val disableScrollClickPageKey = "disableScrollPageAnimClickPage"
        val screenTimeOutKey = "screenTimeOut"
        val screenDirectionKey = "screenDirection"
        val brightnessKey = "brightness"
        val useSystemBrightnessKey = "useSystemBrightness"
        val indentKey = "indent"
        val textSizeKey = "textSize"
        val textBoldKey = "textBold"
        val fontPathKey = "fontPath"
        val textLetterSpacingKey = "textLetterSpacing"
        val lineSpacingKey = "lineSpacingMultiplier"
        /**
         * These are fallback spacings used only when nothing is stored.
         */
        val defaultLineSpacingZh = 0.7f
        val defaultLineSpacingEn = 1f
        val  paragraphSpacingKey = "paragraphSpacingMultiplier"
        val defaultParagraphSpacingZh = 2.9f
        val defaultParagraphSpacingEn = 3f
        val bodyMarginLeftKey = "bodyMarginLeft"
        val bodyMarginTopKey = "bodyMarginTop"
        val bodyMarginRightKey = "bodyMarginRight"
        val bodyMarginBottomKey = "bodyMarginBottom"
        val tipMarginLeftKey = "tipMarginLeft"
        val tipMarginRightKey = "tipMarginRight"
        val topTipMarginHeightKey = "topTipMarginHeight"
        val bottomTipMarginHeightKey = "bottomTipMarginHeight"
        val canSelectTextKey = "canSelectText"
        val canClickToTurnPageKey = "canClickToTurnPage"
        val clickAlwaysNextPageKey = "clickAlwaysToTurnNextPage"
        val canVolumeKeyTurnPageKey = "canVolumeKeyToTurnPage"
        val textConvertKey = "textConvert"

        val defaultLetterSpacing = 0f

        /**
         * Volatile makes a fully assigned instance visible to other threads for the double-checked
         * lock in getInstance.
         */
        @Volatile
        private var sInstance: ReadBookControl? = null

        /**
         * The explicit JVM name lets Java callers reach this getter as instance().
         */
        val instance: ReadBookControl
            @JvmName("instance") get() = getInstance()

        /**
         * The first check avoids locking once the instance exists. The second, inside the lock,
         * keeps two threads that both passed the first check from each constructing an instance.
         * The first call does all the preference and resource loading in init on the calling
         * thread.
         */
        @JvmStatic
        fun getInstance(): ReadBookControl {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = ReadBookControl()
                    }
                }
            }
            return sInstance!!
        }
    }
}
