/*
 * Shows a dialog that the reader cannot cancel, inviting them to open an outside web page and
 * showing how many views they have done and how many remain. The ad data comes from the arguments
 * or the saved state in onCreate, is drawn by updateTexts once the views are bound, and can be
 * swapped later through updateAd. Each resume reports an exposure event. A click on the watch
 * button reports a click event, passes the ad to the hosting ReadBookActivity and opens the ad's
 * action link. An optional dismiss listener runs once when the dialog goes away.
 */
package com.tormelin.ereader.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.model.LocalReadPageWatchH5AdData
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.util.SpannableStrUtil

class ReadPageWatchH5AdDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    lateinit var watchBtn: View
    lateinit var watchBtnTextView: TextView
    lateinit var contentView: TextView
    lateinit var titleView: TextView
    lateinit var closeBtn: ImageView
    lateinit var rootView: View
    /**
     * Starts as an empty ad so the field is never null before onCreate replaces it.
     */
    private var adData: LocalReadPageWatchH5AdData = LocalReadPageWatchH5AdData()
    /**
     * Runs at most once, because onDismiss clears it. It is not written to the saved state, so
     * after the system recreates the fragment it stays null until it is set again.
     */
    private var dismissListener: (() -> Unit)? = null

    companion object {
        fun newInstance(ad: LocalReadPageWatchH5AdData) = ReadPageWatchH5AdDialogFragment().apply {
            arguments = Bundle().apply {
                // This key must match the one read in onCreate and written in onSaveInstanceState.
                putSerializable("readPageWatchH5Ad", ad)
            }
            isCancelable = false
        }
    }

    fun setOnDismissListener(listener: (() -> Unit)?) {
        dismissListener = listener
    }

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_read_page_watch_h5_ad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments; fall back to an empty ad
        adData = savedInstanceState?.getSerializable("readPageWatchH5Ad") as? LocalReadPageWatchH5AdData
            ?: (arguments?.getSerializable("readPageWatchH5Ad") as? LocalReadPageWatchH5AdData)
                    ?: LocalReadPageWatchH5AdData()
        // Set again here so back presses and outside touches never close the dialog. Only the
        // close button or dismissSafely ends it.
        isCancelable = false
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById<View>(R.id.rootView)
        closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        titleView = view.findViewById<TextView>(R.id.titleView)
        contentView = view.findViewById<TextView>(R.id.contentView)
        watchBtn = view.findViewById<View>(R.id.watchBtn).apply {
            setOnClickListener(this@ReadPageWatchH5AdDialogFragment)
        }
        watchBtnTextView = view.findViewById<TextView>(R.id.watchBtnTextView)

        closeBtn.setOnClickListener(this)

        // Night mode is read only when the view is created. Switching mode while the dialog is
        // open does not restyle it.
        if (ReadBookControl.instance.isNightMode) {
            rootView.setBackgroundResource(R.drawable.read_page_watch_h5_ad_dialog_bg_night)

            closeBtn.setImageResource(R.drawable.read_page_watch_h5_ad_dialog_close_icon_night)

            val textColorNight = Color.parseColor("#deffffff")

            titleView.setTextColor(textColorNight)
            contentView.setTextColor(Color.parseColor("#61ffffff"))
            watchBtn.setBackgroundResource(R.drawable.read_page_watch_h5_ad_dialog_watch_btn_bg_night)
            watchBtnTextView.setTextColor(textColorNight)
            watchBtnTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_watch_h5_ad_dialog_btn_icon_night,
                0,
                0,
                0
            )
        }
        // Must run after every view above is bound, because updateTexts writes to the lateinit
        // views.
        updateTexts()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground, so one dialog can report several
        // exposure events.
        val param = buildReportParam(adData.sensorsData)
        SensorsDataHelper.trackEvent(
            "element_expose",
            param.toEventParamsJson()
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                dismissSafely()
            }

            R.id.watchBtn -> {
                val param = buildReportParam(adData.sensorsData)
                // The click is reported before the host and the link are notified. The dialog
                // itself stays open after this button is tapped.
                SensorsDataHelper.trackEvent(
                    "element_click",
                    param.toEventParamsJson()
                )
                (activity as? ReadBookActivity)?.onWatchH5Ad(adData)
                NdActionUtil.openAction(activity, adData.ndActionLink)
            }
        }
    }

    fun dismissSafely() {
        if (!isAdded) return
        parentFragmentManager.let { fm ->
            if (fm.isDestroyed) return
            // Once the state is saved, dismiss() would throw IllegalStateException.
            // dismissAllowingStateLoss avoids that, but the dismissal may then be missing from the
            // saved state.
            if (fm.isStateSaved) {
                dismissAllowingStateLoss()
            } else {
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val listener = dismissListener
        // The field is cleared before the call, so a repeated onDismiss or a listener that sets a
        // new listener cannot run the old one twice.
        dismissListener = null
        listener?.invoke()
    }

    /**
     * Call this only after doOnViewCreated. Before that, updateTexts touches unset lateinit views
     * and throws. The new data is also what onSaveInstanceState stores.
     */
    fun updateAd(newAd: LocalReadPageWatchH5AdData) {
        adData = newAd
        updateTexts()
    }

    private fun updateTexts() {
        // The numbers are shown in a highlight color. For example, with currentWatchNum 1 and
        // maxWatchNum 3, the title shows 1 and the content shows 3 − 1 = 2. If current is greater
        // than max, the remaining count comes out negative.
        val titleFormat = AppBizUtils.getFormattedString(
            CDApplication.instance,
            R.string.halfscreen_watchurl_progress,
            adData.currentWatchNum
        )
        titleView.text =
            SpannableStrUtil.colorNumbers(titleFormat, Color.parseColor("#f450a1"))
        val contentFormat = AppBizUtils.getFormattedString(
            CDApplication.instance,
            R.string.halfscreen_watchurl_complete,
            adData.maxWatchNum - adData.currentWatchNum
        )
        contentView.text =
            SpannableStrUtil.colorNumbers(contentFormat, Color.parseColor("#f450a1"))
        watchBtnTextView.text = adData.browsingText
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the current adData, including any replacement from updateAd, so that onCreate
        // restores the latest ad rather than the original argument.
        outState.putSerializable("readPageWatchH5Ad", adData)
        super.onSaveInstanceState(outState)
    }

    /**
     * Uses fixed page and element identifiers plus an empty fifth value. Only the server-supplied
     * JSON string changes between calls.
     */
    fun buildReportParam(serverParamsJsonStr: String) =
        SensorsDataReportParam(
            "书籍阅读页",
            "10007",
            "浏览第三方页面入口",
            "100356",
            "", serverParamsJsonStr
        )
}
