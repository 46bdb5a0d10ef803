/*
 * Shows a bookshelf card for a watch-ad reward task and switches it among watch, receive,
 * freezing, cooling and complete states. setupData stores the task and cooling rule and picks the
 * first state. Later changes arrive as ticks: the freeze manager's ticks go to updateProgress, and
 * the shared cooling manager's ticks go to updateCoolingProgress. Each tick checks the bonus and
 * completion flags before its own progress value. Clicks are routed to OnWatchAdTaskListener
 * according to viewState, and detaching from the window drops both listeners.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookshelfWatchAdTaskInfo
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.util.WatchAdTaskFreezeManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class BookshelfWatchAdTaskView(context: Context, attr: AttributeSet? = null) :
    FrameLayout(context, attr), View.OnClickListener {
    /**
     * onWatchLinkClicked fires from the icon in the watch state, onTaskClicked from the icon in
     * the receive state, and onCoolingClicked from the cooling view.
     */
    interface OnWatchAdTaskListener {
        fun onWatchLinkClicked(watchUrl: String)
        fun onTaskClicked(taskId: Int)
        fun onCoolingClicked()
    }

    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var pointView: TextView
    private lateinit var stateIconView: AutoLottieAnimationView
    private lateinit var progressView: BookshelfWatchAdTaskProgressView
    private lateinit var coolingView: BookshelfWatchAdTaskCoolingView
    private var listener: OnWatchAdTaskListener? = null
    /**
     * Zero matches none of the state constants, so it serves as the "no state yet" value that
     * onDetachedFromWindow restores.
     */
    private var lastState: Int = 0

    private val stateWatchAd = 1
    private val stateReceive = 2
    private val stateFreezing = 3
    private val stateCooling = 4
    private val stateComplete = 5

    /**
     * Starts at 0, so the first call to any show method always gets past that method's
     * early-return guard.
     */
    private var viewState: Int = lastState

    private var taskInfo: BookshelfWatchAdTaskInfo = BookshelfWatchAdTaskInfo()
    /**
     * Each view owns its freeze manager and disposes it on detach. The cooling manager is reached
     * through its type name, so this view does not own its rule or listener list.
     */
    private val freezeManager = WatchAdTaskFreezeManager()

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.bookshelf_watch_ad_task_view, this)
        titleView = findViewById(R.id.titleView)
        subTitleView = findViewById(R.id.subTitleView)
        pointView = findViewById(R.id.pointView)
        stateIconView = findViewById(R.id.stateIconView)
        stateIconView.setOnClickListener(this)
        // The icon stays stopped and hidden until a show method loads an animation into it.
        stateIconView.cancelAnimation()
        stateIconView.visibility = View.INVISIBLE
        progressView = findViewById(R.id.progressView)
        progressView.setOnClickListener(this)
        // Disabled views get no clicks, so the freezing toast in onClick can only appear while
        // updateProgress has enabled the bar.
        progressView.isEnabled = false
        coolingView = findViewById(R.id.coolingView)
        coolingView.setOnClickListener(this)
    }

    fun setOnWatchAdTaskListener(listener: OnWatchAdTaskListener) {
        this.listener = listener
    }

    /**
     * Plays the animation only when both this card and the icon are visible; false stops it. Any
     * exception is swallowed.
     */
    fun updateLottie(needUpdate: Boolean) {
        try {
            if (needUpdate) {
                if (visibility == View.VISIBLE
                    && stateIconView.visibility == View.VISIBLE
                ) {
                    stateIconView.playAnimation()
                }
            } else {
                stateIconView.cancelAnimation()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Precedence: a claimable bonus wins, then a finished task, then a full freeze. For example,
     * 0.4 with no bonus and progress below progressAll enters freezing and sets the bar to 0.4,
     * while 1f calls showPoint.
     */
    internal fun updateProgress(progress: Float) {
        when {
            taskInfo.canReceiveBonus -> showCanReceive()
            taskInfo.progress == taskInfo.progressAll -> showComplete()
            progress == 1f -> showPoint()
            else -> {
                // This branch has no early return, so every freezing tick updates the bar percent.
                viewState = stateFreezing
                if (progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                }
                progressView.isEnabled = true
                progressView.setPercent(progress)
                stateIconView.cancelAnimation()
                stateIconView.visibility = View.INVISIBLE
                coolingView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Uses the same precedence as updateProgress, but a partial value shows the cooling view and
     * its text instead of the bar.
     */
    internal fun updateCoolingProgress(progress: Float, progressText: String) {
        when {
            taskInfo.canReceiveBonus -> showCanReceive()
            taskInfo.progress == taskInfo.progressAll -> showComplete()
            progress == 1f -> showPoint()
            else -> {
                viewState = stateCooling
                if (coolingView.visibility != View.VISIBLE) {
                    coolingView.visibility = View.VISIBLE
                }
                coolingView.setProgress(progress, progressText)
                progressView.isEnabled = false
                progressView.visibility = View.INVISIBLE
                stateIconView.cancelAnimation()
                stateIconView.visibility = View.INVISIBLE
            }
        }
    }

    private val freezeListener = object : WatchAdTaskFreezeManager.OnFreezeProgressListener {
        override fun onFinished(progress: Float) {
            // Passes a fixed 1.0 rather than the reported value, so a finished freeze always leads
            // to showPoint unless a bonus or completion takes precedence.
            updateProgress(1.0f)
        }

        override fun onAttached(progress: Float) {
            updateProgress(progress)
        }

        override fun onProgress(progress: Float) {
            updateProgress(progress)
        }
    }

    /**
     * All three callbacks share one path, so the progress value decides the state, not which
     * callback fired.
     */
    private val coolingListener = object :
        WatchAdTaskCoolingManager.OnCoolingProgressListener {
        override fun onCurrentProgress(progress: Float, progressText: String) {
            updateCoolingProgress(progress, progressText)
        }

        override fun onCoolingProgress(progress: Float, progressText: String) {
            updateCoolingProgress(progress, progressText)
        }

        override fun onCoolingFinished(progress: Float, progressText: String) {
            updateCoolingProgress(progress, progressText)
        }
    }

    fun refreshCooling() {
        // A running bookshelf cooling leaves the freeze manager alone; otherwise it is started or
        // asked to notify.
        if(!WatchAdTaskCoolingManager.isBookshelfCoolingRunning()) {
            freezeManager.startOrNotify()
        }
    }

    /**
     * The cooling rule must be set before the cooling is checked below, or the check would use
     * the previous rule.
     */
    fun setupData(watchAdTaskPage: BookshelfWatchAdTaskPage) {
        // Replaced first because every show method below reads its strings.
        taskInfo = watchAdTaskPage.watchAdTaskInfo

        WatchAdTaskCoolingManager.updateBookshelfRule(watchAdTaskPage.coolingRule)
        titleView.text = taskInfo.taskTitle
        // The subtitle is parsed as HTML, not set as plain text.
        subTitleView.text = Html.fromHtml(taskInfo.taskSubTitle)

        // Has the same first two checks as the tick handlers. The else branch sets no state
        // itself: freezeListener decides the state through updateProgress once the freeze manager
        // calls it.
        when {
            taskInfo.canReceiveBonus -> showCanReceive()
            taskInfo.progress == taskInfo.progressAll -> showComplete()
            WatchAdTaskCoolingManager.isBookshelfCoolingRunning() ->  showCooling()
            else -> {
                pointView.text = taskInfo.pointStr
                freezeManager.addListener(freezeListener)
            }
        }
    }

    private fun showPoint() {
        // Each show method returns early when already in its state, so repeated ticks do not
        // reload the Lottie asset or restart it; here it also avoids calling AdManager.reportAdEvent
        // on every tick.
        if (viewState == stateWatchAd) return
        viewState = stateWatchAd
        pointView.text = taskInfo.pointStr
        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        coolingView.visibility = View.INVISIBLE
        stateIconView.setImageAssetsFolder("bookshelfWatchAdTaskWatch/images/")
        stateIconView.setAnimation("bookshelfWatchAdTaskWatch/data.json")
        stateIconView.playAnimation()
        stateIconView.visibility = View.VISIBLE
        // Because of the guard above, this event is reported once each time the view enters the
        // watch state, not once per tick.
        AdManager.reportAdEvent("admob_enter_scene", "07", "bookshelf_reward")
    }

    private fun showCanReceive() {
        if (viewState == stateReceive) return
        viewState = stateReceive
        pointView.text = taskInfo.canReceiveStr
        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        coolingView.visibility = View.INVISIBLE
        stateIconView.setImageAssetsFolder("bookshelfWatchAdTaskBonus/images/")
        stateIconView.setAnimation("bookshelfWatchAdTaskBonus/data.json")
        stateIconView.playAnimation()
        stateIconView.visibility = View.VISIBLE
    }

    private fun showComplete() {
        // The bar stays visible but disabled here, so tapping it shows no toast.
        if (viewState == stateComplete) return
        viewState = stateComplete
        pointView.text = taskInfo.pointStr
        stateIconView.cancelAnimation()
        stateIconView.visibility = View.INVISIBLE
        progressView.isEnabled = false
        progressView.visibility = View.VISIBLE
        coolingView.visibility = View.INVISIBLE
    }

    private fun showCooling() {
        if (viewState == stateCooling) return
        viewState = stateCooling

        // The guard above keeps repeated setupData calls during cooling from registering this
        // listener twice.
        WatchAdTaskCoolingManager.addBookshelfListener(coolingListener)

        pointView.text = taskInfo.pointStr
        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        stateIconView.cancelAnimation()
        stateIconView.visibility = View.INVISIBLE
        coolingView.visibility = View.VISIBLE
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.progressView -> ToastUtil.commonToast(context, R.string.watch_ad_freezing_toast)
            // Taps on the icon do nothing in the freezing, cooling and complete states.
            R.id.stateIconView -> when (viewState) {
                stateWatchAd -> listener?.onWatchLinkClicked(taskInfo.watchLink)
                stateReceive -> listener?.onTaskClicked(taskInfo.taskId)
            }

            R.id.coolingView-> listener?.onCoolingClicked()
        }
        // Tracking runs for every click, including ones that do nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseListeners()
        // Only the cooling state is reset. That lets showCooling pass its guard and register
        // coolingListener again after the card is reattached and given data.
        if (viewState == stateCooling) viewState = lastState
    }

    /**
     * Disposes the freeze manager, removes the cooling listener and stops the animation. Any
     * exception stops the remaining steps and is swallowed.
     */
    private fun releaseListeners() {
        try {
            freezeManager.dispose()
            WatchAdTaskCoolingManager.removeBookshelfListener(coolingListener)
            stateIconView.cancelAnimation()
        } catch (e: Exception) {
        }
    }
}
