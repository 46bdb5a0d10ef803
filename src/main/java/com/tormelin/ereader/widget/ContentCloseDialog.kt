/*
 * Shows a full-screen dialog with an optional title and body text that only its close button can
 * dismiss. Its colors are picked once from the night-theme flag passed to the constructor.
 * onCreateDialog inflates the layout, binds the lateinit views and applies the theme. setContent
 * and setTitle write into those views, so they must only be called after onCreateDialog has run.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ContentCloseDialog(context: Context, switchNightTheme: Boolean) : BaseDialog(context),
    View.OnClickListener {
    lateinit var contentGroupView: View
    lateinit var closeBtn: ImageView
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    /**
     * Read only in onCreateDialog, so changing it later does not restyle views that are already
     * styled.
     */
    var isNightTheme: Boolean = false

    init {
        isNightTheme = switchNightTheme
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreateDialog has bound
     * contentView.
     */
    fun setContent(content: CharSequence) {
        contentView.text = content
    }

    override fun getContentViewResId(): Int {
        return R.layout.content_close_dialog
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Clicks on any other view do not dismiss the dialog but are still passed to the tracking
        // helper below.
        if (v.id == R.id.closeBtn) {
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val view: View = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(view)
        contentGroupView = findViewById(R.id.contentGroupView)
        closeBtn = findViewById(R.id.closeBtn)
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        closeBtn.setOnClickListener(this)
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        // Sizes the root view to the raw display pixels, for example 1080 by 2340, so the layout
        // covers the whole screen.
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = layoutParams
        // Together with setCancelable(false), back presses and outside taps are ignored, leaving
        // only closeBtn.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The night branch uses a fixed gray for both texts, while the day branch takes the shared
        // main text color resource.
        if (isNightTheme) {
            view.findViewById<View>(R.id.contentGroupView)
                .setBackgroundResource(R.drawable.content_close_dialog_night_bg)
            view.findViewById<TextView>(R.id.titleView).setTextColor(Color.parseColor("#828282"))
            view.findViewById<TextView>(R.id.contentView).setTextColor(Color.parseColor("#828282"))
            view.findViewById<ImageView>(R.id.closeBtn)
                .setImageResource(R.drawable.common_dialog_close_night_icon)
        } else {
            view.findViewById<View>(R.id.contentGroupView)
                .setBackgroundResource(R.drawable.content_close_dialog_bg)
            view.findViewById<TextView>(R.id.titleView)
                .setTextColor(context.resources.getColor(R.color.main_text_color))
            view.findViewById<TextView>(R.id.contentView)
                .setTextColor(context.resources.getColor(R.color.main_text_color))
            view.findViewById<ImageView>(R.id.closeBtn)
                .setImageResource(R.drawable.common_dialog_close_night_icon)
        }
    }

    override fun setTitle(title: CharSequence?) {
        // The title is made visible on every call, so a null title leaves an empty but visible
        // title view.
        titleView.visibility = View.VISIBLE
        titleView.text = title
    }

    override fun setTitle(titleId: Int) {
        titleView.visibility = View.VISIBLE
        titleView.setText(titleId)
    }

    interface OnDismissListener {
    }
}
