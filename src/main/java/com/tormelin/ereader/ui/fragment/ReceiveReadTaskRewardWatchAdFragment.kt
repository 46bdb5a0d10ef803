/*
 * Shows a dialog whose hint text comes from a serialized ReceiveTaskPointRewardExtraAd passed in
 * the fragment arguments, and styles it for night or day reading mode. doOnViewCreated binds the
 * views, applies the theme, then reads the argument and fills the hint. Tapping confirm opens the
 * ad's link through NdActionUtil and then dismisses the dialog.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.model.ReceiveTaskPointRewardExtraAd
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ReceiveReadTaskRewardWatchAdFragment : BaseNoTitleDialogFragment() {

    private lateinit var contentRootView: View
    /**
     * Starts as a default instance so the field is never null, and the click handler has something
     * to read if the argument is missing. doOnViewCreated replaces it with the passed value.
     */
    private var extraAd = ReceiveTaskPointRewardExtraAd()

    private lateinit var titleView: TextView

    private lateinit var confirmBtn: View
    private lateinit var hintView: TextView
    private lateinit var confirmBtnTextView: TextView

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_receive_read_task_reward_watch_ad

    override  fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dim the background only when shown on top of the popup task dialog
        val hasPopupTaskFragment =
            parentFragmentManager.fragments.any { it is ReadPagePopupTaskDialogFragment }
        // The window is null when no dialog exists, so this step is skipped. The attributes are
        // reassigned after editing so that the window applies the new dim amount.
        dialog?.window?.let {
            val lp = it.attributes
            lp.dimAmount = if (hasPopupTaskFragment) 0.5f else 0.0f
            it.attributes = lp
        }

        contentRootView = view.findViewById(R.id.contentRootView)
        titleView = view.findViewById(R.id.titleView)
        hintView = view.findViewById(R.id.hintView)

        confirmBtn = view.findViewById(R.id.confirmBtn)
        // The handler reads extraAd only at click time, so it sees the value assigned from the
        // arguments further down, even though the listener is set first.
        confirmBtn.setOnClickListener { onConfirmClick(it) }
        confirmBtnTextView = view.findViewById(R.id.confirmBtnTextView)

        // Night mode uses colours with a b3 alpha prefix, which makes the text partly transparent,
        // and switches to the night drawables. Day mode uses opaque white.
        if (ReadBookControl.getInstance().isNightMode) {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            titleView.setTextColor(Color.parseColor("#b3ffffff"))
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            hintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.receive_read_task_reward_watch_ad_hint_icon_night, 0, 0)
            confirmBtn.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg_night)
            confirmBtnTextView.setTextColor(Color.parseColor("#b3ffffff"))
        } else {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            titleView.setTextColor(Color.parseColor("#ffffff"))
            hintView.setTextColor(Color.parseColor("#ffffff"))
            hintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.receive_read_task_reward_watch_ad_hint_icon, 0, 0)
            confirmBtn.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg)
            confirmBtnTextView.setTextColor(Color.parseColor("#ffffff"))
        }

        // The safe cast and elvis keep the current value when the key is absent or holds another
        // type, so a bad argument never crashes here.
        extraAd = arguments?.getSerializable("extraAd") as? ReceiveTaskPointRewardExtraAd ?: extraAd
        hintView.text = extraAd.extraAdRemark
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(view: View) {
        // The action is opened through the activity before dismiss(), while the fragment is still
        // attached. Click tracking follows last.
        NdActionUtil.openAction(activity, extraAd.extraAdLink)
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    companion object {
        /**
         * Stores the ad in the arguments Bundle, which is restored when the fragment is recreated,
         * rather than in a field that would be lost.
         */
        fun newInstance(
            task: ReceiveTaskPointRewardExtraAd
        ): ReceiveReadTaskRewardWatchAdFragment {
            return ReceiveReadTaskRewardWatchAdFragment().apply {
                arguments = Bundle().apply { putSerializable("extraAd", task) }
            }
        }
    }
}
