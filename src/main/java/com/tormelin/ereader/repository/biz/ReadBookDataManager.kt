/*
 * Holds the reading page's background (skin) state and the per-book reading records.
 * requestOwnedReadBackgroundList is the hub: it fetches the background page and copies the trial
 * fields unless the trial was already cleared. It then replaces the owned list, awaits each image
 * download in turn, and switches to Main to call refreshBackgroundStyle. That call either applies
 * the trial style and starts the countdown or reverts a stale trial. Read records are upserted in
 * the database, announced on LiveEventBus and mirrored into the per-user cache. All trial fields
 * and the list are shared object state touched from IO coroutines and the main thread.
 */
package com.tormelin.ereader.repository.biz

import android.os.CountDownTimer
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.model.ReadBackgroundInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.repository.db.ReaderDBHelper
import com.tormelin.ereader.repository.db.entity.ReadRecordEntity
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ReadBookDataManager {
    /**
     * Every launch in this object passes Dispatchers.IO explicitly, so this scope mainly supplies
     * the job that owns that work.
     */
    val scope: CoroutineScope by lazy {
        CoroutineUtil.mainCoroutineScope()
    }

    /**
     * Only updateReadBackgroundList replaces its contents, clearing and refilling this same list
     * object in place.
     */
    private val readBackgroundInfoList = ArrayList<ReadBackgroundInfo>()

    /**
     * The getter locks on this object but returns the live list itself, not a copy, so later
     * iteration by a caller happens outside the lock.
     */
    @get:Synchronized
    val readBackgroundList: ArrayList<ReadBackgroundInfo>
        get() =
            readBackgroundInfoList

    /**
     * 试用结果是否清空过
     */
    var trialCleared = false

    /**
     * 试用时间
     */
    var trialTime = 0

    /**
     * 试用主题
     */
    var trialInfo: ReadBackgroundInfo? = null

    /**
     * 是否正在试用
     */
    var trialActive = false
    /**
     * Non-null means a countdown is running; startTrialCountDown refuses to create a second one,
     * and resetTrial cancels and nulls it.
     */
    private var trialTimer: CountDownTimer? = null
    /**
     * Returns early when the current custom style already has this id. Otherwise it refetches the
     * owned list first, so a newly obtained background is present, then applies the first entry
     * whose id matches. An id not in the list changes nothing.
     */
    fun useReadBackgroundById(backgroundId: Int)
    {
        //应用一下
        scope.launch(Dispatchers.IO) {
            var currentStyle = ReadBookControl.getInstance().currentColorStyle
            if (currentStyle.isCustom && currentStyle.id == backgroundId) {
                return@launch
            }
            requestOwnedReadBackgroundList()
            if (readBackgroundInfoList.isNotEmpty()) {
                for (readBackgroundInfo in readBackgroundInfoList) {
                    if (readBackgroundInfo.id == backgroundId) {
                        currentStyle = readBackgroundInfo.toReadPageColorStyle()
                        ReadBookControl.getInstance().setCurrentColorStyle(currentStyle)
                        break
                    }
                }
            }
        }
    }

    /**
     * Upserts the record keyed by bookId and stamps lastReadingTime with the current time. Only
     * then does it post the update event, save the recent-read cache and report. Any exception is
     * printed and also skips those three follow-up steps.
     */
    fun updateReadRecord(bookId: String, bookName: String, chapterIndex: Int, chapterPageIndex: Int, chapterId: String, chapterName: String) {
        scope.launch(Dispatchers.IO) {
            try {
                val dbHelper = ReaderDBHelper.getDatabase()
                val dao = dbHelper.getReadRecordDao()
                val recordEntity = dao.getRecordByBookId(bookId)
                if (recordEntity == null) {
                    val newRecordEntity = ReadRecordEntity(
                        bookId = bookId,
                        bookName = bookName,
                        chapterIndex = chapterIndex,
                        chapterPageIndex = chapterPageIndex,
                        chapterId = chapterId,
                        chapterName = chapterName,
                        lastReadingTime = System.currentTimeMillis()
                    )
                    dao.insert(newRecordEntity)
                } else {
                    recordEntity.bookName = bookName
                    recordEntity.chapterIndex = chapterIndex
                    recordEntity.chapterPageIndex = chapterPageIndex
                    recordEntity.chapterId = chapterId
                    recordEntity.chapterName = chapterName
                    recordEntity.lastReadingTime = System.currentTimeMillis()
                    dao.update(recordEntity)
                }
                //告知阅读记录更新
                LiveEventBus.get<String>("readRecordEntityAddOrUpdate").post(bookId)
                saveRecentReadInfo(LocalRecentReadInfo(bookId, bookName, "", chapterIndex, chapterName, chapterPageIndex))
                ReadBizReportManager.reportReadingRecord(bookId, chapterId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The trial applies only while not cleared, with trialInfo present and trialTime above zero.
     * For example, trialTime 30 applies the trial style and starts a 30-second countdown. In every
     * other case a showing trial style is reverted and resetTrial marks the trial cleared.
     */
    fun refreshBackgroundStyle() {
        if (trialCleared.not()
            && null != trialInfo
            && trialTime > 0
        ) {
            //更换试用效果
            val trialColor = trialInfo!!.toReadPageColorStyle(true)
            ReadBookControl.getInstance().setCurrentColorStyle(trialColor)
            LiveEventBus.get<Unit>("readPageRefreshUI").post(Unit)
            startTrialCountDown()
        } else {
            if (ReadBookControl.getInstance().currentColorStyle.isTrial) {
                resetColorStyleAndRefresh()
            }
            resetTrial()
        }
    }

    /**
     * With retry, it requests exactly three times whether or not each attempt succeeds, waiting
     * 5000 ms after each one, including the last. The results are discarded.
     */
    fun tryRequestOwnedReadBackgroundList(needRetry: Boolean = false) {
        scope.launch(Dispatchers.IO) {
            if (needRetry.not()) {
                requestOwnedReadBackgroundList()
            } else {
                val maxRetryCount = 3
                var retryCount = 0
                while (retryCount < maxRetryCount) {
                    requestOwnedReadBackgroundList()
                    retryCount++
                    delay(5000)
                }
            }

        }
    }

    /**
     * A second call while a timer exists does not restart it, so the remaining time is kept. Total
     * duration is trialTime seconds and the tick interval is half of that; with trialTime 30 that
     * gives 30000 ms, ticking at 15000 ms, and onTick does nothing.
     */
    fun startTrialCountDown() {
        if (null != trialTimer) {
            return
        }
        trialTimer = object : CountDownTimer(trialTime * 1000L, trialTime * 500L) {
            override fun onTick(millisUntilFinished: Long) {

            }

            // The toast and revert happen only if the trial style is still the current one.
            // resetTrial runs in either case.
            override fun onFinish() {
                if (ReadBookControl.getInstance().currentColorStyle.isTrial) {
                    ToastUtil.showResource(CDApplication.appContext, R.string.read_background_trial_expire)
                    resetColorStyleAndRefresh()
                }
                resetTrial()
            }

        }
        trialTimer?.start()
    }

    /**
     * Because this method is synchronized, deleteUnusedBackgroundFile runs under the same lock and
     * always compares the current style against the list just stored.
     */
    @Synchronized
    fun updateReadBackgroundList(readBackgroundList: List<ReadBackgroundInfo>) {
        readBackgroundInfoList.clear()
        readBackgroundInfoList.addAll(readBackgroundList)
        deleteUnusedBackgroundFile()
    }

    /**
     * 保存最近阅读信息
     * @param recentReadInfo LocalRecentReadInfo
     */
    fun saveRecentReadInfo(recentReadInfo: LocalRecentReadInfo) {
        // Skips silently when no user cache exists. Write or serialization failures are absorbed
        // by runCatching.
        scope.launch(Dispatchers.IO) {
            val currentCache = AppBizDataManager.getOrCreateUserCache() ?: return@launch
            withContext(Dispatchers.IO) {
                kotlin.runCatching {
                    currentCache.put(getRecentReadInfoKey(), GsonUtil.toJson2(recentReadInfo))
                }
            }
        }
    }

    /**
     * Prefixes the key with the user id, or 0 when there is no user, so all signed-out sessions
     * share one entry; user 42 maps to "42recentReadInfo".
     */
    private fun getRecentReadInfoKey() : String {
        return "${UserManager.getUser()?.userId ?: 0L}recentReadInfo"
    }

    /**
     * Returns null when there is no user cache or when reading or parsing throws.
     */
    suspend fun getRecentReadInfo() : LocalRecentReadInfo? {
        return withContext(Dispatchers.IO) {
            val currentCache = AppBizDataManager.getOrCreateUserCache() ?: return@withContext null
            return@withContext try {
                GsonUtil.fromJson2(
                    currentCache.getAsString(getRecentReadInfoKey()), LocalRecentReadInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Both trial teardown paths use this to restore the default style and make the reading page
     * redraw.
     */
    fun resetColorStyleAndRefresh() {
        ReadBookControl.getInstance().resetColorStyle()
        LiveEventBus.get<Unit>("readPageRefreshUI").post(Unit)
    }

    /**
     * 查询阅读页面
     * @return RequestResult<ArrayList<ReadBackgroundInfo>>
     */
    suspend fun requestOwnedReadBackgroundList() : RequestResult<ArrayList<ReadBackgroundInfo>>
    {
        val readBackgroundRequest = AppCommonRepository.getReadBackgroundPage()
        return when(readBackgroundRequest) {
            is RequestResult.Success -> {
                val readBackgroundPageInfo = readBackgroundRequest.value
                if (readBackgroundPageInfo != null) {
                    // Once the trial has been cleared, trial values from later responses are
                    // ignored for the rest of this object's lifetime.
                    if (trialCleared.not()) {
                        trialTime = readBackgroundPageInfo.trialTime
                        trialInfo = readBackgroundPageInfo.trialInfo
                    }
                    val readBackgroundList = readBackgroundPageInfo.readBackgroundList
                    // The list is stored before the downloads start, so the unused-file cleanup
                    // compares against the new server list.
                    updateReadBackgroundList(readBackgroundList)
                    readBackgroundList.forEach {
                        val colorBackground = it.toReadPageColorStyle()
                        innerCheckReadBackgroundDownload(colorBackground)
                    }
                    trialInfo?.let {
                        val trialColor = it.toReadPageColorStyle(true)
                        innerCheckReadBackgroundDownload(trialColor)
                    }
                    // Switches to Main because refreshBackgroundStyle may create a CountDownTimer
                    // and change the page style.
                    withContext(Dispatchers.Main) {
                        //刷新下皮肤状态
                        refreshBackgroundStyle()
                    }
                    RequestResult.Success(readBackgroundList)
                } else {
                    // A null page still counts as success, but the stored list and trial fields
                    // are left untouched.
                    RequestResult.Success(arrayListOf<ReadBackgroundInfo>())
                }
            }
            is RequestResult.Error -> {
                // The error result is passed through unchanged.
                readBackgroundRequest
            }
        }
    }

    /**
     * Returns null for a missing record or on any exception. It does not switch dispatcher itself,
     * so the DAO call runs in the caller's context.
     */
    suspend fun getReadRecordFromDB(bookId : String) : ReadRecordEntity? {
        return try {
            val dbHelper = ReaderDBHelper.getDatabase()
            val dao = dbHelper.getReadRecordDao()
            dao.getRecordByBookId(bookId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null DAO result or any exception yields an empty list. A non-null result is copied into a
     * new ArrayList.
     */
    suspend fun getAllReadRecordFromDB() : ArrayList<ReadRecordEntity> {
        return try {
            val dbHelper = ReaderDBHelper.getDatabase()
            val dao = dbHelper.getReadRecordDao()
            val recordList = dao.getAllRecords()
            if (recordList == null) {
                ArrayList()
            } else {
                ArrayList(recordList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }

    /**
     * Failures are printed and swallowed, and unlike updateReadRecord no event is posted.
     */
    suspend fun removeReadRecordFromDB(readRecordEntity: ReadRecordEntity) {
        try {
            val dbHelper = ReaderDBHelper.getDatabase()
            val dao = dbHelper.getReadRecordDao()
            dao.delete(readRecordEntity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The path sits under the non-user business directory, so the image files are shared across
     * users.
     */
    fun getReadBgImgPath(bgImgFileName: String): String {
        return "${AppBizDataManager.nonUserBizDirPath()}/readBgImg/${bgImgFileName}"
    }

    /**
     * Owned backgrounds come first, followed by ReadBookControl's built-in styles. Each owned
     * style is rebuilt from its info on every call.
     */
    @Synchronized
    fun getAllColorStyles(): ArrayList<ReadPageColorStyle> {
        val allColorStyleList = ArrayList<ReadPageColorStyle>()
        readBackgroundInfoList.forEach {
            allColorStyleList.add(it.toReadPageColorStyle())
        }
        allColorStyleList.addAll(ReadBookControl.getInstance().colorStyles)
        return allColorStyleList
    }

    /**
     * Trial styles return early without any report. Choosing any other style ends the trial, then
     * sends the event with the style id for custom styles or -1 otherwise, and refetches the list.
     */
    fun notifyReadBackgroundToServer(readPageColorStyle: ReadPageColorStyle) {
        if (readPageColorStyle.isTrial) {
            return
        }
        //清空试用
        resetTrial()
        scope.launch(Dispatchers.IO) {
            val readModeId = if(readPageColorStyle.isCustom) readPageColorStyle.id else -1
            AppCommonRepository.sendReadBackgroundEvent(2, readModeId)
            requestOwnedReadBackgroundList()
        }
    }

    fun checkReadBackgroundDownload(readPageColorStyle: ReadPageColorStyle) {
        scope.launch(Dispatchers.IO) {
            innerCheckReadBackgroundDownload(readPageColorStyle)
        }
    }

    /**
     * Returns early when either the image URL or the save path is blank. After a successful
     * download, the page background is refreshed only if this style (matched by fullId) is the
     * current one. Exceptions are swallowed.
     */
    private suspend fun innerCheckReadBackgroundDownload(readPageColorStyle: ReadPageColorStyle) {
        return withContext(Dispatchers.IO) {
            try {
                if (readPageColorStyle.bgImgUrl.isNullOrBlank()
                    || readPageColorStyle.getBgBitmapDownloadSavePath().isNullOrBlank()
                ) {
                    return@withContext
                }
                if (ReaderHttpRequest.downloadFileSafe(readPageColorStyle.bgImgUrl!!, readPageColorStyle.getBgBitmapDownloadSavePath()!!)) {
                    if(ReadBookControl.getInstance().currentColorStyle.fullId == readPageColorStyle.fullId) {
                        //刷新页面
                        ReadBookControl.getInstance().refreshBackground(true)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Nothing in this object sets trialCleared back to false, so after this call
     * refreshBackgroundStyle never reapplies a trial.
     */
    fun resetTrial() {
        trialCleared = true
        trialInfo = null
        trialTime = 0
        trialTimer?.cancel()
        trialTimer = null
    }

    /**
     * A showing trial style with no trial data left is reverted. If the data is still there, the
     * countdown is resumed, which is a no-op when a timer is already running. When no trial style
     * is showing, refreshBackgroundStyle decides whether to apply one.
     */
    fun checkTrialState() {
        if (ReadBookControl.getInstance().currentColorStyle.isTrial) {
            if (null == trialInfo || trialTime <= 0) {
                resetColorStyleAndRefresh()
                resetTrial()
            } else {
                startTrialCountDown()
            }
        } else {
            refreshBackgroundStyle()
        }
    }

    /**
     * This acts only on a current custom, non-trial style. When its fullId matches no entry in the
     * owned list, it restores the default style and deletes that style's image file. When called
     * from updateReadBackgroundList, this runs on the IO thread under the object lock.
     */
    fun deleteUnusedBackgroundFile() {

        //删除当前不在列表内的背景图
        val currentColorStyle = ReadBookControl.getInstance().currentColorStyle
        if (currentColorStyle.isCustom && currentColorStyle.isTrial.not()) {
            var isCurrentUnUsed = true
            readBackgroundInfoList.forEach {
                val checkColorStyle = it.toReadPageColorStyle()
                if (checkColorStyle.fullId == currentColorStyle.fullId) {
                    isCurrentUnUsed = false
                }
            }
            if (isCurrentUnUsed) {
                //恢复皮肤
                resetColorStyleAndRefresh()
                //删除背景
                try {
                    val file = File(getReadBgImgPath(currentColorStyle.bgFileName))
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    // 累计阅读满6个不同章节后上报一次 ChapterCountSix 事件
    fun addChapterCountSix(chapterId: String) {
        // The stored flag stops all work after the first report. Because the ids are kept in a
        // set, repeats are not counted: with five distinct ids stored, a new sixth id triggers the
        // report, sets the flag and empties the set, while a repeated id leaves the size at five.
        scope.launch(Dispatchers.IO) {
            try {
                if(AppPreferencesHelper.settingsPrefs.getBoolean("hasReportChapterSixEvent",
                        false)) {
                    //已经报过该事件
                    return@launch
                }

                val set = AppPreferencesHelper.settingsPrefs.getStringSet("reportChapterSixSet")
                set.add(chapterId)
                if(set.size >= 6) {
                    ReportManager.reportEvent("ChapterCountSix", HashMap(), 4)
                    AppPreferencesHelper.settingsPrefs.putBoolean("hasReportChapterSixEvent",true)
                    AppPreferencesHelper.settingsPrefs.putStringSet("reportChapterSixSet",HashSet())
                } else {
                    AppPreferencesHelper.settingsPrefs.putStringSet("reportChapterSixSet",set)
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Whether the reading page's watch-ad task has reached its full progress (set from the task popup). */
    var isWatchAdTaskCompleted = false
}
