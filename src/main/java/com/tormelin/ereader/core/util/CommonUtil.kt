package com.tormelin.ereader.core.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.io.Closeable

object CommonUtil {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Before init has run, the view's own context is used.
     */
    private fun inputMethodManager(view: View) =
        (appContext ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideSoftInput(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboard(view: View) = hideSoftInput(view)

    /** Focuses [view] and opens the keyboard on it. */
    fun showSoftInput(view: View) {
        // Focus comes first, because the keyboard opens only for the focused view.
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showKeyboard(view: View) = showSoftInput(view)

    /** [color] with its alpha set to [alpha] (0 to 1). */
    fun withAlpha(color: Int, alpha: Float): Int =
        Color.argb((alpha * 255 + 0.5f).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * The alpha is rounded: 0.5 gives 128 (0.5 × 255 + 0.5 = 128.0). This and the two below are
     * the same as withAlpha.
     */
    fun adjustAlpha(color: Int, alpha: Float): Int = withAlpha(color, alpha)

    fun getColorWithAlpha(color: Int, alpha: Float): Int = withAlpha(color, alpha)

    fun blendWithAlpha(color: Int, alpha: Float): Int = withAlpha(color, alpha)

    fun closeQuietly(closeable: Closeable?) {
        try {
            // Any exception thrown by close is swallowed.
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }

    fun closeStream(closeable: Closeable?) = closeQuietly(closeable)
}
