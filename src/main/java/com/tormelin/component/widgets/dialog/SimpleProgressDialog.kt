/*
 * Progress dialog with a Lottie animation and an optional status line. setupDialog, run from
 * onCreate, binds both views and hides the text. show starts the animation and, when maxShowTime
 * is positive, posts a main-thread dismissal after that many seconds. dismiss clears that pending
 * post and stops the animation, so a manual close leaves no timer behind. Calls that touch the
 * views swallow exceptions.
 */
package com.tormelin.component.widgets.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tormelin.component.widgets.R

/**
 * 进度提示框
 */
class SimpleProgressDialog(context: Context) : BaseDialog(context) {
    companion object {
        /**
         * 关闭进度弹窗（如果正在显示）
         */
        fun dismissIfShowing(
            dialog: SimpleProgressDialog
        ) {
            try {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (_: Exception) {
            }
        }
    }

    private lateinit var animView: LottieAnimationView
    private lateinit var statusView: TextView

    /**
     * 最长显示时间单位为秒
     */
    var maxShowTime: Long = -1
    private var handler: Handler? = null

    override fun dismiss() {
        super.dismiss()
        try {
            // Drops the delayed auto-dismiss so it cannot fire after this close.
            handler?.removeCallbacksAndMessages(null)
            handler = null
            animView.cancelAnimation()
        } catch (e: Exception) {
        }
    }

    override fun getContentViewResId(): Int = R.layout.cdc_widget_simple_progress_dialog

    fun show(text : String){
        // Shown first so onCreate has bound statusView before the text is set.
        show()
        setStatusText(text = text)
    }

    override fun show() {
        super.show()
        try {
            // Runs after super.show(), which on first show triggers onCreate and so initialises
            // animView.
            animView.playAnimation()
            if (maxShowTime > 0) {
                handler = Handler(Looper.getMainLooper())
                // Seconds become milliseconds: maxShowTime 3 posts the dismissal 3000 ms later.
                handler?.postDelayed({
                    dismissIfShowing(this)
                },
                    maxShowTime * 1000
                )
            }
        }catch (e: Exception){

        }
    }

    override fun setupDialog(contentView: View) {
        super.setupDialog(contentView)
        animView = contentView.findViewById(R.id.animView)
        statusView = contentView.findViewById(R.id.statusView)
        statusView.visibility = View.GONE
        setCancelable(true)
    }

    fun setStatusText(text: String) {
        try {
            statusView.text = text
            // Text of only spaces counts as blank and hides the line.
            if (text.isBlank()) {
                statusView.visibility = View.GONE
            } else {
                statusView.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }
}
