/*
 * Runs a bottom-sheet dialog where a reader picks a gift, optionally a count, and sends it to a
 * book's author, paying with coins or points or by watching an ad. doOnViewCreated wires the views
 * and listeners and then asks RewardDialogViewModel for the gift page. Each successful page load,
 * and each refetch triggered by a bus event after a send, recharge or ad, goes through
 * bindRewardData. bindRewardData resets the selection, sizes the record ticker and redraws the
 * send button. Two handler runnables auto-scroll the record ticker and show a sending tip after a
 * timeout, and onDestroyView cancels both.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.LocalSendRewardGiftResult
import com.tormelin.ereader.model.RewardGiftCountInfo
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.model.SendRewardGiftResult
import com.tormelin.ereader.repository.biz.AppBizHandlerManager
import com.tormelin.ereader.ui.adapter.RewardGiftAdapter
import com.tormelin.ereader.ui.adapter.RewardGiftRecordAdapter
import com.tormelin.ereader.ui.widget.RewardCountPopupWindow
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.RewardDialogViewModel
import com.tormelin.ereader.widget.PageIndicatorView
import com.tormelin.ereader.widget.ScrollableEdgeRecyclerView
import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager
import com.tormelin.ereader.widget.pagergrid.PagerGridSnapHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class RewardGiftDialogFragment : BottomDialogFragment(), View.OnClickListener {

    private var progressDialog: SimpleProgressDialog? = null
    private var countPopup: RewardCountPopupWindow? = null

    private var seatView: FrameLayout? = null
    private var confirmEditBtn: TextView? = null
    private var editGroupView: FrameLayout? = null
    private var inputNumberView: EditText? = null
    private var pointsView: TextView? = null
    private var coinView: TextView? = null
    private var sendGiftTextView: TextView? = null
    private var sendGiftView: FrameLayout? = null
    private var countImageView: ImageView? = null
    private var countTextView: TextView? = null
    private var countGroupView: LinearLayout? = null
    private var pageIndicatorView: PageIndicatorView? = null
    private var giftRecyclerView: RecyclerView? = null
    private var authorTagView: TextView? = null
    private var authorSaidView: TextView? = null
    private var authorNameView: TextView? = null
    private var headView: ImageView? = null
    private var giftRecordRecyclerView: ScrollableEdgeRecyclerView? = null
    private var contentRootView: ConstraintLayout? = null
    private var rootView: FrameLayout? = null
    /**
     * Holds the status bar height, not a bottom measurement; it enters both the paged-mode check
     * and the seat height.
     */
    private var bottomInset: Int = 0
    /**
     * Holds the navigation bar height; it is subtracted only when the seat height is computed.
     */
    private var topInset: Int = 0
    /**
     * Adapter index of the record that the next auto-scroll step will bring into view;
     * bindRewardData resets it to 0.
     */
    private var scrollPosition: Int = 0
    /**
     * Height last applied to the record list; it starts at 0, which no computed height equals (an
     * empty list gives -1), so the first updateListHeight call always applies layout params.
     */
    private var lastListHeight: Int = 0
    /**
     * Measured height of contentRootView from the first pre-draw pass, used later to size the seat
     * view.
     */
    private var measuredListHeight: Int = 0
    /**
     * Null until the first pre-draw measurement; true means there is room to show up to three
     * record rows, false means the ticker shows a single row.
     */
    private var pagedMode: Boolean? = null
    private var selectedCount: RewardGiftCountInfo? = null
    private var selectedGift: RewardGiftInfo? = null
    private var bookId = ""
    private var giftPage: RewardGiftPage = RewardGiftPage()

    /**
     * Lazy, so the view model is created on first use inside doOnViewCreated.
     */
    private val rewardViewModel by lazy { getViewModel(RewardDialogViewModel::class.java) }
    /**
     * Re-posts itself from scrollToPage every 3 s, so the ticker keeps moving until
     * removeCallbacks is called in bindRewardData, updateListHeight or onDestroyView.
     */
    private val autoScrollRunnable = Runnable { scrollToPage() }
    /**
     * Posted for 5 s when a send starts; only a successful sendRewardGiftResult event or
     * onDestroyView cancels it.
     */
    private val timeoutRunnable = Runnable { showSendingTip() }
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Height of one record row; every ticker height and scroll step is a multiple of it.
     */
    private val itemHeight = 37.dp
    private val giftAdapter by lazy { RewardGiftAdapter() }
    private val recordAdapter by lazy { RewardGiftRecordAdapter() }
    private val pagerLayoutManager by lazy { PagerGridLayoutManager(2, 3, 1) }

    companion object {
        /**
         * The book id is stored directly on the new instance's field, and every fetch, charge
         * request and send uses it.
         */
        fun newInstance(bookId: String): RewardGiftDialogFragment {
            return RewardGiftDialogFragment().apply { this.bookId = bookId }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_reward_gift
    }

    /**
     * All views are looked up first, because the listeners below and the bind and update methods
     * dereference them with !!.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        bottomInset = DisplayUtil.getStatusBarHeight(requireContext())
        topInset = DisplayUtil.getNavigationBarHeight(requireContext())
        progressDialog = SimpleProgressDialog(requireContext())
        countPopup = RewardCountPopupWindow(requireContext())
        rootView = view.findViewById(R.id.rootView)
        contentRootView = view.findViewById(R.id.contentRootView)
        giftRecordRecyclerView = view.findViewById(R.id.giftRecordRecyclerView)
        view.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        headView = view.findViewById(R.id.headView)
        authorNameView = view.findViewById(R.id.authorNameView)
        authorSaidView = view.findViewById(R.id.authorSaidView)
        authorTagView = view.findViewById(R.id.authorTagView)
        giftRecyclerView = view.findViewById(R.id.giftRecyclerView)
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView)
        countGroupView = view.findViewById(R.id.countGroupView)
        countGroupView?.setOnClickListener(this)
        countTextView = view.findViewById(R.id.countTextView)
        countImageView = view.findViewById(R.id.countImageView)
        sendGiftView = view.findViewById(R.id.sendGiftView)
        sendGiftView?.setOnClickListener(this)
        sendGiftTextView = view.findViewById(R.id.sendGiftTextView)
        coinView = view.findViewById(R.id.coinView)
        pointsView = view.findViewById(R.id.pointsView)
        view.findViewById<View>(R.id.outsideView).setOnClickListener(this)
        editGroupView = view.findViewById(R.id.editGroupView)
        inputNumberView = view.findViewById(R.id.inputNumberView)
        confirmEditBtn = view.findViewById(R.id.confirmEditBtn)
        confirmEditBtn?.setOnClickListener(this)
        seatView = view.findViewById(R.id.seatView)

        // Touch scrolling is turned off, so the record list moves only through scrollToPage.
        giftRecordRecyclerView!!.also {
            it.setGestureScrollEnable(false)
            it.adapter = recordAdapter
        }

        pageIndicatorView!!.setDots(
            7.dp,
            intArrayOf(
                R.drawable.reward_gift_indicator_normal,
                R.drawable.reward_gift_indicator_selected
            ),
            5.5F.dp
        )

        // Tapping the selected gift again clears the selection, and tapping another gift selects
        // it. Either way the custom count in the popup is reset, and the count is re-read from the
        // popup before the button is refreshed.
        giftAdapter.setOnItemClickListener { _, _, position ->
            val item = giftAdapter.getItem(position) ?: return@setOnItemClickListener
            val selectedPosition = giftAdapter.getSelectedPosition()
            if (selectedPosition == position) {
                //点击取消选择
                selectedGift = null
                giftAdapter.clearSelection()
            } else {
                selectedGift = item
                giftAdapter.setSelectedPosition(position)
            }
            countPopup?.resetCustomValue()
            selectedCount = countPopup?.getSelectedItem()
            updateSendButton()
        }

        // The snap helper and the pager layout manager together make the gift grid move one page
        // at a time, and the page listener keeps the indicator dots in step with it.
        PagerGridSnapHelper().attachToRecyclerView(giftRecyclerView)
        pagerLayoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageChanged(pageIndex: Int) {
                pageIndicatorView?.currentIndex = pageIndex
            }

        })

        giftRecyclerView!!.also {
            it.layoutManager = pagerLayoutManager
            it.adapter = giftAdapter
        }

        countPopup!!.also { pop ->
            pop.setOnSelectListener(object : RewardCountPopupWindow.OnSelectListener {
                // A type-1 item opens the inline number editor instead of becoming the selected
                // count, so selectedCount is unchanged until confirmCustomCount accepts a value.
                override fun onSelect(item: RewardGiftCountInfo, selectedPosition: Int) {
                    //点击了自定义数量
                    if (1 == item.type) {
                        editGroupView?.visibility = View.VISIBLE
                        // A stored custom value, such as 12, is prefilled as "12" with the cursor
                        // at the end, while 0 means none was entered and leaves the field empty.
                        if (item.value != 0) {
                            val customValue = item.value.toString()
                            inputNumberView?.setText(customValue)
                            inputNumberView?.setSelection(customValue.length)
                        } else {
                            inputNumberView?.setText("")
                        }
                        // Focus and the keyboard are requested after a 500 ms delay rather than at
                        // once, which gives the editor time to become visible first.
                        inputNumberView?.postDelayed({
                            //获取焦点
                            inputNumberView!!.also {
                                it.isFocusable = true
                                it.isFocusableInTouchMode = true
                                CommonUtil.showKeyboard(it)
                            }
                        }, 500)
                        return
                    }

                    countPopup?.selectItem(selectedPosition)
                    selectedCount = countPopup?.getSelectedItem()
                    updateSendButton()
                }
            })
            // Restores the up arrow when the popup closes, whether through a selection or an
            // outside tap.
            pop.setOnDismissListener { countImageView?.setImageResource(R.drawable.reward_gift_count_arrow_up_icon) }
        }

        inputNumberView!!.also {
            // The keyboard's Done action confirms the value the same way as the confirm button,
            // and any other action is left to the default handling.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    confirmCustomCount()
                    true
                } else false
            }

            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Confirm is enabled only while the field holds non-blank text;
                    // confirmCustomCount still rejects a zero or unparsable value.
                    confirmEditBtn?.isEnabled = s.isNotBlank()
                }

            })
        }

        // Both buttons start disabled until a gift is selected or text is typed.
        sendGiftView?.isEnabled = false
        confirmEditBtn?.isEnabled = false

        observeEvents()
        observeViewModel()

        //加载数据
        showProgressDialog()
        rewardViewModel.fetchRewardGiftPage(bookId)
    }

    private fun showProgressDialog() {
        if (progressDialog?.isShowing != true) progressDialog?.show()
    }

    /**
     * All three bus observers are tied to viewLifecycleOwner, so they stop delivering once the
     * view is destroyed.
     */
    private fun observeEvents() {
        //充值成功回调
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) {
                // After a recharge the send is retried with the current selectedGift and count;
                // sendRewardGift does nothing if no gift is selected.
                sendRewardGift()
            }
        //看广告回调
        LiveEventBus.get<Unit>("watchRewardAdReportSuccessTargetRewardGift")
            .observe(viewLifecycleOwner) {
                // After an ad reward, the success animation plays for the gift still selected, and
                // the page is refetched to pick up the new balances.
                selectedGift?.also { gift -> rewardViewModel.loadAnimation(gift) }
                rewardViewModel.fetchRewardGiftPage(bookId)
            }
        //发送奖励结果
        LiveEventBus.get<LocalSendRewardGiftResult>("sendRewardGiftResult")
            .observe(viewLifecycleOwner) {
                // Only a successful send cancels the timeout and plays the animation; both
                // outcomes refetch the page.
                if (it.sendSuccess) {
                    handler.removeCallbacks(timeoutRunnable)
                    rewardViewModel.loadAnimation(it.gift)
                }
                rewardViewModel.fetchRewardGiftPage(bookId)
            }
    }

    private fun observeViewModel() {
        rewardViewModel.rewardGiftPageLiveData.observe(viewLifecycleOwner) {
            hideProgressDialog()
            when (it) {
                is ViewResult.Error -> {
                    // With a blank error message nothing is shown and the dialog stays open; the
                    // progress dialog was already hidden above.
                    if (it.exception?.message.isNullOrBlank()) return@observe
                    ToastUtil.show(
                        CDApplication.appContext,
                        it.exception?.message
                    )
                    // Dismisses only if no gift list has ever loaded, so a failed refetch keeps
                    // the sheet that is already showing.
                    if (giftPage.giftList.isNullOrEmpty()) dismiss()
                }

                is ViewResult.Loading -> {

                }

                is ViewResult.Success<*> -> {
                    it.data ?: return@observe
                    giftPage = it.data as RewardGiftPage
                    // The selection is cleared before binding, and bindRewardData re-derives it
                    // from whatever selection the adapter reports after new data.
                    selectedGift = null
                    selectedCount = null
                    bindRewardData()
                }
            }
        }

        rewardViewModel.chargeInfoLiveData.observe(viewLifecycleOwner) {
            hideProgressDialog()
            it ?: return@observe
            // The charge response carries an action that opens the recharge flow; a null result
            // only hides the progress dialog.
            NdActionUtil.openAction(activity, it.ndAction)
        }

        rewardViewModel.animationLiveData.observe(viewLifecycleOwner) {
            hideProgressDialog()
            // The success dialog combines the gift from the animation result with author details
            // from the current giftPage.
            RewardGiftSendSuccessDialogFragment.newInstance(
                SendRewardGiftResult(
                    it.gift.giftIcon,
                    it.gift.giftEffect,
                    giftPage.authorInfo.img,
                    giftPage.authorInfo.nick
                ),
                it.animationFilePath
            ).show(parentFragmentManager, "rewardSentGiftSuccessDialogFragment")
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) progressDialog?.dismiss()
    }

    private fun bindRewardData() {
        // Restarts the ticker from the top, and removing pending scrolls stops an old loop from
        // overlapping the new one.
        scrollPosition = 0
        handler.removeCallbacks(autoScrollRunnable)
        // Old record views are dropped before the new records are set.
        giftRecordRecyclerView!!.removeAllViews()
        recordAdapter.setRecords(giftPage.giftRecordList)
        //初始化礼物列表
        if (pagedMode == null) {
            // The paged-mode choice needs real heights, so it waits for the first pre-draw. The
            // listener removes itself first so it runs exactly once, and returning false cancels
            // that frame so it is redrawn with the new list height.
            contentRootView!!.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    contentRootView!!.viewTreeObserver.removeOnPreDrawListener(this)
                    //获取内容区域高度
                    try {
                        val measuredHeight = contentRootView!!.measuredHeight
                        measuredListHeight = measuredHeight
                        // Worked example: with viewport 2000 px, content 1500 px, inset 60 px and
                        // rows of 111 px, minHeight is 1500 + 60 + 333 = 1893, so pagedMode is
                        // true.
                        val minHeight = measuredHeight + bottomInset + itemHeight * 3
                        pagedMode = viewportHeight >= minHeight
                        updateListHeight()
                    } catch (_: Exception) {
                    }
                    return false
                }
            })
        } else {
            // Later binds reuse the already-decided mode and only resize for the new record count.
            updateListHeight()
        }

        giftAdapter.setNewData(giftPage.giftList)
        // The indicator is shown only when the gift grid spans more than one page.
        if (1 < pagerLayoutManager.totalPageCount) {
            pageIndicatorView!!.visibility = View.VISIBLE
            pageIndicatorView!!.setIndicatorCount(pagerLayoutManager.totalPageCount)
        } else pageIndicatorView!!.visibility = View.GONE
        countPopup!!.setGiftCountList(giftPage.giftCountList)
        //展示作者信息
        giftPage.authorInfo.also {
            headView!!.loadImage(it.img, R.drawable.default_user_head)
            authorNameView!!.text = it.nick
            authorSaidView!!.text = it.subTitle
            authorTagView!!.text = it.tag
        }
        coinView!!.text = giftPage.coinsBalance.toString()
        pointsView!!.text = giftPage.pointsBalance.toString()
        selectedGift = giftAdapter.getSelectedItem()
        val selectedPosition = giftAdapter.getSelectedPosition()
        // -1 means no selection; otherwise the grid scrolls to the selected gift after 200 ms,
        // once the new data has been laid out.
        if (selectedPosition != -1)
            giftRecyclerView!!.postDelayed({
                pagerLayoutManager.scrollToPosition(
                    selectedPosition
                )
            }, 200)
        selectedCount = countPopup!!.getSelectedItem()
        updateSendButton()
        // The root becomes visible only here, so the sheet appears once data has been bound.
        if (rootView!!.visibility != View.VISIBLE) rootView!!.visibility = View.VISIBLE
    }

    /**
     * Keeps the count chip, the enabled state and the label of the send button consistent with
     * selectedGift, the chosen count and the balances, and is called after every change to any of
     * them.
     */
    private fun updateSendButton() {
        val item = selectedGift
        // With no gift the button is disabled, the count chip is hidden and the plain send label
        // is shown.
        if (item == null) {
            countGroupView!!.visibility = View.GONE
            sendGiftView!!.isEnabled = false
            sendGiftTextView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            sendGiftTextView!!.text =
                CDApplication.appContext.resources.getString(R.string.book_detail_reward_alert_sent)
            return
        }

        //可以编辑数量
        if (item.isSupportEditCount()) {
            // Shows the count as, for example, "x5"; getSelectedCount falls back to 1 when no
            // count is chosen.
            countTextView!!.text = "x${getSelectedCount()}"
            countGroupView!!.visibility = View.VISIBLE
        } else {
            countGroupView!!.visibility = View.GONE
        }
        sendGiftView!!.isEnabled = true

        // The label matches what onClick will do for the same type: send, recharge, earn points or
        // watch an ad; any other type keeps the previous label.
        when (item.type) {
            //金币
            1 -> {
                sendGiftTextView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                sendGiftTextView!!.text =
                    CDApplication.appContext.resources.getString(
                        if (!canAffordWithCoins()) {
                            R.string.book_detail_reward_alert_recharge_and_sent
                        } else R.string.book_detail_reward_alert_sent
                    )
            }
            //积分
            2 -> {
                sendGiftTextView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                sendGiftTextView!!.text =
                    CDApplication.appContext.resources.getString(
                        if (!canAffordWithPoints()) {
                            R.string.book_detail_reward_alert_earn_point
                        } else R.string.book_detail_reward_alert_sent
                    )
            }
            //看广告
            3 -> {
                sendGiftTextView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.reward_gift_send_ad_icon,
                    0,
                    0,
                    0
                )
                sendGiftTextView!!.text =
                    CDApplication.appContext.resources.getString(R.string.book_detail_reward_alert_watch_ad)
            }
        }
    }

    /**
     * The viewport is the screen height, which the paged-mode check and the seat calculation
     * compare against vertical heights.
     */
    private val viewportHeight: Int
        get() = resources.displayMetrics.heightPixels

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                dismiss()
            }

            R.id.countGroupView -> {
                // The popup content is measured without constraints first, because its height is
                // needed before it is shown.
                countPopup!!.contentView.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
                // showAsDropDown puts the popup below the anchor, so moving it up by the anchor
                // height plus the popup height places it just above the count chip; it also shifts
                // 8 dp to the left.
                val yoff: Int =
                    -(countGroupView!!.height + countPopup!!.contentView.measuredHeight)
                countPopup!!.showAsDropDown(countGroupView, (-8).dp, yoff)
                countImageView!!.setImageResource(R.drawable.reward_gift_count_arrow_down_icon)
            }

            // Tapping outside the number editor closes it without applying the typed value.
            R.id.outsideView -> {
                hideCountEditor()
            }

            R.id.confirmEditBtn -> {
                confirmCustomCount()
            }

            R.id.sendGiftView -> {
                val item = selectedGift
                // The null case records the click and returns early, so the tracking call at the
                // end does not run twice.
                if (item == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                when (item.type) {
                    //金币
                    1 -> {
                        // With enough coins the gift is sent; otherwise a charge request with the
                        // gift id and count is made, and its result opens recharge through
                        // chargeInfoLiveData.
                        if (canAffordWithCoins()) sendRewardGift()
                        else {
                            //充值
                            showProgressDialog()
                            selectedGift?.also { rewardViewModel.fetchRewardGiftCharge(bookId, it.giftId, getSelectedCount()) }
                        }
                    }
                    //积分
                    2 -> {
                        // Too few points opens the gift's own action and closes the sheet, so
                        // nothing is sent from here.
                        if (canAffordWithPoints()) sendRewardGift()
                        else {
                            //跳动作
                            NdActionUtil.openAction(activity, item.btnNdAction)
                            dismiss()
                        }
                    }
                    //看广告
                    3 -> {
                        // The ad result arrives later as the
                        // watchRewardAdReportSuccessTargetRewardGift event, which plays the
                        // animation and refetches.
                        NdActionUtil.openAction(
                            activity,
                            item.btnNdAction,
                            LocalNdActionExtraParams(
                                adPage = "sendgift",
                                adPlace = "sendgift",
                                adSoltKey = "SendGiftReward"
                            )
                        )
                    }
                }
            }
        }
        // Every handled click reaches this tracking call.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun sendRewardGift() {
        // Does nothing without a selected gift. Otherwise it shows progress and arms the 5 s tip,
        // and the outcome comes back through the sendRewardGiftResult bus event, not a return
        // value.
        val item = selectedGift ?: return
        showProgressDialog()
        handler.postDelayed(timeoutRunnable, 5000)
        AppBizHandlerManager.sendReward(bookId, item, getSelectedCount())
    }

    private fun hideCountEditor() {
        CommonUtil.hideKeyboard(inputNumberView!!)
        editGroupView!!.visibility = View.GONE
    }

    private fun confirmCustomCount() {
        // Text that cannot be parsed, such as blank input or an overflowing number, becomes 0 and
        // gets the zero tip.
        val value = inputNumberView!!.text.trim().toString().toIntOrNull() ?: 0
        if (value == 0) {
            ToastUtil.showRes(
                CDApplication.appContext,
                R.string.book_detail_reward_alert_input_zero_tip
            )
            return
        }

        // Accepted counts stop at 99; for example 120 shows the limit tip and keeps the editor
        // open.
        if (99 < value) {
            ToastUtil.showRes(
                CDApplication.appContext,
                R.string.book_detail_reward_alert_input_more_than_99_tip
            )
            return
        }
        // The value is stored in the popup's custom item, and selectedCount is read back from the
        // popup so that both stay in sync.
        countPopup!!.updateCustomValue(value)
        selectedCount = countPopup!!.getSelectedItem()
        updateSendButton()
        hideCountEditor()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.RewardGiftDialog)
    }

    override fun onDestroyView() {
        // Both runnables are removed before the view goes away, because they touch views through
        // !!.
        AppBizHandlerManager.setUserChangedFlag(false)
        handler.removeCallbacks(autoScrollRunnable)
        handler.removeCallbacks(timeoutRunnable)
        super.onDestroyView()
    }

    private fun showSendingTip() {
        // Skips the toast when the fragment or its activity is going away, and runCatching absorbs
        // anything thrown while doing so.
        runCatching {
            if (isDetached || isRemoving) return
            if (activity?.isDestroyed == true) return
            if (activity?.isFinishing == true) return
            if (activity?.isChangingConfigurations == true) return
            hideProgressDialog()
            ToastUtil.showRes(CDApplication.appContext, R.string.book_detail_reward_alert_senting_tip)
        }
    }

    /**
     * Computes the ticker height from the record count and the mode, resizes the list and the seat
     * view when that height changes, and then restarts auto-scroll when there are more records
     * than fit.
     */
    private fun updateListHeight() {
        handler.removeCallbacks(autoScrollRunnable)
        val dataSize = giftPage.giftRecordList.size
        // -1 marks an empty list. A null or true mode shows up to three rows: 2 records give 2
        // rows, while 5 records give 3 rows (333 px at 111 px per row). A false mode always gives
        // one row.
        val listHeight: Int = if (dataSize == 0) -1 else if (pagedMode != false) {
            if (dataSize <= 3) {
                dataSize * itemHeight
            } else itemHeight * 3
        } else {
            //单行
            itemHeight
        }

        if (lastListHeight != listHeight) {
            lastListHeight = listHeight
            if (listHeight > 0) {
                giftRecordRecyclerView!!.visibility = View.VISIBLE
                val lp = giftRecordRecyclerView!!.layoutParams
                lp.height = listHeight
                giftRecordRecyclerView!!.layoutParams = lp
            } else {
                giftRecordRecyclerView!!.visibility = View.GONE
            }

            val seatLp = seatView!!.layoutParams
            // The seat takes up the leftover screen height; for example, 2000 - 1500 - 60 - 48 -
            // 333 gives a seat of 59 px.
            seatLp.height = viewportHeight - measuredListHeight - bottomInset - topInset - listHeight
            seatView!!.layoutParams = seatLp
        }

        // No auto-scroll before the mode is known or when there are no records.
        val paged = pagedMode ?: return
        if (giftPage.giftRecordList.isNullOrEmpty()) return
        // Scrolling starts only when records exceed the visible rows, meaning more than 3 in paged
        // mode or more than 1 in single-row mode, and the first step comes after 3 s.
        if (paged && giftPage.giftRecordList.size > 3 || !paged && giftPage.giftRecordList.size > 1) {
            handler.postDelayed(autoScrollRunnable, 3000)
        }
    }

    private fun scrollToPage() {
        if (pagedMode == null) return
        // Each step moves the list by exactly one row in 300 ms, so scrollPosition tracks the
        // index of the record entering view.
        scrollPosition++
        giftRecordRecyclerView!!.smoothScrollBy(0, itemHeight, { fraction ->
            try {
                //滚出的记录逐渐变淡
                if (scrollPosition <= recordAdapter.itemCount - 1 && pagedMode == true) {
                    val highlightViewAfterScroll: RecyclerView.ViewHolder? =
                        giftRecordRecyclerView!!.findViewHolderForAdapterPosition(scrollPosition)
                    highlightViewAfterScroll?.itemView?.alpha = 1 - fraction * 0.5f
                }
            } catch (throwable: Throwable) {
            }
            fraction
        }, 300)

        // Schedules the next step, which keeps the loop running every 3 s.
        handler.postDelayed(autoScrollRunnable, 3000)
    }

    override fun onResume() {
        super.onResume()
        dialog?.also {
            it.window?.also { window ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false)
                }
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    private fun canAffordWithCoins(): Boolean {
        val item = selectedGift ?: return false
        // Worked example: a price of 10 per gift times a count of 5 is 50, which against a balance
        // of 40 gives false, so the button offers recharge and send.
        return item.needPayNum * getSelectedCount() <= giftPage.coinsBalance
    }

    private fun getSelectedCount(): Int {
        // The count is 1 unless the gift allows editing and a count has been chosen, so gifts with
        // a fixed count always cost needPayNum.
        val item = selectedGift ?: return 1
        if (item.isSupportEditCount() && selectedCount != null) {
            return selectedCount!!.value
        }
        return 1
    }

    private fun canAffordWithPoints(): Boolean {
        val item = selectedGift ?: return false
        // Same rule as canAffordWithCoins, but checked against the points balance.
        return item.needPayNum * getSelectedCount() <= giftPage.pointsBalance
    }
}
