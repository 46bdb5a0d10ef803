/*
 * Shows toast messages from any thread. Every public entry point ends in dispatchShow: on the main
 * looper's thread it calls showNow at once, and on any other thread it posts showNow to a
 * main-thread Handler. A null context or null message shows nothing, and resource variants turn
 * the id into text before dispatch. The many aliases only forward to show or showResource.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.tormelin.ereader.core.widget.toastcompat.ToastCompat

object ToastUtil {

    /**
     * The Handler is built on first use, so one is only created once a call comes from a thread
     * other than the main one.
     */
    val mainHandler by lazy { createMainHandler() }

    /**
     * Uses the short duration, while the other entry points default to the long one.
     */
    fun showShort(context: Context?, msg: String) {
        dispatchShow(context, msg, Toast.LENGTH_SHORT)
    }

    fun showResource(context: Context?, msgResId: Int, duration: Int = Toast.LENGTH_LONG) {
        if (context == null) return
        // The string is resolved on the calling thread, before any post to the main thread.
        val string = context.resources.getString(msgResId)
        dispatchShow(context, string, duration)
    }

    /** A null message shows nothing. */
    fun show(context: Context?, msg: String?) {
        dispatchShow(context, msg ?: return)
    }

    fun show2(context: Context?, msg: String?) = show(context, msg)

    fun show3(context: Context?, msg: String?) = show(context, msg)

    fun showMessage(context: Context?, msg: String?) = show(context, msg)

    fun showText(context: Context?, msg: String?) = show(context, msg)

    fun showToast(context: Context?, msg: String?) = show(context, msg)

    fun showToast(context: Context?, msgResId: Int, duration: Int) = showResource(context, msgResId, duration)

    fun showRes(context: Context?, msgResId: Int) = showResource(context, msgResId)

    fun commonToast(context: Context?, msgResId: Int) = showResource(context, msgResId)

    private fun createMainHandler(): Handler = Handler(Looper.getMainLooper())

    fun dispatchShow(context: Context?, msg: String, duration: Int = Toast.LENGTH_LONG) {
        if (context == null) return
        // Toasts are shown on the main thread; other threads post to it
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, msg, duration)
        } else {
            // The posted lambda keeps a reference to context until the main thread runs it.
            mainHandler.post {
                showNow(context, msg, duration)
            }
        }
    }

    fun showNow(context: Context?, msg: String?, duration: Int) {
        if (context == null) return
        // The toast is built from the application context rather than the context that was passed
        // in.
        ToastCompat.makeText(context.applicationContext, msg, duration).show()
    }
}
