/*
 * Shows a confirmation dialog about a payment result that has no title and cannot be cancelled.
 * newInstance stores the night-theme flag and an optional confirm callback on the new instance.
 * doOnViewCreated then applies night-mode backgrounds and text colors and wires both buttons to
 * onClick. onStart stretches the window to full width. The confirm button runs the callback before
 * the dialog closes, while cancel only closes it.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PayResultCheckDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    companion object {

        fun newInstance(
            isNightTheme: Boolean,
            onConfirm: (() -> Unit)?,
        ): PayResultCheckDialogFragment {
            val fragment = PayResultCheckDialogFragment()
            // Because the dialog cannot be cancelled, back presses and outside taps leave it open,
            // so the two buttons are the only way shown to close it.
            fragment.isCancelable = false
            fragment.nightTheme = isNightTheme
            fragment.confirmCallback = onConfirm
            return fragment
        }

    }

    private var nightTheme = false
    private var confirmCallback: (() -> Unit)? = null

    override fun dismiss() {
        // Clearing the callback drops the reference to the caller's lambda, so a later click finds
        // null and does nothing.
        confirmCallback = null
        super.dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.pay_result_check_dialog
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val rootView = view.findViewById<View>(R.id.rootView)
        val titleView = view.findViewById<TextView>(R.id.titleView)
        val confirmBtn = view.findViewById<TextView>(R.id.confirmBtn)
        val cancelBtn = view.findViewById<TextView>(R.id.cancelBtn)
        // In day mode the layout's own look is kept, and only night mode overrides the backgrounds
        // and text colors.
        if (nightTheme) {
            rootView.setBackgroundResource(R.drawable.pay_result_check_dialog_night_bg)
            confirmBtn.setBackgroundResource(R.drawable.pay_result_check_dialog_confirm_night_bg)
            cancelBtn.setBackgroundResource(R.drawable.pay_result_check_dialog_cancel_night_bg)

            val textColor = Color.parseColor("#deffffff")
            titleView.setTextColor(textColor)
            confirmBtn.setTextColor(textColor)
            cancelBtn.setTextColor(Color.parseColor("#60ffffff"))
        }
        confirmBtn.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // The width fills the parent and the height wraps the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            // The callback must run before dismiss(), because dismiss() sets it to null, so
            // reversing the two steps would skip it.
            R.id.confirmBtn -> {
                confirmCallback?.invoke()
                dismiss()
            }
            R.id.cancelBtn -> {
                dismiss()
            }
        }
        // Tracking runs for every click, including views that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
