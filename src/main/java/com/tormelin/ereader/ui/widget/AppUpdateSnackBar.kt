/*
 * A bar built in code, with a message on the left and an install button on the right; a caller
 * adds it to a window with windowManagerLayoutParams, which pin it to the bottom at full width.
 */
package com.tormelin.ereader.ui.widget

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.repository.AppUpdateHelper

/**
 * The bar a screen adds to its window once a flexible update is downloaded: it offers to install it.
 */
class AppUpdateSnackBar(activity: Activity) : LinearLayout(activity) {

    /**
     * Not focusable, so the bar's window takes no key focus and the screen underneath keeps it.
     */
    val windowManagerLayoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.BOTTOM }

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.color.services_snack_bar_bg)
        addView(TextView(activity).apply {
            setText(R.string.services_app_update_downloaded)
            setTextColor(resources.getColor(R.color.services_snack_bar_text, null))
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(Button(activity).apply {
            setText(R.string.services_app_update_install)
            setOnClickListener {
                // The shown flag is cleared before the install starts.
                AppUpdateHelper.setSnackBarShown(false)
                AppUpdateHelper.installUpdate()
            }
        })
    }
}
