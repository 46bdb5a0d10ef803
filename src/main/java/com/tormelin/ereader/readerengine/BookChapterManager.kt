/*
 * Manages the local side of reading book chapters: it keeps purchased chapter metadata in memory
 * per book, lays out per-book download directories, extracts downloaded chapter zips, reads
 * chapter text, and keeps JSON chapter previews and expiry flags in disk caches. Downloaded files
 * live under the user's biz directory in bookD/<bookId>, and previews under bookP/<bookId>.
 * Unzipping, manual-buy list access and preview cache access all lock on this object. The
 * in-memory purchased lists are read and written without that lock, except when they are cleared.
 * Expired-file cleanup and asynchronous preview clearing run on a lazily created IO coroutine
 * scope.
 */
package com.tormelin.ereader.readerengine

import android.util.Log

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.core.ZIPCompressFile
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.luhuiguo.chinese.ChineseUtils

import java.io.File

import kotlinx.coroutines.launch

object BookChapterManager {
    /**
     * Purchased chapter entries keyed by bookId, with the newest entries first; lists are created
     * on first lookup and live only in memory.
     */
    private val purchasedChapters = hashMapOf<String, ArrayList<LocalPurchasedChapterInfo>>()
    /**
     * In-memory copy of the comma-joined manual-buy preference; it is loaded from prefs only while
     * empty, and every change is written back at once.
     */
    private var manualBuyBookIdList = arrayListOf<String>()
    /**
     * Created on first asynchronous call, so no scope exists until a preview clear or expiry check
     * is launched.
     */
    private val coroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("BookChapterManager")
    }

    const val PREF_MANUAL_BUY_BOOK_ID_LIST = "manualBuyBookIdList"
    const val KEY_CHAPTER_EXPIRED_FLAG = "chapterExpiredFlag"

    fun addPurchasedChapter(
        bookId: String,
        localPurchasedChapterInfo: LocalPurchasedChapterInfo
    ) {
        if (bookId.isBlank()) {
            return
        }
        if (localPurchasedChapterInfo.chapterId.isNullOrBlank()) {
            return
        }
        // Inserting at index 0 puts the newest entry in front, and findPurchasedChapter returns
        // the first match. If "c7" is added twice, the later info is the one found.
        getPurchasedChapters(bookId).add(
            0,
            localPurchasedChapterInfo
        )
    }

    fun extractGifFromZip(
        zipFilePath: String,
        destFileName: String
    ): String? {
        // Anything not ending in ".zip" is taken as already usable and returned unchanged.
        if (!zipFilePath.endsWith(".zip")) {
            return zipFilePath
        }
        var file: ZIPCompressFile? = null
        try {
            file = ZIPCompressFile(zipFilePath)
            val list: List<String> = file.entryNames()
            // Only the first entry's extension is used. An empty archive, an entry name without a
            // dot (lastIndexOf gives -1), or a zip path without "/" throws here or below, and the
            // method returns null.
            var targetFileName = list.get(0)
            targetFileName = targetFileName.substring(targetFileName.lastIndexOf("."))
            targetFileName = destFileName + targetFileName
            // Example: zip "/u/bookD/42/abc.zip" with first entry "img.png" and destFileName
            // "cover" gives "/u/bookD/42/cover.png". If the entry were "x.gif", the target becomes
            // "/u/bookD/42/abc.gif".
            var targetFilePath = zipFilePath.substring(
                0,
                zipFilePath.lastIndexOf("/")
            );
            targetFilePath += File.separator + targetFileName
            // a gif entry is extracted next to the zip under the zip's own name
            if (targetFilePath.endsWith(".gif")) {
                targetFilePath = zipFilePath.replace(".zip", ".gif")
            }
            val unzipFilePath: String? =
                file.extractTo(
                    targetFilePath,
                    true
                )
            return unzipFilePath
        } catch (e: java.lang.Exception) {
            return null
        } finally {
            try {
                file?.close()
            } catch (ex: java.lang.Exception) {
            }
        }
    }

    /**
     * Locks on the object, so only one chapter archive is extracted at a time. Without the
     * analytics calls it follows the same naming as extractGifFromZip, with chapterId as the base
     * name.
     */
    @Synchronized
    fun unzipChapter(
        zipFilePath: String,
        chapterId: String,
        bookId: String,
        downloadUrl: String
    ): String? {
        if (!zipFilePath.endsWith(".zip")) {
            return zipFilePath
        }

        var file: ZIPCompressFile? = null
        try {
            file = ZIPCompressFile(zipFilePath)
            val list: List<String> = file.entryNames()
            var targetFileName = list.get(0)
            targetFileName = targetFileName.substring(targetFileName.lastIndexOf("."))
            targetFileName = chapterId + targetFileName
            var targetFilePath = zipFilePath.substring(
                0,
                zipFilePath.lastIndexOf("/")
            );
            targetFilePath += File.separator + targetFileName
            if (targetFilePath.endsWith(".gif")) {
                targetFilePath = zipFilePath.replace(".zip", ".gif")
            }
            val unzipFilePath: String? =
                file.extractTo(
                    targetFilePath,
                    true
                )
            // A blank result from extractTo is reported with the decrypted zip content attached,
            // but it is still returned to the caller as is.
            if (unzipFilePath.isNullOrBlank()) {
                val extraInfoMap = hashMapOf<String, String>(
                    "bizBookId" to bookId,
                    "bizChapterId" to chapterId,
                    "bizDownloadUrl" to downloadUrl
                )
                SensorsDataHelper.trackEvent(
                    "ChapterDownloadError",
                    unzipFilePath ?: "",
                    AppBizUtils.readDecryptedFile(zipFilePath),
                    "",
                    "UnZip downloaded file failed for file path is null or blank: $zipFilePath",
                    extraInfoMap
                )
            }
            return unzipFilePath
        } catch (ex: java.lang.Exception) {
            // Any failure while opening, listing or extracting is reported with its stack trace;
            // control then falls through to return null.
            val extraInfoMap = hashMapOf<String, String>(
                "bizBookId" to bookId,
                "bizChapterId" to chapterId,
                "bizDownloadUrl" to downloadUrl
            )
            SensorsDataHelper.trackEvent(
                "ChapterDownloadError",
                Log.getStackTraceString(ex),
                AppBizUtils.readDecryptedFile(zipFilePath),
                "",
                "UnZip downloaded file failed: $zipFilePath",
                extraInfoMap
            )
        } finally {
            try {
                file?.close()
            } catch (ex: Exception) {
            }
        }
        return null
    }

    fun readChapterText(chapterFilePath: String): String {
        var reader: com.tormelin.ereader.readerengine.core.TxtFileReader? = null
        try {
            // The default charset index is static on TxtFileReader, so it must be set before the
            // reader is constructed, and the setting also applies to later readers.
            if (CDConfigs.isChineseLanguage()) {
                com.tormelin.ereader.readerengine.core.TxtFileReader.setDefaultCharsetIndex(3)
            } else {
                com.tormelin.ereader.readerengine.core.TxtFileReader.setDefaultCharsetIndex(4)
            }
            reader =
                com.tormelin.ereader.readerengine.core.TxtFileReader(
                    chapterFilePath,
                    "r"
                )
            val length = reader.length()
            reader.seek(0L)
            // Reads from offset 0 to the full length. The lines are joined with no separator
            // added, so any line breaks in the output come only from what readLines returns.
            val list =
                reader.readLines(
                    0L,
                    length
                )
            val sb = StringBuilder()
            list.forEach {
                sb.append(it)
            }
            return sb.toString()
        } catch (e: Exception) {
        } finally {
            try {
                reader?.close()
            } catch (ex: Exception) {
            }
        }
        // Any read failure yields an empty string, not an exception.
        return ""
    }

    fun isChapterValid(bookId: String, chapterId: String): Boolean {
        val chapter = findPurchasedChapter(bookId, chapterId)
        // An unknown chapter counts as invalid.
        return chapter?.valid ?: false
    }

    private fun getPurchasedChapters(bookId: String): ArrayList<LocalPurchasedChapterInfo> {
        // Creates and stores an empty list for an unknown book, so plain lookups also add map
        // entries.
        var list = purchasedChapters[bookId]
        if (list == null) {
            list = arrayListOf<LocalPurchasedChapterInfo>()
            purchasedChapters[bookId] = list
        }
        return list
    }

    fun putPurchasedChapters(
        bookId: String,
        chapterList: ArrayList<LocalPurchasedChapterInfo>
    ) {
        // Replaces the whole list for the book, without merging.
        purchasedChapters[bookId] = chapterList
    }

    fun findPurchasedChapter(
        bookId: String,
        chapterId: String
    ): LocalPurchasedChapterInfo? {
        getPurchasedChapters(bookId).let { list ->
            list.toList().forEach { item ->
                try {
                    if (item?.chapterId == chapterId) {
                        return item
                    }
                } catch (ex: Exception) {
                }
            }
        }

        return null
    }

    fun getChapterFilePath(
        bookId: String,
        chapterId: String
    ): String {
        // Example: book "42", chapter "c7" gives "<userBizDir>/bookD/42/c7.txt"; getChapterZipPath
        // gives the same path ending in ".zip".
        return "${getBookDownloadDir(bookId)}/${chapterId}.txt"
    }

    fun hasChapterFile(
        bookId: String,
        chapterId: String
    ): Boolean {
        val filePath = getChapterFilePath(bookId, chapterId)
        if (filePath.isNullOrBlank()) {
            return false
        }
        return File(filePath).exists()
    }

    fun getChapterZipPath(
        bookId: String,
        chapterId: String
    ): String {
        return "${getBookDownloadDir(bookId)}/${chapterId}.zip"
    }

    /**
     * Subdirectory of the user biz directory that holds the per-book preview caches.
     */
    const val KEY_CACHE_PURCHASED_DIR = "bookP"
    private val purchasedDir: String
        get() {
            return AppBizDataManager.userBizDirPath() + "/" + KEY_CACHE_PURCHASED_DIR
        }

    fun getDownloadDir(): String {
        return AppBizDataManager.userBizDirPath() + "/bookD"
    }

    private fun getPurchasedBookDir(bookId: String): String {
        return purchasedDir + "/" + bookId
    }

    fun getBookDownloadDir(bookId: String): String {
        return getDownloadDir() + "/" + bookId
    }

    fun convertChinese(content: String): String {
        if (content.isBlank()) {
            return ""
        }
        var text = content
        // Text is converted only when the UI is Traditional Chinese and the reader setting
        // textConvert is 1. If the conversion throws, the original text is returned.
        if (CDConfigs.isTraditionalChinese()) {
            // 简体转繁体逻辑
            if (ReadBookControl.getInstance().textConvert == 1) {
                try {
                    text = ChineseUtils.toTraditional(text)
                } catch (e: java.lang.Exception) {
                }
            }
        }
        return text
    }

    @Synchronized
    fun setManualBuy(
        bookId: String,
        isAutoBuy: Boolean
    ) {
        // The list is loaded from prefs on first use. Then the book id is added when isAutoBuy is
        // true and removed otherwise, with no duplicates added. The whole list is then re-joined
        // and saved, so prefs always mirror memory.
        val list =
            manualBuyBookIdList
        if (list.isEmpty()) {
            val idString =
                AppPreferencesHelper.getPayPrefs().getString(
                    PREF_MANUAL_BUY_BOOK_ID_LIST,
                    ""
                )
                    .split(",")
            if (idString.isNotEmpty()) {
                list.addAll(idString)
            }
        }
        if (isAutoBuy) {
            if (!list.contains(bookId)) {
                list.add(bookId)
            }
        } else {
            if (list.contains(bookId)) {
                list.remove(bookId)
            }
        }
        val join = list.joinToString(",")
        AppPreferencesHelper.getPayPrefs().putString(
            PREF_MANUAL_BUY_BOOK_ID_LIST,
            join
        )
    }

    @Synchronized
    fun isManualBuy(bookId: String): Boolean {
        val list =
            manualBuyBookIdList
        // Same lazy load as setManualBuy, so a first call to either method fills the list from
        // prefs.
        if (list.isEmpty()) {
            val idString =
                AppPreferencesHelper.getPayPrefs().getString(
                    PREF_MANUAL_BUY_BOOK_ID_LIST,
                    ""
                )
                    .split(",")
            if (idString.isNotEmpty()) {
                list.addAll(idString)
            }
        }
        // This is an exact string match: "4" does not match "42".
        for (value in list) {
            if (value == bookId) {
                return true
            }
        }
        return false
    }

    /**
     * Deletes every book's preview cache directory at once.
     */
    fun clearPurchasedDir() {
        val bookDirFile = File(purchasedDir)
        if (bookDirFile.exists() && bookDirFile.isDirectory) {
            bookDirFile.deleteRecursively()
        }
    }

    fun deleteChapterFile(bookId: String, chapterId: String) {
        try {
            val filePath = getChapterFilePath(bookId, chapterId)
            if (filePath.isNullOrBlank()) {
                return
            }
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Clears only the in-memory purchased lists; files and disk caches stay.
     */
    fun clearChapterMemoryCache() = synchronized(this) { purchasedChapters.clear() }

    fun clearDownloadDir() {
        val bookDirFile = File(getDownloadDir())
        if (bookDirFile.exists() && bookDirFile.isDirectory) {
            bookDirFile.deleteRecursively()
        }
    }

    /**
     * Removes both the .txt and .zip files of every chapter of the book, plus anything else in its
     * folder.
     */
    fun deleteBookDownloadDir(bookId: String) {
        val bookDirPath = getBookDownloadDir(bookId)
        if (bookDirPath.isNullOrBlank()) {
            return
        }
        val bookDirFile = File(bookDirPath)
        if (bookDirFile.exists()) {
            bookDirFile.deleteRecursively()
        }
    }

    fun cacheChapterPreview(
        bookId: String,
        chapterId: String,
        chapterPreviewPage: ChapterPreviewPage
    ) {
        synchronized(this) {
            // Stores the preview as JSON under the chapter id in that book's cache under
            // bookP/<bookId>.
            getChapterPreviewCache(bookId)?.put(chapterId, GsonUtil.toJson2(chapterPreviewPage), 60)
        }
    }

    fun markChapterExpired(bookId: String, chapterId: String) {
        // The key is written with the value true, but isChapterExpired only checks that some value
        // is present.
        AppBizDataManager.getOrCreateUserCache()?.put(getChapterExpiredFlagKey(bookId, chapterId), true)
    }

    private fun getChapterPreviewCache(bookId: String): ALocalCache? {
        return ALocalCache.get(File(getPurchasedBookDir(bookId)), 10 * 1000 * 1000, Int.MAX_VALUE)
    }

    /**
     * Returns null when there is no cache, no entry for the chapter, or JSON that fails to parse.
     */
    fun getChapterPreview(bookId: String, chapterId: String): ChapterPreviewPage? {
        synchronized(this) {
            getChapterPreviewCache(bookId)?.let {
                return try {
                    GsonUtil.fromJson2(it.getAsString(chapterId), ChapterPreviewPage::class.java)
                } catch (ex: Throwable) {
                    null
                }
            }

            return null
        }
    }

    fun clearChapterPreviewCacheAsync(bookId: String) {
        // Runs on the IO scope so the disk clear does not block the caller; it still takes the
        // same lock as the other preview methods.
        coroutineScope.launch {
            clearChapterPreviewCache(bookId)
        }
    }

    fun clearChapterPreviewCache(bookId: String) {
        synchronized(this) {
            getChapterPreviewCache(bookId)?.let {
                try {
                    it.clear()
                } catch (ex: Throwable) {
                }
            }
        }
    }

    private fun getChapterExpiredFlagKey(bookId: String, chapterId: String): String {
        // Example: book "b1", chapter "c7" gives "chapterExpiredFlag-b1-c7".
        return "$KEY_CHAPTER_EXPIRED_FLAG-${bookId}-${chapterId}"
    }

    fun isChapterExpired(bookId: String, chapterId: String): Boolean {
        // Without a user cache, no chapter is reported as expired, and a read error also gives
        // false.
        val cache = AppBizDataManager.getOrCreateUserCache() ?: return false
        try {
            val cacheValue = cache.getAsObject(getChapterExpiredFlagKey(bookId, chapterId))
            return cacheValue != null
        } catch (ex: Throwable) {
            return false
        }
    }

    fun checkReadFileExpire() {
        coroutineScope.launch {
            try {
                // A zero or negative interval turns the cleanup off. For example, 24 becomes
                // 86,400,000 ms.
                if (ServerConfigManager.serverConfig.readFileExpireInterval <= 0) {
                    return@launch
                }
                // the interval is configured in hours
                deleteExpiredFiles(
                    File(getDownloadDir()),
                    (ServerConfigManager.serverConfig.readFileExpireInterval * 60 * 60 * 1000).toLong()
                )
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Walks the directory tree depth-first and deletes only .txt files whose last-modified time is
     * older than the interval. Zips and directories, including ones left empty, are kept. Errors
     * in any subtree end that call quietly.
     */
    private fun deleteExpiredFiles(targetFile: File, intervalTimeInMillis: Long) {
        try {
            if (targetFile.exists() && targetFile.isDirectory) {
                val files = targetFile.listFiles() ?: return
                if (files.size == 0) {
                    return
                }
                files.forEach {
                    deleteExpiredFiles(it, intervalTimeInMillis)
                }
            }
            if (targetFile.exists() && targetFile.isFile) {
                if (!targetFile.name.endsWith(".txt")) {
                    return
                }
                val currentInterval = System.currentTimeMillis() - targetFile.lastModified()
                if (currentInterval > intervalTimeInMillis) {
                    targetFile.delete()
                }
            }
        } catch (ex: Exception) {
        }
    }

    // drops a five-character prefix that ends with a space
    fun stripLeadingTag(name: String): String {
        // Example: "Ch01 Intro" has a space at index 4, so it becomes "Intro". "Ch1 Intro" is
        // unchanged, and so is a name of exactly five characters, because the length must be over
        // 5.
        return if (name.length > 5 && name.substring(0, 5)[4] == ' ') {
            name.substring(5)
        } else name
    }
}
