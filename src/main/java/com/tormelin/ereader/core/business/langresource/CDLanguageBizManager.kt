/*
 * Keeps track of the app's built-in and current UI language and hot-updates translated strings and
 * images from the server. Call init first. It works out the built-in language from the package
 * name, restores the saved language id and wraps the base Context in the target Locale.
 * tryChangeLanguageResource and initRemoteResourceFile then drive updates.
 * checkUpdateRemoteResource fetches a descriptor and downloads a strings JSON and an image zip
 * when their MD5 differs from the local copies. useLocalRemoteResource loads those files into
 * CDLanguageResourceManager, and updateResourceContext rebuilds the application contexts on the
 * main thread. All files sit under langResourceRootPath and are named by language id.
 */
package com.tormelin.ereader.core.business.langresource

import android.content.Context
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.kt.rename
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.ZipUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.b3nedikt.restring.Restring
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Description: 多语言资源热更新处理
 */
object CDLanguageBizManager {

    /**
     * Sentinel for "no language chosen yet": initCachedCurrentLangId treats a saved value equal to
     * this as nothing saved and falls back to builtInLangId.
     */
    const val LANG_ID_UNKNOWN = -1

    /**
     * Language ids used as keys in the maps below and inside file names, e.g. id 3 gives
     * strings-3.json. Ids 19 and 20 share their Locale and code with 1 and 2 but stay separate
     * ids, so they get separate downloaded files.
     */
    const val LANG_ID_SIMPLIFIED_CHINESE = 1
    const val LANG_ID_TRADITIONAL_CHINESE = 2
    const val LANG_ID_ENGLISH = 3
    const val LANG_ID_SPANISH = 4
    const val LANG_ID_PORTUGUESE = 5
    const val LANG_ID_FRENCH = 6
    const val LANG_ID_RUSSIAN = 7
    const val LANG_ID_ITALIAN = 8
    const val LANG_ID_JAPANESE = 9
    const val LANG_ID_ARABIC = 10
    const val LANG_ID_INDONESIAN = 11
    const val LANG_ID_THAI = 12
    const val LANG_ID_VIETNAMESE = 13
    const val LANG_ID_KOREAN = 14
    const val LANG_ID_FILIPINO = 15
    const val LANG_ID_GERMAN = 16
    const val LANG_ID_HINDI = 17
    const val LANG_ID_BENGALI = 18
    const val LANG_ID_ABROAD_SIMPLIFIED_CHINESE = 19
    const val LANG_ID_ABROAD_TRADITIONAL_CHINESE = 20
    const val LANG_ID_MALAY = 21
    const val LANG_ID_TURKISH = 22
    const val LANG_ID_POLAND = 23

    /**
     * Book language ids; they are not contiguous and relate to language ids only through the
     * bookIdToLangId table below.
     */
    const val BOOK_ID_ENGLISH = 322
    const val BOOK_ID_SPANISH = 375
    const val BOOK_ID_PORTUGUESE = 409
    const val BOOK_ID_FRENCH = 410
    const val BOOK_ID_RUSSIAN = 418
    const val BOOK_ID_ITALIAN = 413
    const val BOOK_ID_JAPANESE = 419
    const val BOOK_ID_ARABIC = 415
    const val BOOK_ID_INDONESIAN = 414
    const val BOOK_ID_THAI = 433
    const val BOOK_ID_VIETNAMESE = 435
    const val BOOK_ID_KOREAN = 436
    const val BOOK_ID_GERMAN = 412
    const val BOOK_ID_FILIPINO = 445
    const val BOOK_ID_HINDI = 447
    const val BOOK_ID_BENGALI = 448
    const val BOOK_ID_ABROAD_SIMPLIFIED_CHINESE = 491
    const val BOOK_ID_ABROAD_TRADITIONAL_CHINESE = 492
    const val BOOK_ID_MALAY = 495
    const val BOOK_ID_TURKISH = 497
    const val BOOK_ID_POLAND = 501

    /**
     * Locale instances are built once; languages without a JDK constant use the single-argument
     * language-code constructor.
     */
    private val simplifiedChineseLocale = Locale.SIMPLIFIED_CHINESE
    private val traditionalChineseLocale = Locale.TRADITIONAL_CHINESE
    private val englishLocale = Locale.ENGLISH
    private val spanishLocale = Locale("es")
    private val portugueseLocale = Locale("pt")
    private val frenchLocale = Locale.FRENCH
    private val russianLocale = Locale("ru")
    private val italianLocale = Locale.ITALIAN
    private val japaneseLocale = Locale.JAPANESE
    private val arabicLocale = Locale("ar")
    private val indonesianLocale = Locale("in")
    private val thaiLocale = Locale("th")
    private val vietnameseLocale = Locale("vi")
    private val koreanLocale = Locale.KOREAN
    private val filipinoLocale = Locale("fil")
    private val germanLocale = Locale.GERMAN
    private val hindiLocale = Locale("hi")
    private val bengaliLocale = Locale("bn")
    private val malayLocale = Locale("ms")
    private val turkishLocale = Locale("tr")
    private val polishLocale = Locale("pl")

    /**
     * 当前应用包内内置的多语言 id
     */
    var builtInLangId: Int = LANG_ID_ENGLISH
        /**
         * Written only by detectBuiltInLanguage; it stays English until that runs, so anything
         * reading it earlier sees English.
         */
        private set

    /**
     * 当前应用包内置多语言 Locale
     */
    var builtInLocale: Locale = englishLocale
        /**
         * Always set together with builtInLangId so the two describe the same language;
         * getLangIdTargetLocale falls back to it for unknown ids.
         */
        private set

    /**
     * 当前多语言 id
     */
    var currentLangId: Int = LANG_ID_ENGLISH
        /**
         * Changed by detectBuiltInLanguage, initCachedCurrentLangId and switchLangId;
         * langIdTargetLocale and isCurrentRtlLanguage are derived from it on every read.
         */
        private set

    /**
     * Read-only accessors that return the same Locale instance on every read; langLocales and
     * supportedLocales are built from them.
     */
    val LANG_SIMPLIFIED_CHINESE: Locale
        get() = simplifiedChineseLocale

    val LANG_TRADITIONAL_CHINESE: Locale
        get() = traditionalChineseLocale

    val LANG_ENGLISH: Locale
        get() = englishLocale

    val LANG_SPANISH: Locale
        get() = spanishLocale

    val LANG_PORTUGUESE: Locale
        get() = portugueseLocale

    val LANG_FRENCH: Locale
        get() = frenchLocale

    val LANG_RUSSIAN: Locale
        get() = russianLocale

    val LANG_ITALIAN: Locale
        get() = italianLocale

    val LANG_JAPANESE: Locale
        get() = japaneseLocale

    val LANG_ARABIC: Locale
        get() = arabicLocale

    val LANG_INDONESIAN: Locale
        get() = indonesianLocale

    val LANG_THAI: Locale
        get() = thaiLocale

    val LANG_VIETNAMESE: Locale
        get() = vietnameseLocale

    val LANG_KOREAN: Locale
        get() = koreanLocale

    val LANG_FILIPINO: Locale
        get() = filipinoLocale

    val LANG_GERMAN: Locale
        get() = germanLocale

    val LANG_HINDI: Locale
        get() = hindiLocale

    val LANG_BENGALI: Locale
        get() = bengaliLocale

    val LANG_MALAY: Locale
        get() = malayLocale

    val LANG_TURKISH: Locale
        get() = turkishLocale

    val LANG_POLAND: Locale
        get() = polishLocale

    /**
     * Holds all 23 ids from 1 to 23 and is consulted only by isSupportedLangId.
     */
    private val supportedLangIds = ArrayList<Int>().apply {
        add(LANG_ID_SIMPLIFIED_CHINESE)
        add(LANG_ID_TRADITIONAL_CHINESE)
        add(LANG_ID_ENGLISH)
        add(LANG_ID_SPANISH)
        add(LANG_ID_PORTUGUESE)
        add(LANG_ID_FRENCH)
        add(LANG_ID_RUSSIAN)
        add(LANG_ID_ITALIAN)
        add(LANG_ID_JAPANESE)
        add(LANG_ID_ARABIC)
        add(LANG_ID_INDONESIAN)
        add(LANG_ID_THAI)
        add(LANG_ID_VIETNAMESE)
        add(LANG_ID_KOREAN)
        add(LANG_ID_FILIPINO)
        add(LANG_ID_GERMAN)
        add(LANG_ID_HINDI)
        add(LANG_ID_BENGALI)
        add(LANG_ID_ABROAD_SIMPLIFIED_CHINESE)
        add(LANG_ID_ABROAD_TRADITIONAL_CHINESE)
        add(LANG_ID_MALAY)
        add(LANG_ID_TURKISH)
        add(LANG_ID_POLAND)
    }

    /**
     * 多语言 id 映射语言代码
     */
    private val langCodes = HashMap<Int, String>().apply {
        this[LANG_ID_SIMPLIFIED_CHINESE] = "zh-rCN"
        this[LANG_ID_TRADITIONAL_CHINESE] = "zh-rTW"
        this[LANG_ID_ENGLISH] = "en"
        this[LANG_ID_SPANISH] = "es"
        this[LANG_ID_PORTUGUESE] = "pt"
        this[LANG_ID_FRENCH] = "fr"
        this[LANG_ID_RUSSIAN] = "ru"
        this[LANG_ID_ITALIAN] = "it"
        this[LANG_ID_JAPANESE] = "ja"
        this[LANG_ID_ARABIC] = "ar"
        this[LANG_ID_INDONESIAN] = "in"
        this[LANG_ID_THAI] = "th"
        this[LANG_ID_VIETNAMESE] = "vi"
        this[LANG_ID_KOREAN] = "ko"
        this[LANG_ID_FILIPINO] = "fil"
        this[LANG_ID_GERMAN] = "de"
        this[LANG_ID_HINDI] = "hi"
        this[LANG_ID_BENGALI] = "bn"
        this[LANG_ID_ABROAD_SIMPLIFIED_CHINESE] = "zh-rCN"
        this[LANG_ID_ABROAD_TRADITIONAL_CHINESE] = "zh-rTW"
        this[LANG_ID_MALAY] = "my"
        this[LANG_ID_TURKISH] = "tr"
        this[LANG_ID_POLAND] = "pl"
    }

    /**
     * 多语言 id 映射 Locale
     */
    private val langLocales = HashMap<Int, Locale>().apply {
        this[LANG_ID_SIMPLIFIED_CHINESE] = LANG_SIMPLIFIED_CHINESE
        this[LANG_ID_TRADITIONAL_CHINESE] = LANG_TRADITIONAL_CHINESE
        this[LANG_ID_ENGLISH] = LANG_ENGLISH
        this[LANG_ID_SPANISH] = LANG_SPANISH
        this[LANG_ID_PORTUGUESE] = LANG_PORTUGUESE
        this[LANG_ID_FRENCH] = LANG_FRENCH
        this[LANG_ID_RUSSIAN] = LANG_RUSSIAN
        this[LANG_ID_ITALIAN] = LANG_ITALIAN
        this[LANG_ID_JAPANESE] = LANG_JAPANESE
        this[LANG_ID_ARABIC] = LANG_ARABIC
        this[LANG_ID_INDONESIAN] = LANG_INDONESIAN
        this[LANG_ID_THAI] = LANG_THAI
        this[LANG_ID_VIETNAMESE] = LANG_VIETNAMESE
        this[LANG_ID_KOREAN] = LANG_KOREAN
        this[LANG_ID_FILIPINO] = LANG_FILIPINO
        this[LANG_ID_GERMAN] = LANG_GERMAN
        this[LANG_ID_HINDI] = LANG_HINDI
        this[LANG_ID_BENGALI] = LANG_BENGALI
        this[LANG_ID_ABROAD_SIMPLIFIED_CHINESE] = LANG_SIMPLIFIED_CHINESE
        this[LANG_ID_ABROAD_TRADITIONAL_CHINESE] = LANG_TRADITIONAL_CHINESE
        this[LANG_ID_MALAY] = LANG_MALAY
        this[LANG_ID_TURKISH] = LANG_TURKISH
        this[LANG_ID_POLAND] = LANG_POLAND
    }

    /**
     * 书籍的 bookLangId 映射 多语言 id
     */
    private val bookIdToLangId = HashMap<Int, Int>().apply {
        this[BOOK_ID_ENGLISH] = LANG_ID_ENGLISH
        this[BOOK_ID_SPANISH] = LANG_ID_SPANISH
        this[BOOK_ID_PORTUGUESE] = LANG_ID_PORTUGUESE
        this[BOOK_ID_FRENCH] = LANG_ID_FRENCH
        this[BOOK_ID_RUSSIAN] = LANG_ID_RUSSIAN
        this[BOOK_ID_ITALIAN] = LANG_ID_ITALIAN
        this[BOOK_ID_JAPANESE] = LANG_ID_JAPANESE
        this[BOOK_ID_ARABIC] = LANG_ID_ARABIC
        this[BOOK_ID_INDONESIAN] = LANG_ID_INDONESIAN
        this[BOOK_ID_THAI] = LANG_ID_THAI
        this[BOOK_ID_VIETNAMESE] = LANG_ID_VIETNAMESE
        this[BOOK_ID_KOREAN] = LANG_ID_KOREAN
        this[BOOK_ID_FILIPINO] = LANG_ID_FILIPINO
        this[BOOK_ID_GERMAN] = LANG_ID_GERMAN
        this[BOOK_ID_HINDI] = LANG_ID_HINDI
        this[BOOK_ID_BENGALI] = LANG_ID_BENGALI
        this[BOOK_ID_ABROAD_SIMPLIFIED_CHINESE] = LANG_ID_ABROAD_SIMPLIFIED_CHINESE
        this[BOOK_ID_ABROAD_TRADITIONAL_CHINESE] = LANG_ID_ABROAD_TRADITIONAL_CHINESE
        this[BOOK_ID_MALAY] = LANG_ID_MALAY
        this[BOOK_ID_TURKISH] = LANG_ID_TURKISH
        this[BOOK_ID_POLAND] = LANG_ID_POLAND
    }

    /**
     * 根据包名检查并取出当前应用内置语言
     */
    fun detectBuiltInLanguage(context: Context) {
        // Matches the exact package name; each branch sets the id and the Locale together, and any
        // unlisted package gets English.
        when (context.packageName) {
            "com.tormelin.ereader3" -> {
                builtInLangId = LANG_ID_SIMPLIFIED_CHINESE
                builtInLocale = LANG_SIMPLIFIED_CHINESE
            }

            "com.tormelin.ereader3.en" -> {
                builtInLangId = LANG_ID_ENGLISH
                builtInLocale = LANG_ENGLISH
            }

            "com.tormelin.ereader3.es" -> {
                builtInLangId = LANG_ID_SPANISH
                builtInLocale = LANG_SPANISH
            }

            "com.tormelin.ereader3.th" -> {
                builtInLangId = LANG_ID_THAI
                builtInLocale = LANG_THAI
            }

            "com.tormelin.ereader3.pt" -> {
                builtInLangId = LANG_ID_PORTUGUESE
                builtInLocale = LANG_PORTUGUESE
            }

            "com.tormelin.ereader3.fr" -> {
                builtInLangId = LANG_ID_FRENCH
                builtInLocale = LANG_FRENCH
            }

            "com.tormelin.ereader3.ja" -> {
                builtInLangId = LANG_ID_JAPANESE
                builtInLocale = LANG_JAPANESE
            }

            "com.tormelin.ereader3.ru" -> {
                builtInLangId = LANG_ID_RUSSIAN
                builtInLocale = LANG_RUSSIAN
            }

            "com.tormelin.ereader3.id" -> {
                builtInLangId = LANG_ID_INDONESIAN
                builtInLocale = LANG_INDONESIAN
            }

            "com.tormelin.ereader3.tww" -> {
                // Chooses between the two Chinese variants from the device locale, comparing the
                // script case-insensitively. zh-Hans-CN has script Hans, language zh and country
                // CN, so all three tests fail and simplified is chosen. zh-TW differs in country
                // and en-US in language, so both give traditional. Only a mainland simplified
                // Chinese locale selects simplified.
                val locale = AppUtil.getCurrentLocale()
                if (locale.script.equals("hant", true) ||
                    locale.language != LANG_SIMPLIFIED_CHINESE.language ||
                    locale.country != LANG_SIMPLIFIED_CHINESE.country
                ) {
                    builtInLangId = LANG_ID_TRADITIONAL_CHINESE
                    builtInLocale = LANG_TRADITIONAL_CHINESE
                } else {
                    builtInLangId = LANG_ID_SIMPLIFIED_CHINESE
                    builtInLocale = LANG_SIMPLIFIED_CHINESE
                }
            }

            else -> {
                builtInLangId = LANG_ID_ENGLISH
                builtInLocale = LANG_ENGLISH
            }
        }

        // Resets the current language to the built-in one; init then calls
        // initCachedCurrentLangId, which replaces it with any saved value, so the order of those
        // two calls matters.
        currentLangId = builtInLangId
    }

    /**
     * 需要支持 RTL 的语言
     */
    private val rtlLangIds = setOf(
        LANG_ID_ARABIC  // 10 = 阿拉伯语
    )

    /**
     * 获取所有支持的 Locale 列表
     */
    val supportedLocales = arrayListOf(
        LANG_SIMPLIFIED_CHINESE,
        LANG_TRADITIONAL_CHINESE,
        LANG_ENGLISH,
        LANG_SPANISH,
        LANG_PORTUGUESE,
        LANG_FRENCH,
        LANG_RUSSIAN,
        LANG_ITALIAN,
        LANG_JAPANESE,
        LANG_ARABIC,
        LANG_INDONESIAN,
        LANG_THAI,
        LANG_VIETNAMESE,
        LANG_KOREAN,
        LANG_FILIPINO,
        LANG_GERMAN,
        LANG_HINDI,
        LANG_BENGALI,
        LANG_MALAY,
        LANG_TURKISH,
        LANG_POLAND
    )

    /**
     * Final path of the strings JSON for an id, e.g. id 3 gives root/strings-3.json. Downloads go
     * to the same path with a .downloading suffix until their MD5 has been verified.
     */
    fun getStringsFilePath(targetLangId: Int) =
        "$langResourceRootPath/strings-${targetLangId}.json"

    /**
     * Directory that the image zip is extracted into; it is only used for languages other than the
     * built-in one.
     */
    fun getResourceDirPath(targetLangId: Int) =
        "$langResourceRootPath/res-${targetLangId}"

    /**
     * Small text file holding the MD5 of the last zip that was fully extracted. An empty value
     * means an extraction started and did not finish, or it failed.
     */
    fun getResourceChecksumPath(targetLangId: Int) =
        "$langResourceRootPath/res-checksum-${targetLangId}"

    /**
     * Unknown ids such as -1 resolve to builtInLocale, so the result is never null.
     */
    fun getLangIdTargetLocale(langId: Int): Locale =
        langLocales[langId] ?: builtInLocale

    /**
     * The root is recomputed on every access from CDConfigs.baseDirPath.
     */
    val langResourceRootPath: String
        get() = "${CDConfigs.baseDirPath}/lang_resource"

    /**
     * 判断当前语言是否是 RTL 语言（从右到左）
     */
    fun isCurrentRtlLanguage(): Boolean {
        // Only Arabic (id 10) is in rtlLangIds, so this is true only while currentLangId is 10.
        return rtlLangIds.contains(currentLangId)
    }

    fun isRtlLangId(langId: Int): Boolean {
        return rtlLangIds.contains(langId)
    }

    /**
     * switchLangId does not call this check, so a caller that must reject unsupported ids has to
     * call it first.
     */
    fun isSupportedLangId(langId: Int): Boolean {
        return supportedLangIds.contains(langId)
    }

    /**
     * 判断是否为阿拉伯语书籍 id
     */
    fun isArabicBookId(bookId: String?): Boolean {
        // Looks at the last three characters of the id. For example, "…415" gives "415", which
        // parses to 415 and returns true. "15" parses to 15 and returns false. Null or a
        // non-numeric tail gives null and returns false.
        return bookId?.takeLast(3)?.toIntOrNull() == BOOK_ID_ARABIC
    }

    /**
     * 获取书籍所属的多语言 id
     */
    fun getLangIdFromBookLangId(bookLangId: Int): Int {
        // Unmapped book language ids resolve to builtInLangId rather than LANG_ID_UNKNOWN.
        return bookIdToLangId[bookLangId] ?: builtInLangId
    }

    /**
     * 更新本地存储的 langId 为指定值
     * @param newLangId 要切换到的语言 Id
     * @return 是否切换成功
     */
    fun switchLangId(newLangId: Int): Boolean {
        // Does not validate the id. It persists the id, syncs it to CDComponent and records an
        // analytics event, then always returns true.
        currentLangId = newLangId

        // 保存/更新当前语言
        SettingsPreferencesHelper.setCurrentLangId(currentLangId)

        // 同步组件的语言
        CDComponent.getInstance().setLangId(currentLangId)

        // 切换语言的打点
        SensorsDataHelper.trackLanguageChanged()

        return true
    }

    /**
     * 设置 Application 级的 Context
     */
    fun setAppLanguage(context: Context): Context {
        // If building the locale Context throws, the original Context is returned unchanged, so
        // startup continues in whatever locale it already had.
        try {
            return AppUtil.createLocaleContext(context, langIdTargetLocale)
        } catch (t: Throwable) {
            t.printStackTrace()
            return context
        }
    }

    /**
     * 切换语言及其资源
     * @param targetLangId 要切换到的语言 Id
     * @return 是否切换成功
     */
    suspend fun tryChangeLanguageResource(targetLangId: Int): Boolean =
        withContext(Dispatchers.IO) {
            // Saved before switching so that a failed resource update can restore the earlier id.
            val previousLangId = currentLangId

            // 切换语言 id
            var success = switchLangId(targetLangId)

            // 检查并更新远程资源
            if (success) {
                // Both steps return false when dynamic language resources are disabled, so in that
                // mode every change made through this method is rolled back.
                success = checkUpdateRemoteResource(targetLangId)

                // 使用本地资源
                if (success) {
                    success = useLocalRemoteResource(targetLangId)
                }
            }

            // The rollback goes through switchLangId again, so a failed change persists, syncs and
            // tracks twice: once for the target and once for the previous id.
            if (!success) {
                // 回退语言 ID
                switchLangId(previousLangId)
            } else {
                //更新语言环境
                withContext(Dispatchers.Main) {
                    // Runs on the main thread because it replaces the application Contexts that
                    // the UI reads.
                    updateResourceContext()
                }
            }

            success
        }

    /**
     * 检查并更新多语言资源
     * @return 字符串资源是否已是最新或已更新
     */
    suspend fun checkUpdateRemoteResource(targetLangId: Int): Boolean {
        // Returns before any disk or network work when dynamic resources are disabled.
        if (!CDLanguageResourceManager.isUseDynamicLangResource()) {
            return false
        }

        return withContext(Dispatchers.IO) {
            // Creating the directory and running the request share one try block; an exception
            // from either returns false, but a non-Success result does not throw and is handled
            // below.
            val requestData = try {
                //创建多语言资源目录
                File(langResourceRootPath).also {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                }

                ReaderHttpRequest.httpExecute {
                    CDHttpRequest.getApiService(LangResourceApiService::class.java)
                        .getLangResource(CDHttpRequest.createRequestBody())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }

            // Any non-Success result leaves langBean null, which leaves isLanguageUpdated false,
            // so the method then returns false.
            val langBean = if (requestData is RequestResult.Success) requestData.value else null
            var isLanguageUpdated = false

            //下载语言包文件
            try {
                if (langBean != null) {
                    //检查是否需要删除并更新 language 文件
                    val strFileMD5 = langBean.strFileMD5

                    // Both the strings MD5 and the URL must be non-blank; otherwise nothing is
                    // downloaded and the call reports false.
                    if (strFileMD5 != null && strFileMD5.isNotBlank()) {
                        val strResourceUrl = langBean.strResourceUrl

                        if (strResourceUrl != null && strResourceUrl.isNotBlank()) {
                            //检查本地文件的 MD5 值
                            val localPath = getStringsFilePath(targetLangId)

                            // If the local file already has the expected MD5, the strings count as
                            // current and no download happens; a true result therefore means
                            // either "already current" or "just updated".
                            if (CipherUtil.getFileMd5(File(localPath)) == strFileMD5) {
                                isLanguageUpdated = true
                            } else {
                                // Downloads to a sibling temp file so that a partial or corrupt
                                // download never overwrites the working strings file.
                                val downloadPath = "${localPath}.downloading"
                                if (ReaderHttpRequest.downloadFile(strResourceUrl, downloadPath)) {
                                    val downloadFile = File(downloadPath)
                                    // The download is swapped in only after its MD5 matches. On a
                                    // mismatch the temp file is deleted, the old file stays and
                                    // the result stays false.
                                    if (CipherUtil.getFileMd5(downloadFile) == strFileMD5) {
                                        //用下载完成的文件替换本地文件
                                        val localFile = File(localPath)
                                        val fileName = localFile.name
                                        // The old file is deleted first so the rename into its
                                        // name can take its place.
                                        if (localFile.exists()) {
                                            localFile.delete()
                                        }
                                        downloadFile.rename(fileName)
                                        isLanguageUpdated = true
                                    } else {
                                        downloadFile.delete()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // Images are attempted only after the strings are confirmed current; a strings failure
            // returns false without touching images.
            if (!isLanguageUpdated) {
                return@withContext false
            }

            //内置语言使用内置图标，仅非内置语言需要检查并更新 drawable 文件
            if (targetLangId != builtInLangId) {
                // Any failure in the image step is swallowed and does not change the result, which
                // depends only on the strings.
                try {
                    val checksumPath = getResourceChecksumPath(targetLangId)
                    val localPath = getResourceDirPath(targetLangId)
                    if (langBean != null) {
                        val picFileMD5 = langBean.picFileMD5
                        if (picFileMD5 != null && picFileMD5.isNotBlank()) {
                            val picResourceUrl = langBean.picResourceUrl
                            if (picResourceUrl != null && picResourceUrl.isNotBlank()) {
                                //检查本地文件的 MD5 值
                                val localResFile = File(checksumPath).also {
                                    // A missing checksum file is created empty, so readText
                                    // returns an empty string; that never equals the non-blank
                                    // MD5, which forces a download.
                                    if (!it.exists()) {
                                        it.parentFile?.mkdirs()
                                        it.createNewFile()
                                    }
                                }

                                if (localResFile.readText() != picFileMD5) {
                                    val zipDownloadPath = "${localPath}.downloading"
                                    // The zip counts as usable only if it downloads and its MD5
                                    // matches; a mismatched zip is deleted inside the check, and
                                    // the existing directory and checksum stay untouched.
                                    if (ReaderHttpRequest.downloadFile(
                                            picResourceUrl,
                                            zipDownloadPath
                                        ) && File(zipDownloadPath).let { downloaded ->
                                            (CipherUtil.getFileMd5(downloaded) == picFileMD5).also { matches ->
                                                if (!matches) {
                                                    downloaded.delete()
                                                }
                                            }
                                        }
                                    ) {
                                        // The old extracted directory is removed before unzipping
                                        // so that files from an earlier zip cannot remain
                                        // alongside the new ones.
                                        File(localPath).also {
                                            if (it.exists()) {
                                                it.deleteRecursively()
                                            }
                                        }

                                        // 将 checksum 清空作为解压的开始
                                        localResFile.writeText("")

                                        // 从 zip 解压文件
                                        val zipDownloadFile = File(zipDownloadPath)
                                        // The checksum is written only after unzip returns. A
                                        // crash during extraction therefore leaves it empty, and
                                        // the next check downloads and extracts again.
                                        try {
                                            ZipUtils.unzip(
                                                zipDownloadFile.absolutePath,
                                                localPath
                                            )
                                            // 将 checksum 复写作为解压的结束
                                            localResFile.writeText(picFileMD5)
                                        } catch (e: Exception) {
                                            // On extraction failure the partial directory is
                                            // removed and the checksum is cleared, so nothing
                                            // half-extracted is treated as current.
                                            try {
                                                File(localPath).deleteRecursively()
                                            } catch (ignored: Exception) {
                                            }
                                            localResFile.writeText("")
                                        } finally {
                                            //删除临时解压文件
                                            zipDownloadFile.delete()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Reflects only the strings step; image failures never turn a true into false.
            isLanguageUpdated
        }
    }

    /**
     * 使用已下载的多语言资源
     * @return 是否使用了一个或多个多语言资源
     */
    suspend fun useLocalRemoteResource(targetLangId: Int): Boolean {
        // Returns false without touching any files when dynamic resources are disabled.
        if (!CDLanguageResourceManager.isUseDynamicLangResource()) {
            return false
        }

        return withContext(Dispatchers.IO) {
            val strFile = File(getStringsFilePath(targetLangId))
            var useRemote = false

            // A missing strings file leaves useRemote false, but the cleanup call below still
            // runs.
            if (strFile.exists()) {
                var bufferedReader: InputStreamReader? = null
                try {
                    // The JSON is parsed as a flat key-to-string map. Any exception deletes the
                    // file, so the next checkUpdateRemoteResource sees an MD5 mismatch and
                    // downloads it again.
                    bufferedReader = InputStreamReader(FileInputStream(strFile))
                    val data =
                        Gson().fromJson<HashMap<String, String>>(
                            bufferedReader,
                            object : TypeToken<HashMap<String, String>>() {}.type
                        )
                    applyLangStrings(targetLangId, data)
                    useRemote = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    strFile.delete()
                } finally {
                    try {
                        bufferedReader?.close()
                    } catch (ignored: Exception) {
                    }
                }
            }

            // Runs on every path after the strings step, whether or not strings were loaded; a
            // drawable path is set again only in the block below.
            CDLanguageResourceManager.clearLocaleCDResource()

            //非内置语言，才需要设置本地 drawable 资源
            if (useRemote && (targetLangId != builtInLangId)) {
                try {
                    val resourceDirPath = getResourceDirPath(targetLangId)
                    if (File(resourceDirPath).exists()) {
                        //本地存在对应的 drawable 目录时才设置
                        CDLanguageResourceManager.setLocaleDrawableFilePath(
                            CDApplication.instance, resourceDirPath
                        )
                    }
                } catch (e: Exception) {
                }
            }

            // True only when the strings file was parsed and applied; the drawable step does not
            // affect it.
            useRemote
        }
    }

    /**
     * 重新更新资源包资源的 Context
     */
    fun updateResourceContext() {
        // Rebuilds the base Context in the current target Locale before wrapping it for Restring,
        // because the wrapper is built from the updated base. Both are stored on CDApplication and
        // then passed to the component.
        val baseContext = setAppLanguage(CDApplication.baseContext)
        CDApplication.baseContext = baseContext
        //重设 restring 的 appContext
        val appContext = CDLanguageResourceManager.wrapRestringContext(baseContext)
        CDApplication.appContext = appContext

        //更新组件的资源 context
        CDComponent.getInstance().setResourceContext(CDApplication.appContext)
    }

    /**
     * 获取多语言列表
     */
    suspend fun getLangList(): RequestResult<LangListPage> {
        // Passes the RequestResult through unchanged; the caller handles success and failure.
        return ReaderHttpRequest.httpExecute {
            CDHttpRequest.getApiService(LangResourceApiService::class.java)
                .getLangList(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * 根据多语言 id 获取多语言的字符标识
     */
    fun getLanguageCode(langId: Int): String {
        // Unknown ids, including -1, return an empty string instead of null.
        return langCodes[langId].orEmpty()
    }

    /**
     * 获取当前配置的 langId
     */
    fun initCachedCurrentLangId() {
        // switchLangId writes this preference. On first run it holds the unknown sentinel, and the
        // built-in id is stored so later reads find a real value.
        val savedLangId = SettingsPreferencesHelper.getCurrentLangId()
        if (savedLangId == LANG_ID_UNKNOWN) {
            SettingsPreferencesHelper.setCurrentLangId(builtInLangId)
            currentLangId = builtInLangId
        } else {
            currentLangId = savedLangId
        }
    }

    /**
     * 多语言资源热更的 初始化
     */
    fun init(baseContext: Context): Context {
        //检查并获取当前应用包内置的多语言，包括 langId 和 Locale
        detectBuiltInLanguage(baseContext)
        // Must follow detectBuiltInLanguage because the first-run fallback uses builtInLangId.
        initCachedCurrentLangId()

        //设置应用的多语言
        val newBaseContext = setAppLanguage(baseContext)

        // 初始化热更多语言资源
        CDLanguageResourceManager.init(
            newBaseContext, supportedLocales, langIdTargetLocale
        )

        // Returns the locale-wrapped Context; the caller must use it instead of the Context it
        // passed in for the new locale to take effect.
        return newBaseContext
    }

    /**
     * Recomputed from currentLangId on every read, so it follows any switchLangId call.
     */
    val langIdTargetLocale: Locale get() = getLangIdTargetLocale(currentLangId)

    /**
     * 预下载并更新资源包多语言资源
     */
    suspend fun initRemoteResourceFile() {
        // Returns before any work, including the context refresh below, when dynamic resources are
        // disabled.
        if (!CDLanguageResourceManager.isUseDynamicLangResource()) {
            return
        }

        withContext(Dispatchers.IO) {
            //使用本地已下载的资源
            useLocalRemoteResource(currentLangId)

            //更新远程资源至本地文件夹
            val updatePreLoaded = checkUpdateRemoteResource(currentLangId)
            // checkUpdateRemoteResource also returns true when the file was already current, so in
            // that case the same strings are applied a second time.
            if (updatePreLoaded) {
                useLocalRemoteResource(currentLangId)
            }
        }

        // Refreshes the Contexts even if nothing new was loaded, so the current locale is always
        // applied once at the end.
        withContext(Dispatchers.Main) {
            //更新语言环境
            updateResourceContext()
        }
    }

    /**
     * Loads a parsed strings map into the resource manager under the Locale of the given id.
     */
    fun applyLangStrings(
        targetLangId: Int,
        strMap: Map<String, String>
    ) {
        val targetLocale = getLangIdTargetLocale(targetLangId)
        // Clears the strings stored for Restring's current Locale before setting the new default,
        // so strings from the previous language are dropped first.
        CDLanguageResourceManager.clearLocaleStrings(Restring.getLocale())
        //使用指定的语言 Id 对应的 Locale 作为基准
        CDLanguageResourceManager.setDefaultLocaleAndStrings(targetLocale, strMap)
    }
}
