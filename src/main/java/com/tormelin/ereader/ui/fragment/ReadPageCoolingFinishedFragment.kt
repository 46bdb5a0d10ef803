/*
 * Shows a dialog saying a cooling period has finished, built from caller-supplied text from which
 * only the first integer is taken. newInstance stores that text. doOnViewCreated extracts the
 * number, formats it into a string resource and styles the dialog for night or day mode based on
 * ReadBookControl. Pressing confirm posts a LiveEventBus event and dismisses. Any dismissal
 * notifies the registered OnBizListener and then drops it.
 */
package com.tormelin.ereader.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.regex.Pattern

class ReadPageCoolingFinishedFragment : BaseNoTitleDialogFragment() {

    private lateinit var contentRootView: View
    private lateinit var iconView: ImageView
    private lateinit var hintView: TextView
    private lateinit var confirmButton: TextView
    /**
     * Raw text given to newInstance; only its first integer reaches the screen.
     */
    private var hintText: String = ""

    /**
     * Optional; set by the caller and cleared in onDismiss.
     */
    private var listener: OnBizListener? = null

    companion object {
        fun newInstance(oriText: String): ReadPageCoolingFinishedFragment {
            val fragment = ReadPageCoolingFinishedFragment()
            fragment.hintText = oriText
            return fragment
        }
    }

    interface OnBizListener {
        fun onDismiss()
    }

    fun setOnBizListener(listener: OnBizListener) {
        this.listener = listener
    }

    /**
     * Returns the first run of digits as text, including a leading minus sign if there is one.
     * Blank input, input without digits or any exception gives "0". For example, "wait 15 min"
     * gives "15" and "abc" gives "0".
     */
    fun extractNumber(text: String?): String {
        return if (!text.isNullOrBlank()) {
            try {
                val pattern = Pattern.compile("-?\\d+")
                val matcher = pattern.matcher(text)
                if (matcher.find()) {
                    text.substring(matcher.start(), matcher.end())
                } else {
                    "0"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                "0"
            }
        } else "0"
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // 取消背景透明度的蒙层
        dialog?.window?.let {
            val attr = it.attributes
            attr.dimAmount = 0.0f
            it.attributes = attr
        }

        // The rest of hintText is discarded; the visible wording comes from the string resource.
        val minutes = extractNumber(hintText)
        val hint = AppBizUtils.getFormattedString(resources, R.string.watch_ad_task_cooling_finished_hint, minutes)
        contentRootView = view.findViewById(R.id.contentRootView)
        iconView = view.findViewById(R.id.iconView)
        hintView = view.findViewById(R.id.hintView)
        confirmButton = view.findViewById(R.id.confirmBtn)
        confirmButton.setOnClickListener(::onConfirmClick)
        // Night mode switches to night drawables and uses the same text and accent colors with a
        // reduced alpha.
        if (ReadBookControl.getInstance().isNightMode) {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            iconView.setImageResource(R.drawable.read_page_tip_fragment_dialog_icon_night)
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            hintView.text = SpannableStrUtil.colorNumbers(hint, Color.parseColor("#b3f450a1"))
            confirmButton.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg_night)
            confirmButton.setTextColor(Color.parseColor("#b3ffffff"))
        } else {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            iconView.setImageResource(R.drawable.read_page_tip_fragment_dialog_icon)
            hintView.setTextColor(Color.parseColor("#ffffff"))
            hintView.text = SpannableStrUtil.colorNumbers(hint, Color.parseColor("#f450a1"))
            confirmButton.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg)
            confirmButton.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_read_page_cooling_finished
    }

    private fun onConfirmClick(view: View) {
        // This event is posted only on confirm; closing the dialog any other way reaches onDismiss
        // without it.
        LiveEventBus.get<Unit>("showReadPagePopupTaskDialogFromCoolingFinished").post(Unit)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the listener after calling it means it fires once per registration and the
        // dialog no longer holds the caller's reference.
        listener?.onDismiss()
        listener = null
    }
}
