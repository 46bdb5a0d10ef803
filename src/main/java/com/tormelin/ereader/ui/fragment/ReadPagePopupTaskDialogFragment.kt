/*
 * Shows the read-page reward popup: the user's three balances, a watch-ad task and an optional
 * reading-time task, all loaded through ReadPagePopupTaskViewModel. On view creation it clears the
 * window dim, shows a loading dialog and requests the page. Each pageLiveData emission stores the
 * page and rebinds everything through bindTaskPage, which also picks the watch button's state.
 * That state moves between idle, freezing, cooling and completed, driven by listeners on a
 * WatchAdTaskFreezeManager (its own, or one passed to newInstance) and on the shared
 * WatchAdTaskCoolingManager, and onDestroyView detaches them. Guide tips above both horizontal
 * lists are placed in window coordinates and moved again on every scroll.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadPagePopupTaskItem
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.adapter.ReadPagePopupReadTaskListAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePopupWatchAdTaskListAdapter
import com.tormelin.ereader.ui.widget.ReadPagePopupWatchAdTaskWatchBtn
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.util.WatchAdTaskFreezeManager
import com.tormelin.ereader.viewmodel.ReadPagePopupTaskViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * One onClick handles the close, more, question and root-view clicks; the watch button uses
 * throttleClick instead.
 */
class ReadPagePopupTaskDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {
    /**
     * Inflated only by bindReadTask, and only the first time a page carries a readTask.
     */
    private lateinit var readTaskViewStub: ViewStub
    private lateinit var rootView: View
    private lateinit var maskView: View
    private lateinit var coinView: TextView   //现金
    private lateinit var freeCoinView: TextView   //奖励金
    private lateinit var pointView: TextView   //积分

    private lateinit var watchAdTaskContentView: TextView   //任务标题
    private lateinit var watchAdTaskContentPointView: TextView   //获得积分
    private lateinit var watchAdTaskSubContentView: TextView   //次级Title
    private lateinit var watchAdTaskTipView: TextView   //引导点领取

    /**
     * These read-task views stay null until the stub inflates, and they stay null for good if no
     * page ever has a readTask.
     */
    private var readTaskRootView: View? = null
    private var readTaskContentView: TextView? = null   //任务标题
    private var readTaskContentPointView: TextView? = null   //获得积分
    private var readTaskSubContentView: TextView? = null   //次级Title
    private var readTaskTipView: TextView? = null   //引导点领取

    private lateinit var ruleView: TextView   //规则
    private lateinit var watchBtn: ReadPagePopupWatchAdTaskWatchBtn  //观看
    private lateinit var moreBtn: TextView  //更多
    private lateinit var progressDialog: SimpleProgressDialog

    // 观看看广告任务列表（横向滚动）
    private lateinit var watchAdTaskRecyclerView: RecyclerView
    /**
     * Zero differs from all four states, so the first setWatchBtnEnabled or setWatchBtnDisabled
     * call is not cut short by its early return.
     */
    private var initialState = 0 // 初始值，与下列任一状态都不同
    private val stateIdle = 1 // 空闲：可点击
    private val stateFreezing = 2 // 初始冷却：点击仅提示
    private val stateCooling = 3 // 间隔冷却：可点击，显示数字为冷却时间
    private val stateCompleted = 4 // 已完成所有任务
    /**
     * Read by handleWatchClick to choose between a toast, the cooling dialog and opening the watch
     * link.
     */
    private var currentState = initialState

    /**
     * newInstance replaces this manager when one is passed and then sets disposeFreezeOnDestroy to
     * false, so onDestroyView only removes this dialog's listener instead of disposing the
     * caller's manager.
     */
    private var freezeManager = WatchAdTaskFreezeManager()
    private var disposeFreezeOnDestroy = true

    /**
     * Scrolling moves the cards, so the tip is placed again against the target card's new
     * position.
     */
    private var watchAdTaskScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateWatchAdTip()
        }
    }
    private val watchAdTaskAdapter by lazy { ReadPagePopupWatchAdTaskListAdapter() }

    // 阅读任务列表（横向滚动）
    private var readTaskRecyclerView: RecyclerView? = null
    private var readTaskScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateReadTip()
        }
    }

    /**
     * Created on first access, which is the first observe call in doOnViewCreated.
     */
    private val viewModel: ReadPagePopupTaskViewModel by lazy { getViewModel(ReadPagePopupTaskViewModel::class.java) }
    private val readTaskAdapter by lazy { ReadPagePopupReadTaskListAdapter() }

    //接口数据
    private var taskPage = ReadPagePopupTaskPage()

    /**
     * The list data is set before updateWatchAdTip because the tip's target index comes from the
     * adapter. The button state is chosen in this order: all progress done means completed; a
     * running read-page cooling means cooling; otherwise the freeze listener is registered and its
     * callbacks set the state.
     */
    private fun bindTaskPage() {
        coinView.text = taskPage.balanceMoney.toString()
        freeCoinView.text = taskPage.balanceGift.toString()
        pointView.text = taskPage.balancePoint.toString()

        watchAdTaskContentView.text = taskPage.watchAdTask.title
        watchAdTaskContentPointView.text = taskPage.watchAdTask.totalPoints.toString()
        watchAdTaskSubContentView.text = Html.fromHtml(taskPage.watchAdTask.description)
        watchAdTaskAdapter.setNewData(taskPage.watchAdTask.taskItemList)
        updateWatchAdTip()
        ruleView.text = Html.fromHtml(taskPage.watchAdTask.ruleStr)

        // 状态判定
        if (taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll) {
            // 所有任务已完成
            setWatchBtnDisabled()
        } else if (WatchAdTaskCoolingManager.isReadPageCoolingRunning()) {
            // 正在间隔冷却中
            startCooling()
        } else {
            // 未进入冷却：自动注册监听初始冷却进度
            freezeManager.addListener(freezeProgressListener)
        }

        // bindReadTask runs last and may inflate the read-task stub on this first bind.
        bindReadTask()
    }

    /**
     * Idle, completed and the initial state all fall to the else branch. A blank watchLink does
     * nothing and reports no event.
     */
    fun handleWatchClick() {
        when (currentState) {
            stateFreezing -> {
                ToastUtil.showResource(
                    context, R.string.watch_ad_freezing_toast
                )
            }

            stateCooling -> {
                // Shown as a child fragment, so it belongs to this dialog.
                WatchAdTaskCoolingFragment.newInstance(2)
                    .show(childFragmentManager, "watchAdTaskCoolingFragment")
            }

            else -> {
                if (!taskPage.watchAdTask.watchLink.isNullOrBlank()) {
                    NdActionUtil.openAction(
                        activity,
                        taskPage.watchAdTask.watchLink,
                        LocalNdActionExtraParams(
                            customizeId = "readPagePopupTask",
                            eventCatName = "TaskRewardAd",
                            ga_scene = "page_task_reward"
                        )
                    )
                    // Reported only after the link has been opened.
                    AdManager.reportAdEvent("admob_proceed_to_watch", "08", "page_task_reward")
                }
            }
        }
    }

    /**
     * The early return keeps repeated progress callbacks from resetting the button text again and
     * again.
     */
    private fun setWatchBtnDisabled() {
        if (currentState == stateCompleted) return
        currentState = stateCompleted
        watchBtn.isEnabled = false
        watchBtn.setWatchText(resources.getString(R.string.watch))
    }

    private fun setWatchBtnEnabled() {
        if (currentState == stateIdle) return
        currentState = stateIdle
        watchBtn.isEnabled = true
        watchBtn.setWatchText(resources.getString(R.string.watch))
    }

    /**
     * The completion check comes first, so a finished task never goes back to freezing. Only
     * exactly 1f counts as done: 0.4 sets freezing and draws 40% on the button, which stays
     * enabled so a tap shows the freezing toast.
     */
    private fun updateFreezeProgress(progress: Float) {
        if (taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll) {
            setWatchBtnDisabled()
            return
        }

        if (progress == 1f) {
            setWatchBtnEnabled()
        } else {
            currentState = stateFreezing
            watchBtn.isEnabled = true
            watchBtn.setProgress(progress)
        }
    }

    /**
     * The guard keeps the cooling listener from being added twice when a page reload finds cooling
     * still running.
     */
    private fun startCooling() {
        if (currentState == stateCooling) return
        currentState = stateCooling
        // The listener sits on a shared singleton, so onDestroyView must remove it.
        WatchAdTaskCoolingManager.addReadPageListener(coolingProgressListener)
        watchBtn.isEnabled = true
    }

    // 间隔冷却进度监听
    private val coolingProgressListener =
        object : WatchAdTaskCoolingManager.OnCoolingProgressListener {
            // All three callbacks go to updateCoolingProgress. The end of cooling re-enables the
            // button only if the progress it reports is exactly 1f.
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

    // 初始冷却进度监听
    private val freezeProgressListener = object : WatchAdTaskFreezeManager.OnFreezeProgressListener {
        override fun onAttached(progress: Float) {
            updateFreezeProgress(progress)
        }

        override fun onProgress(progress: Float) {
            updateFreezeProgress(progress)
        }

        override fun onFinished(progress: Float) {
            // The reported progress is ignored and 1f is passed, so finishing always returns the
            // button to idle unless every task is done.
            updateFreezeProgress(1f)
        }
    }

    /**
     * progressText goes to the button with the progress, so the label can show the remaining
     * cooling instead of the watch text.
     */
    private fun updateCoolingProgress(progress: Float, progressText: String) {
        if (taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll) {
            setWatchBtnDisabled()
            return
        }

        if (progress == 1f) {
            setWatchBtnEnabled()
        } else {
            // Sets cooling here too, because a progress callback can arrive while the state still
            // says idle.
            currentState = stateCooling
            watchBtn.isEnabled = true
            watchBtn.updateProgress(progress, progressText)
        }
    }

    /**
     * The 0.5 dim is applied only while the root is hidden. The progress dialog's dismiss listener
     * and pageLiveData both call this, and the second call changes nothing.
     */
    private fun showMask() {
        if (rootView.visibility != View.VISIBLE) {
            dialog?.window?.let { window ->
                val params = window.attributes
                params.dimAmount = 0.5f
                window.attributes = params
            }
            rootView.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps the dialog's layout size while only the loading dialog is shown.
     */
    private fun hideMask() {
        dialog?.window?.let { window ->
            val params = window.attributes
            params.dimAmount = 0f
            window.attributes = params
        }
        rootView.visibility = View.INVISIBLE
    }

    /**
     * 手动定位 tip：使 tip 的水平中心位于窗口坐标 targetXInWindow 处
     */
    private fun positionTip(tipView: View, targetXInWindow: Float) {
        // The tip's parent must be a View. Example: target 300, parent at window x 40, tip.left
        // 20, tip width 60 gives translationX 300-40-20-30 = 210, which puts the tip's center at
        // 40+20+210+30 = 300. The value is overwritten on each call, so it never adds up.
        val parent = tipView.parent as View
        val parentLoc = IntArray(2).also { parent.getLocationInWindow(it) }
        tipView.translationX = targetXInWindow -
                parentLoc[0] - tipView.left - tipView.width / 2f
    }

    /**
     * Horizontal center in window coordinates, the same frame that positionTip expects.
     */
    private fun getViewCenterX(view: View): Float {
        val loc = IntArray(2).also { view.getLocationInWindow(it) }
        return loc[0] + view.width / 2f
    }

    /**
     * 看广告任务引导提示：定位到第一个未领取奖励卡片的图标水平中心
     */
    private fun updateWatchAdTip() {
        try {
            // -1 means the adapter has no unclaimed card, so there is nothing to point at.
            val targetIndex = watchAdTaskAdapter.firstUnclaimedIndex
            if (targetIndex == -1) {
                if (!watchAdTaskTipView.isInvisible) {
                    watchAdTaskTipView.isInvisible = true
                }
                return
            }

            val lm = watchAdTaskRecyclerView.layoutManager
            // findViewByPosition gives null when the card is scrolled off screen or not laid out
            // yet; the tip is then hidden until a later scroll or rebind.
            val targetView = lm?.findViewByPosition(targetIndex)
            if (targetView == null) {
                if (!watchAdTaskTipView.isInvisible) {
                    watchAdTaskTipView.isInvisible = true
                }
                return
            }

            if (!watchAdTaskTipView.isVisible) {
                watchAdTaskTipView.isVisible = true
            }
            // The tip points at the card's icon, not the card's center.
            val iconView = targetView.findViewById<ImageView>(R.id.iconView)
            positionTip(watchAdTaskTipView, getViewCenterX(iconView))
        } catch (e: Exception) {
            if (!watchAdTaskTipView.isInvisible) watchAdTaskTipView.isInvisible = true
        }
    }

    /**
     * 阅读任务引导提示：定位到当前已达到的最高阅读时长奖励卡片。
     */
    private fun updateReadTip() {
        try {
            // A missing readTask counts as zero minutes and an empty list.
            val currentTimeMin = taskPage.readTask?.readMin ?: 0
            val readTaskList = taskPage.readTask?.taskItemList ?: ArrayList()

            // This visibility is provisional; the checks below can still hide the tip.
            if (readTaskList.isEmpty()) {
                readTaskTipView!!.isInvisible = true
            } else {
                readTaskTipView!!.isVisible = true
            }

            // 找到 needValue <= 当前阅读时间的最高档奖励（即已达成的最后一个档位）
            var bestIndex = -1
            var bestItem: ReadPagePopupTaskItem? = null
            // Keeps the last index in list order whose needValue is at most readMin. With needs
            // 10, 30, 60 and readMin 45, bestIndex is 1.
            readTaskList.forEachIndexed { index, item ->
                if (item.needValue <= currentTimeMin) {
                    bestIndex = index
                    bestItem = item
                }
            }


            // Hides the tip when no tier is reached, or when the last tier is passed. readMin 70
            // with a last need of 60 hides it; readMin exactly 60 keeps it.
            if (bestIndex < 0 || (bestIndex == readTaskList.size - 1 && bestItem != null && bestItem!!.needValue < currentTimeMin)) {
                if (!readTaskTipView!!.isInvisible) {
                    readTaskTipView!!.isInvisible = true
                }
                return
            }

            val lm =
                readTaskRecyclerView!!.layoutManager
            val targetView = lm?.findViewByPosition(bestIndex)
            // bestItem is non-null whenever bestIndex is at least 0; the view can still be null
            // when the card is off screen.
            if (targetView == null || bestItem == null) {
                if (!readTaskTipView!!.isInvisible) {
                    readTaskTipView!!.isInvisible = true
                }
                return
            }

            if (!readTaskTipView!!.isVisible) {
                readTaskTipView!!.isVisible = true
            }
            // Exactly at a tier, the tip centers on that card. Between tiers it sits on the card's
            // edge facing the next tier: the right edge in LTR and the left edge in RTL. With
            // readMin 45 it sits at the 30-minute card's trailing edge.
            if (bestItem!!.needValue == currentTimeMin) {
                positionTip(readTaskTipView!!, getViewCenterX(targetView))
            } else {
                val loc = IntArray(2).also { targetView.getLocationInWindow(it) }
                val desiredX = if (readTaskRecyclerView!!.isConfigurationRtl()) {
                    loc[0].toFloat()
                } else {
                    loc[0] + targetView.width.toFloat()
                }
                positionTip(readTaskTipView!!, desiredX)
            }
        } catch (e: Exception) {
            // A failure here, including a null tip view, hides the tip if it exists.
            readTaskTipView!!.takeIf { it.visibility != View.INVISIBLE }
                ?.visibility = View.INVISIBLE
        }
    }

    /**
     * A null readTask hides the section only if it was inflated before. An inflation failure is
     * swallowed; the null views then throw in the second try, so the section stays absent.
     */
    private fun bindReadTask() {
        if (taskPage.readTask == null) {
            readTaskRootView?.visibility = View.GONE
            return
        }

        if (readTaskRootView == null) {
            try {
                readTaskViewStub.inflate().apply {
                    readTaskRootView = findViewById(R.id.readTaskRootView)
                    readTaskContentView = findViewById(R.id.readTaskContentView)
                    readTaskContentPointView = findViewById(R.id.readTaskContentPointView)
                    readTaskSubContentView = findViewById(R.id.readTaskSubContentView)
                    readTaskTipView = findViewById(R.id.readTaskTipView)
                    // A tap claims a reward only for an item that is watched and not yet rewarded.
                    readTaskAdapter.setOnItemClickListener { adapter, view, position ->
                        readTaskAdapter.getItem(position)?.let { item ->
                            if (item.hasWatched && !item.hasGetReward) {
                                viewModel.receiveReadTaskReward(item.id)
                            }
                        }
                    }
                    readTaskRecyclerView = findViewById(R.id.readTaskRecyclerView)
                    readTaskRecyclerView?.apply {
                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        adapter = readTaskAdapter
                        addOnScrollListener(readTaskScrollListener)
                    }
                }
            } catch (e: Exception) {
            }
        }
        try {
            if (!readTaskRootView!!.isVisible) {
                readTaskRootView!!.isVisible = true
            }
            readTaskContentView!!.text = taskPage.readTask?.title?:""
            readTaskContentPointView!!.text = taskPage.readTask?.totalPoints.toString()
            readTaskSubContentView!!.text = Html.fromHtml(taskPage.readTask?.description?:"")
            readTaskAdapter.setNewData(taskPage.readTask?.taskItemList?:ArrayList())

            // The tip label shows the minutes read, formatted through the read_time_real string.
            readTaskTipView!!.text = AppBizUtils.getFormattedString(
                CDApplication.appContext,
                R.string.read_time_real,
                (taskPage.readTask?.readMin ?: 0).toString()
            )
            // Called after setNewData. If the cards are not laid out yet, the tip stays hidden
            // until the next scroll.
            updateReadTip()
        } catch (e: java.lang.Exception) {
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_read_page_popup_task
    }

    /**
     * Observers are registered before the first request. progressDialog is assigned before the
     * request at the end, so the pageLiveData handler finds it set.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById<View>(R.id.rootView).apply {
            setOnClickListener(this@ReadPagePopupTaskDialogFragment)
        }
        view.findViewById<ImageView>(R.id.questionBtn).setOnClickListener(this)

        coinView = view.findViewById(R.id.coinView)   //现金
        freeCoinView = view.findViewById(R.id.freeCoinView)   //奖励金
        pointView = view.findViewById(R.id.pointView)   //积分

        watchAdTaskContentView = view.findViewById(R.id.watchAdTaskContentView)   //标题
        watchAdTaskContentPointView = view.findViewById(R.id.watchAdTaskContentPointView)   //获得积分
        watchAdTaskSubContentView = view.findViewById(R.id.watchAdTaskSubContentView)   //次级Title
        watchAdTaskTipView = view.findViewById(R.id.watchAdTaskTipView)   //引导点领取

        // 初始化看广告任务列表
        watchAdTaskAdapter.setOnItemClickListener { adapter, view, position ->
            watchAdTaskAdapter.getItem(position)?.let { item ->
                if (item.hasWatched && !item.hasGetReward) {
                    viewModel.receiveWatchAdTaskReward(item.id)
                }
            }
        }

        // This empty decoration adds no offsets or drawing.
        val itemDecoration = object : RecyclerView.ItemDecoration() {}
        watchAdTaskRecyclerView = view.findViewById(R.id.watchAdTaskRecyclerView)
        watchAdTaskRecyclerView.apply {
            addItemDecoration(itemDecoration)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = watchAdTaskAdapter
            addOnScrollListener(watchAdTaskScrollListener)
        }
        watchBtn = view.findViewById<ReadPagePopupWatchAdTaskWatchBtn>(R.id.watchBtn).apply {
            // throttleClick drops rapid repeat taps before handleWatchClick runs.
            throttleClick({
                handleWatchClick()
            })
        }
        watchBtn.isEnabled = true
        moreBtn = view.findViewById<TextView>(R.id.moreBtn).apply {
            setOnClickListener(this@ReadPagePopupTaskDialogFragment)
            paint.apply {
                flags = Paint.UNDERLINE_TEXT_FLAG
                isAntiAlias = true
            }
        }

        view.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        ruleView = view.findViewById(R.id.ruleView)
        maskView = view.findViewById(R.id.maskView)
        // An overlay mask darkens the dialog in the reader's night mode.
        if (ReadBookControl.getInstance().isNightMode) {
            maskView.isVisible = true
        } else {
            maskView.isVisible = false
        }
        readTaskViewStub = view.findViewById(R.id.readTaskViewStub)
        // Fired after a reward ad is reported. The event's Boolean value is not read. With its own
        // freeze manager, the dialog starts or notifies freezing unless cooling is running. The
        // page is always reloaded so progress and balances refresh.
        LiveEventBus
            .get<Boolean>("watchRewardAdReportSuccess")
            .observe(this) { aBoolean ->
                if (disposeFreezeOnDestroy) {
                    if (!WatchAdTaskCoolingManager.isReadPageCoolingRunning()) {
                        freezeManager.startOrNotify()
                    }
                }
                viewModel.getReadPagePopupTask()
            }

        viewModel.pageLiveData.observe(this) { page ->
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            // The content and dim appear here even when the loading dialog was not showing.
            showMask()
            taskPage = page
            bindTaskPage()
        }
        // gainType 2 credits the freeCoin balance and any other value credits points. The text is
        // the last loaded balance plus result.point, and taskPage itself is not changed.
        viewModel.watchAdResultLiveData.observe(this) { result ->
            if (result.gainType == 2) {
                freeCoinView.text = (taskPage.balanceGift + result.point).toString()
            } else {
                pointView.text = (taskPage.balancePoint + result.point).toString()
            }
            // Marks watched rewards as claimed in the adapter before the tip is placed on the next
            // unclaimed card.
            watchAdTaskAdapter.claimWatchedRewards()
            updateWatchAdTip()
            // Tells the bookshelf that the watch-ad task changed.
            LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate").post(Unit)
        }
        // Every read-task claim reloads the page. An extra-ad offer is shown through
        // parentFragmentManager rather than this dialog's child manager.
        viewModel.readResultLiveData.observe(this) { result ->
            viewModel.getReadPagePopupTask()
            val extraAd = result.extraAd
            if (extraAd != null && extraAd.hasExtraAd) {
                ReceiveReadTaskRewardWatchAdFragment.newInstance(extraAd)
                    .show(parentFragmentManager, "receiveReadTaskRewardWatchAdFragment")
            }
        }

        // 对话框弹出后，先隐藏遮罩
        hideMask()
        // Not cancelable by the user. Its dismiss listener shows the content and dim however it is
        // dismissed.
        progressDialog = SimpleProgressDialog(requireContext()).apply {
            maxShowTime = 10
            show()
            setStatusText(resources.getString(R.string.loading))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                showMask()
            }
        }
        viewModel.getReadPagePopupTask()
        // Reported once per view creation, when the popup opens.
        AdManager.reportAdEvent("admob_enter_scene", "07", "page_task_reward")
    }

    /**
     * Cleanup depends on who owns freezeManager: this dialog disposes its own, but only removes
     * its listener from one passed in. The shared cooling listener and both scroll listeners are
     * always removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (disposeFreezeOnDestroy) {
            freezeManager.dispose()
        } else {
            freezeManager.removeListener(freezeProgressListener)
        }
        WatchAdTaskCoolingManager.removeReadPageListener(coolingProgressListener)
        watchAdTaskRecyclerView.removeOnScrollListener(watchAdTaskScrollListener)
        readTaskRecyclerView?.removeOnScrollListener(readTaskScrollListener)
    }

    /**
     * Taps on rootView hide the rules panel, and questionBtn shows it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                AdManager.reportAdEvent("admob_cancel_watch", "09", "page_task_reward")
                dismiss()
            }

            R.id.moreBtn -> {
                // 跳转阅读任务中心
                val readPageTaskCenterUrl = UserManager.getUser()
                    ?.bonusLinkConfig?.readPageTaskCenterUrl ?: ""
                // With no task-center URL configured, the tap does nothing and the dialog stays
                // open.
                if (!readPageTaskCenterUrl.isNullOrBlank()) {
                    NdActionUtil.openAction(activity, readPageTaskCenterUrl)
                    dismiss()
                }
            }

            R.id.questionBtn -> {
                try {
                    ruleView.visibility = View.VISIBLE
                } catch (_: Throwable) {
                }
            }

            R.id.rootView -> {
                try {
                    ruleView.visibility = View.GONE
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun onStart() {
        // Set in onStart so the window exists; the dialog fills the width and its height follows
        // the content.
        super.onStart()
        // 全屏宽度，高度由内容自适应
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    companion object {
        /**
         * isCancelable false means back and outside taps do not close the dialog. Passing a freeze
         * manager shares its progress and keeps it alive after this dialog. sendId is stored in
         * the arguments.
         */
        fun newInstance(
            watchAdTaskFreezeManager: WatchAdTaskFreezeManager?,
            sendId: String = "",
        ): ReadPagePopupTaskDialogFragment {
            val args = Bundle()
            args.putString("sendId", sendId)
            return ReadPagePopupTaskDialogFragment().apply {
                arguments = args
                isCancelable = false
                watchAdTaskFreezeManager?.let {
                    disposeFreezeOnDestroy = false
                    freezeManager = it
                }
            }
        }
    }
}
