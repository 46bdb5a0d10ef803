/*
 * A two-button confirmation dialog on BaseDialog, built from the common_dialog layout with a
 * title, a message, and negative and positive buttons. setupDialog looks up the views and makes
 * this class the click listener of both buttons. The title, content and button-text setters write
 * to lateinit views, so calling them before setupDialog has run throws. Taps are routed by view id
 * to the optional OnDialogClickListener and then reported to analytics.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class CommonDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var negativeButton: TextView
    private lateinit var positiveButton: TextView

    private var dialogClickListener: OnDialogClickListener? = null

    override fun getContentViewResId(): Int =
        R.layout.common_dialog

    /**
     * A null or blank title, such as "  ", clears the text and hides the view, so the layout
     * collapses instead of showing an empty row.
     */
    override fun setTitle(title: CharSequence?) {
        if (!title.isNullOrBlank()) {
            titleView.text = title
            titleView.isVisible = true
        } else {
            titleView.text = ""
            titleView.isVisible = false
        }
    }

    /**
     * The resolved resource text goes through the same rule, so a blank string resource hides the
     * title.
     */
    override fun setTitle(titleId: Int) {
        setTitle(context.resources.getText(titleId))
    }

    fun setPositiveButtonText(confirmTextResId: Int) {
        positiveButton.setText(confirmTextResId)
    }

    fun setDialogClickListener(onDialogClickListener: OnDialogClickListener) {
        this.dialogClickListener = onDialogClickListener
    }

    override fun setupDialog(cv: View) {
        iconView = findViewById(R.id.iconView)
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        negativeButton = findViewById(R.id.negativeBtn)
        positiveButton = findViewById(R.id.positiveBtn)

        negativeButton.setOnClickListener(this)
        positiveButton.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Clicks from any other id reach no callback, but they are still tracked below. Without a
        // listener both buttons only record the click.
        when (v.id) {
            R.id.negativeBtn -> {
                dialogClickListener?.onNegativeClick()
            }
            R.id.positiveBtn -> {
                dialogClickListener?.onPositiveClick()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface OnDialogClickListener {
        fun onNegativeClick()
        fun onPositiveClick()
    }

    fun setContent(content: CharSequence) {
        contentView.text = content
        // This checks the view's text after assignment, not the argument, so blank content hides
        // the message area.
        if (contentView.text.isNullOrBlank()) {
            contentView.isVisible = false
        } else {
            contentView.isVisible = true
        }
    }

    fun setContentResId(contentResId: Int) {
        contentView.setText(contentResId)
        if (contentView.text.isNullOrBlank()) {
            contentView.isVisible = false
        } else {
            contentView.isVisible = true
        }
    }
}
