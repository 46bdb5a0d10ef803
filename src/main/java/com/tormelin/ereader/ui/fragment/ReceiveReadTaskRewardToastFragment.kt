/*
 * Shows a short toast-style dialog with a reward remark for a reading task and closes it by itself
 * five seconds after show. The task travels in the arguments and is read in doOnViewCreated, which
 * also picks the day or night styling and remark. The show override starts a main-thread timer,
 * and the dismiss override cancels it. The background is dimmed only when a
 * ReadPagePopupTaskDialogFragment sits in the same fragment manager.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.model.ReceiveTaskPointRewardExtraAd
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils

class ReceiveReadTaskRewardToastFragment : BaseNoTitleDialogFragment() {

    lateinit var contentRootView: View
    lateinit var hintView: TextView

    private var task: ReceiveTaskPointRewardExtraAd = ReceiveTaskPointRewardExtraAd()
    /**
     * Created in show and cleared in dismiss. A null value means no automatic dismissal is
     * pending.
     */
    private var dismissHandler: Handler? = null

    companion object {
        /**
         * The task goes in the arguments, so a fragment recreated by the system shows the same one.
         */
        fun newInstance(task: ReceiveTaskPointRewardExtraAd): ReceiveReadTaskRewardToastFragment {
            val fragment = ReceiveReadTaskRewardToastFragment()
            fragment.arguments = Bundle().apply { putSerializable("task", task) }
            return fragment
        }
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        super.show(manager, tag)
        try {
            val fragment = this
            // The toast closes itself after five seconds
            dismissHandler = Handler(Looper.getMainLooper())
            // After 5000 ms the toast closes itself unless dismiss() has already removed this
            // callback.
            dismissHandler?.postDelayed({
                fragment.dismissIfShowing()
            }, 5000)
        } catch (_: Exception) {
        }
    }

    override fun dismiss() {
        super.dismiss()
        try {
            // Passing null removes every pending callback and message on this handler, which here
            // is just the five-second timer.
            dismissHandler?.removeCallbacksAndMessages(null)
            dismissHandler = null
        } catch (_: Exception) {
        }
    }

    private fun dismissIfShowing() {
        try {
            // Checking isShowing keeps the timer from dismissing a dialog that is already gone. If
            // the check throws, the code still falls back to dismiss().
            if (dialog != null && dialog!!.isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            dismiss()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_receive_read_task_reward_toast

    override fun doOnViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Scans every fragment currently held by the parent manager for the popup task dialog.
        val hasPageTaskDialog = parentFragmentManager.fragments.any {
            it is ReadPagePopupTaskDialogFragment
        }

        // Dim the background only while the popup task dialog is shown
        dialog?.window?.let { dialogWindow ->
            val attributes = dialogWindow.attributes
            if (hasPageTaskDialog) {
                // With the task dialog present, the area behind is darkened by half. Otherwise
                // dimAmount is 0 and nothing behind the toast is darkened.
                attributes.dimAmount = 0.5f
            } else {
                attributes.dimAmount = 0f
            }
            dialogWindow.attributes = attributes
        }

        contentRootView = view.findViewById(R.id.contentRootView)
        hintView = view.findViewById(R.id.hintView)
        // If the argument is missing or has another type, the empty default task is kept.
        task = arguments?.getSerializable("task") as? ReceiveTaskPointRewardExtraAd ?: task

        // Night mode picks extraAdBlackRemark along with the night background and text color. Day
        // mode picks extraAdRemark.
        val extraAdRemark = if (ReadBookControl.instance.isNightMode) {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            task.extraAdBlackRemark
        } else {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            hintView.setTextColor(Color.parseColor("#ffffff"))
            task.extraAdRemark
        }
        // The remark is treated as HTML markup, not plain text.
        AppBizUtils.setHtml(hintView, extraAdRemark)
    }
}
