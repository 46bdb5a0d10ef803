/*
 * Runs two separate ad-watch cooldowns, one for the bookshelf and one for the read page. Each one
 * counts watched ads against a randomly chosen rule entry and starts a timed cooldown when that
 * count is reached. A cooldown pairs a CountDownTimer, which refreshes the remaining-time text
 * about once a second, with a 0-to-1 ValueAnimator whose callbacks push progress and that text to
 * registered listeners. Finish times are written to the user cache on a background scope, so
 * checkUnfinishedCooling can resume a cooldown that was still running.
 */
package com.tormelin.ereader.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.CountDownTimer
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.BookshelfWatchAdTaskCoolingRule
import com.tormelin.ereader.model.LocalWatchAdTaskCoolingConfig
import com.tormelin.ereader.model.ReadPageWatchAdTaskCoolingRule
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 观看广告冷却管理器（单例）
 */
object WatchAdTaskCoolingManager {

    /**
     * Created on first use; cache reads and writes are launched here instead of on the caller's
     * thread.
     */
    private val coolingScope: CoroutineScope by lazy { CoroutineUtil.ioCoroutineScope("WatchAdTaskCoolingManager") }

    // ===================== Inner Types =====================

    interface OnCoolingProgressListener {
        // 冷却动画结束时回调
        fun onCoolingFinished(progress: Float, progressText: String)
        // 冷却进度更新时回调
        fun onCoolingProgress(progress: Float, progressText: String)
        // 注册监听器时回调当前状态
        fun onCurrentProgress(progress: Float, progressText: String)
    }

    // ===================== Fields =====================

    private var unfinishedCoolingChecked = false

    // 多监听器列表
    private val bookshelfListeners = ArrayList<OnCoolingProgressListener>()
    /**
     * Adding skips duplicates, and callbacks loop over a toList() copy, so a listener may remove
     * itself during a callback without breaking the loop.
     */
    private val readPageListeners = ArrayList<OnCoolingProgressListener>()

    /**
     * The timers only update the remaining millis and the text and never notify anyone; listeners
     * get that text along with each animator progress callback.
     */
    private var readPageTimer: CountDownTimer? = null
    private var bookshelfTimer: CountDownTimer? = null

    /**
     * Last remaining-time text, sent with every progress callback; it returns to "00:00" when the
     * timer finishes.
     */
    private var bookshelfText: String = "00:00"

    private var bookshelfProgress: Float = 0f
    /**
     * Full length of the current cooldown; the save method adds it to the current time to build
     * the cached finish time.
     */
    private var bookshelfDurationMillis: Long = 0L
    /**
     * Set to the full duration at start and lowered on each tick; the save method writes nothing
     * while this is 0.
     */
    private var bookshelfRemainingMillis: Long = 0L
    /**
     * Assigned in init, so it exists before any method can run; its duration is replaced on every
     * start.
     */
    lateinit var bookshelfAnimator: ValueAnimator

    private var readPageText: String = "00:00"
    private var readPageProgress: Float = 0f
    private var readPageDurationMillis: Long = 0L
    private var readPageRemainingMillis: Long = 0L
    lateinit var readPageAnimator: ValueAnimator

    /**
     * Key under which the read-page finish time (epoch millis, Long) is cached.
     */
    private fun readPageCacheKey() = "watchAdTaskCooling-readPageTask"

    private fun bookshelfCacheKey() = "watchAdTaskCooling-bookshelf"

    // 配置数据
    lateinit var bookshelfRule: BookshelfWatchAdTaskCoolingRule
    /**
     * Declared lateinit but given defaults in init, so queries made before any updateXRule call do
     * not throw UninitializedPropertyAccessException.
     */
    lateinit var readPageRule: ReadPageWatchAdTaskCoolingRule
    lateinit var bookshelfLocalConfig: LocalWatchAdTaskCoolingConfig
    lateinit var readPageLocalConfig: LocalWatchAdTaskCoolingConfig

    // 标记是否已初始化本地配置
    private var readPageConfigRequested = false
    /**
     * These flags make the first rule update pick a local config; later updates only swap the rule
     * and keep the current count until a cooldown refreshes it.
     */
    private var bookshelfConfigRequested = false

    // ===================== Setters (external init) =====================

    fun updateReadPageRule(rule: ReadPageWatchAdTaskCoolingRule) {
        readPageRule = rule
        // Only the first call draws a config, so repeated rule pushes do not reset a partly
        // reached watch count.
        if (!readPageConfigRequested) {
            readPageConfigRequested = true
            refreshReadPageLocalConfig()
        }
    }

    fun updateBookshelfRule(rule: BookshelfWatchAdTaskCoolingRule) {
        bookshelfRule = rule
        if (!bookshelfConfigRequested) {
            bookshelfConfigRequested = true
            refreshBookshelfLocalConfig()
        }
    }

    // ===================== Interface registration =====================

    /**
     * 添加阅读页冷却监听器
     */
    fun addReadPageListener(listener: OnCoolingProgressListener) {
        // An already registered listener is not added twice, but it still receives
        // onCurrentProgress.
        if (!readPageListeners.contains(listener)) {
            readPageListeners.add(listener)
        }
        // 立即回调当前状态，确保新添加的监听器能获取到当前进度
        listener.onCurrentProgress(readPageProgress, readPageText)
    }

    /**
     * 添加书架冷却监听器
     */
    fun addBookshelfListener(listener: OnCoolingProgressListener) {
        if (!bookshelfListeners.contains(listener)) {
            bookshelfListeners.add(listener)
        }
        // 立即回调当前状态，确保新添加的监听器能获取到当前进度
        listener.onCurrentProgress(bookshelfProgress, bookshelfText)
    }

    /**
     * 移除阅读页冷却监听器
     */
    fun removeReadPageListener(listener: OnCoolingProgressListener) {
        // Removing a listener that is not registered has no effect.
        readPageListeners.remove(listener)
    }

    /**
     * 移除书架冷却监听器
     */
    fun removeBookshelfListener(listener: OnCoolingProgressListener) {
        bookshelfListeners.remove(listener)
    }

    // ===================== Query — state checks =====================

    fun isReadPageCoolingRunning(): Boolean =
        readPageAnimator.isRunning

    /**
     * 阅读页是否启用冷却功能
     * @return true=启用冷却，false=不启用冷却
     */
    fun isReadPageCoolingEnabled(): Boolean =
        readPageRule.enableCooling && readPageRule.coolingConfigList.isNotEmpty()

    /**
     * True only while a cooldown animation is playing; before any start it is false.
     */
    fun isBookshelfCoolingRunning(): Boolean =
        bookshelfAnimator.isRunning

    /**
     * 书架是否启用冷却功能
     * @return true=启用冷却，false=不启用冷却
     */
    fun isBookshelfCoolingEnabled(): Boolean =
        bookshelfRule.enableCooling && bookshelfRule.coolingConfigList.isNotEmpty()

    // ===================== Timer control =====================

    private fun handleStartReadPageTaskCooling(cooldownDuration: Long) {
        // Cancelling the previous timer first stops two timers from writing the remaining time and
        // text at once.
        readPageDurationMillis = cooldownDuration
        readPageTimer?.cancel()
        // Ticks every 1000 ms; for example, 30000 ms gives about 30 text updates before onFinish
        // sets "00:00".
        readPageTimer = object : CountDownTimer(readPageDurationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                readPageRemainingMillis = millisUntilFinished
                readPageText = DateTimeUtil.formatMinSec(readPageRemainingMillis)
            }

            override fun onFinish() {
                readPageRemainingMillis = 0
                readPageText = "00:00"
            }
        }
        // 更新 Animator 的时长
        readPageAnimator.duration = readPageDurationMillis

        // Set before saving so the save coroutine sees a positive value; with a duration of 0
        // nothing is cached.
        readPageRemainingMillis = readPageDurationMillis
        readPageTimer?.start()
        // Restarts the progress from 0 to 1 over the new duration, even if an earlier run was
        // still playing.
        readPageAnimator.start()

        // 保存冷却结束时间
        saveReadPageTaskCoolingFinishTime()
    }

    private fun handleStartBookshelfCooling(cooldownDuration: Long) {
        bookshelfDurationMillis = cooldownDuration
        bookshelfTimer?.cancel()
        bookshelfTimer = object : CountDownTimer(bookshelfDurationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                bookshelfRemainingMillis = millisUntilFinished
                bookshelfText = DateTimeUtil.formatMinSec(bookshelfRemainingMillis)
            }

            override fun onFinish() {
                bookshelfRemainingMillis = 0
                bookshelfText = "00:00"
            }
        }
        // 更新 Animator 的时长
        bookshelfAnimator.duration = bookshelfDurationMillis

        bookshelfRemainingMillis = bookshelfDurationMillis
        bookshelfTimer?.start()
        bookshelfAnimator.start()

        // 保存冷却结束时间
        saveBookshelfCoolingFinishTime()
    }

    /**
     * 检查是否有未完成的冷却任务并继续倒计时
     */
    fun checkUnfinishedCooling() {
        // 避免重复检查
        if (unfinishedCoolingChecked) return
        // Set before the launch, so a later call returns at once and the cache is checked only
        // once per process.
        unfinishedCoolingChecked = true

        coolingScope.launch {
            val cache = AppBizDataManager.getOrCreateUserCache()
            // Read once, so both checks compare against the same instant.
            val currentTime = System.currentTimeMillis()

            // 检查书架冷却
            try {
                // The as? cast turns a missing or non-Long entry into null, and each block catches
                // its own exception, so a failure here still lets the read-page check run.
                val bookshelfCoolingFinishTime =
                    cache?.getAsObject(bookshelfCacheKey()) as? Long
                // Example: stored finish 1,000,000 and now 990,000 gives a resumed cooldown of
                // 10,000 ms; an expired or missing entry is removed.
                if (bookshelfCoolingFinishTime != null && currentTime < bookshelfCoolingFinishTime) {
                    // ValueAnimator must run on a thread with a Looper, so the restart is moved to
                    // the main thread.
                    withContext(Dispatchers.Main) {
                        handleStartBookshelfCooling(bookshelfCoolingFinishTime - currentTime)
                    }
                } else {
                    cache?.remove(bookshelfCacheKey())
                }
            } catch (_: Exception) {
            }

            // 检查阅读页冷却
            try {
                val readPageTaskCoolingFinishTime =
                    cache?.getAsObject(readPageCacheKey()) as? Long
                if (readPageTaskCoolingFinishTime != null && currentTime < readPageTaskCoolingFinishTime) {
                    withContext(Dispatchers.Main) {
                        handleStartReadPageTaskCooling(readPageTaskCoolingFinishTime - currentTime)
                    }
                } else {
                    cache?.remove(readPageCacheKey())
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 保存书架冷却结束时间到本地缓存
     */
    fun saveBookshelfCoolingFinishTime() {
        coolingScope.launch {
            try {
                val cache = AppBizDataManager.getOrCreateUserCache() ?: return@launch
                if (bookshelfRemainingMillis > 0) {
                    // Uses the duration instead of the remaining millis; after a resume the
                    // duration is the leftover time, so a resumed 10,000 ms cooldown saved at time
                    // T stores T+10,000.
                    val finishTime = System.currentTimeMillis() + bookshelfDurationMillis
                    cache.put(bookshelfCacheKey(), finishTime)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 保存阅读页冷却结束时间到本地缓存
     */
    fun saveReadPageTaskCoolingFinishTime() {
        coolingScope.launch {
            try {
                val cache = AppBizDataManager.getOrCreateUserCache() ?: return@launch
                if (readPageRemainingMillis > 0) {
                    val finishTime = System.currentTimeMillis() + readPageDurationMillis
                    cache.put(readPageCacheKey(), finishTime)
                }
            } catch (_: Exception) {
            }
        }
    }

    // ===================== Local state management =====================

    /**
     * 刷新阅读页本地配置，从冷却规则中随机选取一条配置
     */
    fun refreshReadPageLocalConfig() {
        // When enabled, a random entry is taken and the watched count starts at 0; otherwise the
        // existing config's reset() is called.
        if (isReadPageCoolingEnabled()) {
            val config =
                readPageRule.coolingConfigList.randomOrNull() ?: return
            readPageLocalConfig = LocalWatchAdTaskCoolingConfig(config.watchNum, config.interval, 0)
        } else {
            readPageLocalConfig.reset()
        }
    }

    /**
     * 刷新书架本地配置，从冷却规则中随机选取一条配置
     */
    fun refreshBookshelfLocalConfig() {
        if (isBookshelfCoolingEnabled()) {
            val config =
                bookshelfRule.coolingConfigList.randomOrNull() ?: return
            bookshelfLocalConfig = LocalWatchAdTaskCoolingConfig(config.watchNum, config.interval, 0)
        } else {
            bookshelfLocalConfig.reset()
        }
    }

    // ===================== Ad watched callbacks =====================

    /**
     * 阅读页广告观看回调
     * @return true=已在冷却中或本次触发冷却，false=冷却功能未启用 / 计数未达标
     */
    fun onReadPageAdWatched(): Boolean {
        // Returns true while a cooldown runs without counting the watch; the bookshelf variant
        // returns false in that case.
        if (!isReadPageCoolingEnabled()) {
            return false
        }
        if (isReadPageCoolingRunning()) {
            return true
        }

        // Example: watchNum 3 and interval 60; the third call brings the count to 3 and starts a
        // 60,000 ms cooldown.
        readPageLocalConfig.currentWatchedNum++
        if (readPageLocalConfig.currentWatchedNum >= readPageLocalConfig.watchNum) {
            // The interval is in seconds and must be read before the refresh, because the refresh
            // replaces the config holding it.
            val cooldownDuration = readPageLocalConfig.interval * 1000L
            // 触发冷却 重置本地数据
            refreshReadPageLocalConfig()
            // 开始冷却
            handleStartReadPageTaskCooling(cooldownDuration)
            return true
        }
        return false
    }

    /**
     * 书架广告观看回调
     */
    fun onBookshelfAdWatched(): Boolean {
        if (!isBookshelfCoolingEnabled()) {
            return false
        }
        if (isBookshelfCoolingRunning()) {
            // A watch during cooldown is neither counted nor reported as triggering a cooldown.
            return false
        }

        bookshelfLocalConfig.currentWatchedNum++
        if (bookshelfLocalConfig.currentWatchedNum >= bookshelfLocalConfig.watchNum) {
            val cooldownDuration = bookshelfLocalConfig.interval * 1000L
            // 触发冷却 重置本地数据
            refreshBookshelfLocalConfig()
            // 开始冷却
            handleStartBookshelfCooling(cooldownDuration)
            return true
        }
        return false
    }

    // ===================== Animator init =====================

    init {
        // Values are clamped to 0..1 before they are stored; the starting duration of 0 is
        // replaced by each start call.
        bookshelfAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = bookshelfDurationMillis
            addUpdateListener { animation ->
                bookshelfProgress = (animation.animatedValue as Float).let { value ->
                    when {
                        value < 0f -> 0f
                        value > 1f -> 1f
                        else -> value
                    }
                }
                // 更新所有监听器的书架冷却进度
                bookshelfListeners.toList().forEach { listener ->
                    listener.onCoolingProgress(bookshelfProgress, bookshelfText)
                }
            }
            // Sends the final progress and text once, after the last update.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 结束时回调一次，通知状态更新
                    bookshelfListeners.toList().forEach { listener ->
                        listener.onCoolingFinished(bookshelfProgress, bookshelfText)
                    }
                }
            })
        }

        readPageAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = readPageDurationMillis
            addUpdateListener { animation ->
                readPageProgress = (animation.animatedValue as Float).let { value ->
                    when {
                        value < 0f -> 0f
                        value > 1f -> 1f
                        else -> value
                    }
                }
                // 更新所有监听器的阅读页冷却进度
                readPageListeners.toList().forEach { listener ->
                    listener.onCoolingProgress(readPageProgress, readPageText)
                }
                // Only the read page posts this event, and it does so on the update that reaches
                // exactly 1f, which is the value ValueAnimator gives on its last frame.
                if (readPageProgress == 1f) {
                    // 冷却结束
                    LiveEventBus.get<Any>("showReadPageCoolingFinishedDialog").post(Unit)
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 结束时回调一次，通知状态更新
                    readPageListeners.toList().forEach { listener ->
                        listener.onCoolingFinished(readPageProgress, readPageText)
                    }
                }
            })
        }

        // Default objects are assigned after the animators, so every lateinit field is set before
        // any public method runs.
        bookshelfRule = BookshelfWatchAdTaskCoolingRule()
        readPageRule = ReadPageWatchAdTaskCoolingRule()
        bookshelfLocalConfig = LocalWatchAdTaskCoolingConfig()
        readPageLocalConfig = LocalWatchAdTaskCoolingConfig()
    }

}
