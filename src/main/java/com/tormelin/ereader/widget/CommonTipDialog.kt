/*
 * A single-button tip dialog on BaseDialog, built from the common_tip_dialog layout with an icon,
 * title, message and confirm button. setupDialog finds the views and applies night colours and
 * backgrounds when nightMode is true. It routes confirm taps to the optional OnDialogClickListener
 * before reporting them to analytics. The setters write to lateinit views, so they need
 * setupDialog to have run first. Unlike the title, the content setters never change the message's
 * visibility.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class CommonTipDialog(context: Context, var nightMode: Boolean = false) : BaseDialog(context) {

    private lateinit var rootView: View
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var confirmButton: TextView

    private var dialogClickListener: OnDialogClickListener? = null

    override fun getContentViewResId(): Int =
        R.layout.common_tip_dialog

    override fun setTitle(title: CharSequence?) {
        if (!title.isNullOrBlank()) {
            titleView.text = title
            titleView.isVisible = true
        } else {
            titleView.text = ""
            titleView.isVisible = false
        }
    }

    override fun setTitle(titleId: Int) {
        setTitle(context.resources.getText(titleId))
    }

    fun setConfirmText(confirmTextResId: Int) {
        confirmButton.setText(confirmTextResId)
    }

    fun setDialogClickListener(onDialogClickListener: OnDialogClickListener) {
        this.dialogClickListener = onDialogClickListener
    }

    /**
     * Setting an icon also makes it visible. Otherwise its visibility is left as the layout
     * defines it.
     */
    fun setIconResId(iconResId: Int) {
        iconView.setImageResource(iconResId)
        iconView.isVisible = true
    }

    override fun setupDialog(rContentView: View) {
        rootView = findViewById(R.id.rootView)
        iconView = findViewById(R.id.iconView)
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        confirmButton = findViewById(R.id.confirmBtn)

        // nightMode is only read here, so changing it after setup has no effect on views that are
        // already styled.
        if (nightMode) {
            rootView.setBackgroundResource(R.drawable.common_dialog_night_bg)
            titleView.setTextColor(Color.parseColor("#deffffff"))
            contentView.setTextColor(Color.parseColor("#61ffffff"))
            confirmButton.setTextColor(Color.parseColor("#deffffff"))
            confirmButton.setBackgroundResource(R.drawable.common_positive_btn_night_bg)
        }

        // The tap is forwarded first, then tracked. Tracking still happens when no listener is
        // set.
        confirmButton.setOnClickListener {
            dialogClickListener?.onConfirm()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    interface OnDialogClickListener {
        fun onConfirm()
    }

    fun setContent(content: String) {
        contentView.text = content
    }

    fun setContentResId(contentResId: Int) {
        contentView.setText(contentResId)
    }
}
