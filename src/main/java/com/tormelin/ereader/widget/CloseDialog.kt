/*
 * Shows a full-screen modal dialog with a title, body text and a close button, styled for night or
 * day mode. onCreateDialog inflates the layout, binds the four views into lateinit fields and
 * sizes the root to the display. It also disables cancelling by back press or outside touch, so
 * dismissal here comes only from the close button. setTitle and setContentText write into those
 * fields, so onCreateDialog must have run first.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.tww.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class CloseDialog(
    context: Context,
    private val nightMode: Boolean
): BaseDialog(context), View.OnClickListener{
    private lateinit var contentGroupView: View
    private lateinit var closeButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView

    override fun getContentViewResId(): Int {
        return R.layout.content_close_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val view = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(view)
        contentGroupView = findViewById(R.id.contentGroupView)
        closeButton = findViewById(R.id.closeBtn)
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)

        closeButton.setOnClickListener(this)

        // Display width and height in pixels make the inflated root fill the screen.
        val layoutParams = view.layoutParams
        layoutParams.width = (context.resources.displayMetrics.widthPixels)
        layoutParams.height = (context.resources.displayMetrics.heightPixels)
        view.layoutParams = layoutParams

        setCanceledOnTouchOutside(false)
        setCancelable(false)


        // Night mode swaps the background drawable and uses a fixed gray for the title and body,
        // while day mode takes the shared main_text_color resource.
        if (nightMode) {
            view.findViewById<View>(R.id.contentGroupView).setBackgroundResource(R.drawable.content_close_dialog_night_bg)
            view.findViewById<TextView>(R.id.titleView).setTextColor(Color.parseColor("#828282"))
            view.findViewById<TextView>(R.id.contentView).setTextColor(Color.parseColor("#828282"))
            view.findViewById<ImageView>(R.id.closeBtn).setImageResource(R.drawable.common_dialog_close_night_icon)
        } else {
            view.findViewById<View>(R.id.contentGroupView).setBackgroundResource(R.drawable.content_close_dialog_bg)
            view.findViewById<TextView>(R.id.titleView).setTextColor(context.resources.getColor(com.tormelin.ereader.core.R.color.main_text_color))
            view.findViewById<TextView>(R.id.contentView).setTextColor(context.resources.getColor(com.tormelin.ereader.core.R.color.main_text_color))
            view.findViewById<ImageView>(R.id.closeBtn).setImageResource(R.drawable.common_dialog_close_night_icon)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Only the close button dismisses, but every click is reported to the tracking helper.
        if (v.id == R.id.closeBtn) {
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Reads a lateinit view, so calling it before onCreateDialog throws
     * UninitializedPropertyAccessException.
     */
    open fun setContentText(text: CharSequence?) {
        contentView.text = text
    }

    /**
     * Both overloads make the title view visible before setting its text and do not call the
     * Dialog versions.
     */
    override fun setTitle(title: CharSequence?) {
        titleView.setVisibility(View.VISIBLE)
        titleView.text = title
    }

    override fun setTitle(titleId: Int) {
        titleView.setVisibility(View.VISIBLE)
        titleView.setText(titleId)
    }
}
