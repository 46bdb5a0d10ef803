/*
 * Shows a non-cancellable retention offer on the recharge page: a title, either a subtitle or a
 * live countdown, two ticket cards and a remark, with close and enjoy buttons. onCreateDialog must
 * run before bindData, since it fills the lateinit views that bindData writes to. For countdown
 * offers a CountDownTimerGTX rewrites the countdown text each second through buildCountdownText,
 * whose spans put each time field on a background drawable and colour the separators. When the
 * timer finishes the dialog dismisses itself, and dismiss stops the timer and drops the listener,
 * so a closed dialog no longer reports enjoy clicks.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.CountDownTimerGTX

/**
 * 充值页面挽留弹框
 */
class PayDetainmentDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private lateinit var titleView: TextView
    private lateinit var closeBtn: ImageView
    private lateinit var countdownView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var ticket1OneView: TextView
    private lateinit var ticket1TwoView: TextView
    private lateinit var ticket1ThreeView: TextView
    private lateinit var ticket1FourView: TextView
    private lateinit var ticket2OneView: TextView
    private lateinit var ticket2TwoView: TextView
    private lateinit var ticket2ThreeView: TextView
    private lateinit var ticket2FourView: TextView
    private lateinit var remarkView: TextView
    private lateinit var enjoyBtn: TextView

    /**
     * Held so that dismiss and a zero-length countdown can cancel it; stays null until
     * startCountdown creates a timer for a count longer than one second.
     */
    private var countDownTimer: CountDownTimerGTX<TextView>? = null
    /**
     * Used both to format the remaining time and to find the fields in buildCountdownText, so both
     * sides must agree on it; it is three characters long.
     */
    private val separator = " : "//时间分隔符
    /**
     * Receives enjoy clicks; dismiss sets it back to null.
     */
    var dialogListener: OnDialogClickListener? = null
    fun setOnDialogClickListener(listener: OnDialogClickListener) {
        dialogListener = listener
    }

    /**
     * Type 2 shows the countdown and hides the subtitle, and any other type does the reverse. The
     * remark font is 11sp beside the countdown and 13sp beside the subtitle. A null leftTicket or
     * rightTicket leaves that card's views as they were. This must be called after onCreateDialog,
     * or reading the lateinit views throws.
     */
    fun bindData(retainmentInfo: RechargeDetainmentInfo, payRequestItem: PayRequestItem) {
        titleView.text = retainmentInfo.title
        if (retainmentInfo.type == 2) {//类型：1：主标题+副标题 ；2：主标题+倒计时
            subTitleView.visibility = View.GONE
            countdownView.visibility = View.VISIBLE
            startCountdown(retainmentInfo.seconds)
            remarkView.textSize = 11f
        } else {
            countdownView.visibility = View.GONE
            subTitleView.visibility = View.VISIBLE
            subTitleView.text = retainmentInfo.subTitle
            remarkView.textSize = 13f
        }
        retainmentInfo.leftTicket?.apply {
            // Each ticket's title goes through PayBizManager.formatPrice with the item id of the
            // pending payment; the other three fields are shown as given.
            ticket1OneView.text = PayBizManager.formatPrice(payRequestItem.itemId, title, code = 12)
            ticket1TwoView.text = baseNum
            ticket1ThreeView.text = extTitle
            ticket1FourView.text = extNum
        }

        retainmentInfo.rightTicket?.apply {
            ticket2OneView.text = PayBizManager.formatPrice(payRequestItem.itemId, title, code = 12)
            ticket2TwoView.text = baseNum
            ticket2ThreeView.text = extTitle
            ticket2FourView.text = extNum
        }
        remarkView.text = retainmentInfo.remark
    }

    /**
     * A count of one second or less is treated as already over: the zero text is shown, any
     * running timer is cancelled and no new timer starts. Otherwise the timer runs for seconds ×
     * 1000 ms in 1000 ms steps, so 90 seconds gives 90000 ms.
     */
    private fun startCountdown(seconds: Long) {
        // 剩余时间（秒）
        val remainingTime = seconds
        if (remainingTime <= 1) {
            countdownView.text = buildCountdownText("00 : 00 : 00")
            countDownTimer?.cancel()
            return
        }
        countDownTimer = object : CountDownTimerGTX<TextView>(
            countdownView,
            remainingTime * 1000,
            1000
        ) {
            // Each tick formats the remaining milliseconds with the same separator, so
            // buildCountdownText can split the fields again.
            override fun onTickFor(countdownView: TextView, millisUntilFinished: Long) {
                try {
                    val timeStr = DateTimeUtil.formatHmsMillis(millisUntilFinished, separator)
                    countdownView.text = buildCountdownText(timeStr)
                } catch (_: Exception) {
                }
            }

            // At zero the text is reset to all zeros and the dialog dismisses itself, which also
            // clears the listener.
            override fun onFinishFor(countdownView: TextView) {
                try {
                    this@PayDetainmentDialog.countdownView.text = buildCountdownText("00 : 00 : 00")
                    countDownTimer?.cancel()
                    dismiss()
                } catch (_: Exception) {
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * Replaces its text range with the countdown background drawable, then paints that same text
     * centred over it, so each time field sits in its own box.
     */
    inner class CountdownBgImageSpan : ImageSpan(
        context,
        R.drawable.pay_retainment_dialog_countdown_num_bg
    ) {

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val drawable = drawable
            // Sizes the drawable to its intrinsic width and height so the background is drawn at
            // that size before the text goes on top.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            val h =
                Math.round(paint.measureText(text, start, end)) // 计算文本宽度
            // Centres the text horizontally using integer halves. For a 40-pixel background and
            // text measured at 17 pixels, x_ = x + 20 − 8 = x + 12, and the text is drawn on the
            // line's baseline y.
            val x_ = x + drawable.bounds.width() / 2 - h / 2
            canvas.drawText(text.subSequence(start, end).toString(), x_, y.toFloat(), paint)
        }
    }

    /**
     * Cuts timeStr at each separator into fields, wraps every field in a CountdownBgImageSpan and
     * colours every separator with the main primary colour. For "01 : 02 : 03" the fields are 0–2,
     * 5–7 and 10–12, and the separators are 2–5 and 7–10. Blank text, text with no separator, or
     * text whose span setup throws comes back without spans.
     */
    private fun buildCountdownText(timeStr: String): SpannableString {
        try {
            val spannableString = SpannableString(timeStr)
            if (timeStr.isNullOrBlank()) return spannableString
            val firstIndex = timeStr.indexOf(separator)
            if (firstIndex == -1) return spannableString
            val parts = mutableListOf<Pair<Int, Int>>()
            var start = 0
            var index = firstIndex
            while (index != -1) {
                parts.add(start to index)
                start = index + separator.length
                index = timeStr.indexOf(separator, start)
            }
            // Adds the text after the last separator; when timeStr ends with a separator this is
            // skipped, so no empty field is spanned.
            if (start < timeStr.length) {
                parts.add(start to timeStr.length)
            }
            parts.forEach { (s, e) ->
                spannableString.setSpan(
                    CountdownBgImageSpan(),
                    s,
                    e,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // 最后一段后面没有分隔符
                if (e != timeStr.length) {
                    spannableString.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.main_primary_color)),
                        e,
                        e + separator.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(timeStr)
    }

    /**
     * Stops the countdown once the dialog closes and drops the listener, so no enjoy click reaches
     * the caller afterwards.
     */
    override fun dismiss() {
        super.dismiss()
        countDownTimer?.cancel()
        dialogListener = null
    }

    override fun getContentViewResId(): Int {
        return R.layout.pay_detainment_dialog
    }

    /**
     * Close dismisses the dialog, while enjoy only notifies the listener and leaves closing to it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            R.id.enjoyBtn -> {
                dialogListener?.onEnjoyClick()
            }

        }
    }

    /**
     * Looks up the views that bindData writes to, wires both buttons and strikes through the left
     * ticket's fourth text. It also blocks back-press and outside-touch cancelling, so within this
     * class only the close button or the end of the countdown dismisses it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        titleView = findViewById<TextView>(R.id.titleView)
        closeBtn = findViewById<ImageView>(R.id.closeBtn)
        countdownView = findViewById<TextView>(R.id.countdownView)
        subTitleView = findViewById<TextView>(R.id.subTitleView)
        ticket1OneView = findViewById<TextView>(R.id.ticket1OneView)
        ticket1TwoView = findViewById<TextView>(R.id.ticket1TwoView)
        ticket1ThreeView = findViewById<TextView>(R.id.ticket1ThreeView)
        ticket1FourView = findViewById<TextView>(R.id.ticket1FourView)
        ticket2OneView = findViewById<TextView>(R.id.ticket2OneView)
        ticket2TwoView = findViewById<TextView>(R.id.ticket2TwoView)
        ticket2ThreeView = findViewById<TextView>(R.id.ticket2ThreeView)
        ticket2FourView = findViewById<TextView>(R.id.ticket2FourView)
        remarkView = findViewById<TextView>(R.id.remarkView)
        enjoyBtn = findViewById<TextView>(R.id.enjoyBtn)

        closeBtn.setOnClickListener(this)
        enjoyBtn.setOnClickListener(this)
        ticket1FourView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val closeBtn = findViewById<ImageView>(R.id.closeBtn)
        closeBtn.setOnClickListener(this)
    }

    /**
     * Callback for the enjoy button, set through dialogListener or setOnDialogClickListener and
     * cleared by dismiss.
     */
    interface OnDialogClickListener {
        fun onEnjoyClick()
    }

}
