/*
 * Shows a two-ticket recharge offer with a title, close and enjoy buttons, and either a static
 * subtitle or a live countdown. onCreateDialog binds every view and must run before bindInfo,
 * which fills the views from a RechargeDetainmentInfo and may start the countdown. The countdown
 * timer and the enjoy listener are owned here, and dismiss cancels or clears both. Countdown text
 * goes through highlightSeparator, which draws each digit group on a background image and colours
 * each separator. When the countdown finishes, the dialog dismisses itself.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.TextViewCountDownTimer
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlin.math.roundToInt

class RechargeDetainmentDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Created by startCountdown and cancelled in dismiss, in onFinish, and when a countdown of one
     * second or less is requested.
     */
    private var countDownTimer: TextViewCountDownTimer<TextView>? = null
    /**
     * dismiss sets this to null, so a caller reusing the dialog must set the listener again before
     * showing it.
     */
    private var enjoyListener: OnEnjoyClickListener? = null

    /**
     * All lateinit views are assigned in onCreateDialog, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleView: TextView
    private lateinit var closeButton: ImageView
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
    private lateinit var enjoyButton: TextView
    /**
     * The countdown is formatted with this separator and then split on it again, so it must match
     * the literal "00 : 00 : 00" strings used below.
     */
    private val separator = " : "


    fun setEnjoyListener(listener: OnEnjoyClickListener?) {
        this.enjoyListener = listener
    }

    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.tww.R.layout.pay_detainment_dialog
    }

    /**
     * Needs onCreateDialog to have run, because it writes to the lateinit views.
     */
    fun bindInfo(info: RechargeDetainmentInfo, item: PayRequestItem) {
        titleView.text = info.title
        info.let {
            // Type 2 hides the subtitle, starts the countdown and uses an 11sp remark, while every
            // other type shows the subtitle with a 13sp remark.
            if (it.type == 2) { // 类型 2 显示倒计时
                subTitleView.visibility = View.GONE
                countdownView.visibility = View.VISIBLE
                startCountdown(info.seconds)
                remarkView.textSize = 11f

            } else {
                countdownView.visibility = View.GONE
                subTitleView.visibility = View.VISIBLE
                subTitleView.text = info.subTitle
                remarkView.textSize = 13f
            }
            // If a ticket is null, its four views keep whatever text they already had.
            it.leftTicket?.let { first ->
                ticket1OneView.text =
                    PayBizManager.formatPrice(item.itemId, first.title, code = 12, isSubs = item.isSubscription)
                ticket1TwoView.text = first.baseNum
                ticket1ThreeView.text = first.extTitle
                ticket1FourView.text = first.extNum
            }
            it.rightTicket?.let { second ->
                ticket2OneView.text =
                    PayBizManager.formatPrice(item.itemId, second.title, code = 12, isSubs = item.isSubscription)
                ticket2TwoView.text = second.baseNum
                ticket2ThreeView.text = second.extTitle
                ticket2FourView.text = second.extNum
            }
            remarkView.text = it.remark
        }
    }


    /**
     * 倒计时
     */
    private fun startCountdown(time: Long) {
        // time is in seconds. For 1 or less, zeros are shown and any running timer is cancelled,
        // but the dialog is not dismissed. For example, 90 gives a 90000 ms timer that ticks every
        // 1000 ms.
        if (time <= 1) {
            countdownView.text = highlightSeparator("00 : 00 : 00")
            countDownTimer?.cancel()
            return
        }
        val timerContainer = countdownView
        countDownTimer = object : TextViewCountDownTimer<TextView>(
            timerContainer,
            time * 1000,
            1000
        ) {
            override fun onTick(textView: TextView, millisUntilFinished: Long) {
                // Exceptions from formatting are swallowed, so a failed tick leaves the previous
                // text in place.
                try {
                    textView.text = highlightSeparator(
                        DateTimeUtil.getCountdownTimeByMillis(
                            millisUntilFinished,
                            separator
                        )
                    )
                } catch (_: Exception) {
                }
            }

            // Shows zeros, then dismisses, and dismiss cancels the timer again.
            override fun onFinish(textView: TextView) {
                //倒计时结束
                try {
                    countdownView.text = highlightSeparator("00 : 00 : 00")
                    countDownTimer?.cancel()
                    dismiss()
                } catch (_: Exception) {

                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * 让指定的字符添加特定颜色
     */
    private fun highlightSeparator(text: String?): SpannableString {
        try {
            val spannable = SpannableString(text)
            if (text.isNullOrBlank()) return spannable
            if (text.indexOf(separator) != -1) {
                var start = 0
                while (start < text.length) {
                    val idx = text.indexOf(separator, start)
                    if (idx == -1) {
                        spannable.setSpan(
                            CountdownSpan(),
                            start,
                            text.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        break
                    }
                    spannable.setSpan(CountdownSpan(), start, idx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.main_primary_color)),
                        idx,
                        idx + separator.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // Jumping past the whole separator keeps the next search from finding the same
                    // one again.
                    start = idx + separator.length
                }
            }
            return spannable
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(text)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        titleView = findViewById(com.tormelin.ereader3.tww.R.id.titleView)
        closeButton = findViewById(com.tormelin.ereader3.tww.R.id.closeBtn)
        countdownView = findViewById(com.tormelin.ereader3.tww.R.id.countdownView)
        subTitleView = findViewById(com.tormelin.ereader3.tww.R.id.subTitleView)
        ticket1OneView = findViewById(com.tormelin.ereader3.tww.R.id.ticket1OneView)
        ticket1TwoView = findViewById(com.tormelin.ereader3.tww.R.id.ticket1TwoView)
        ticket1ThreeView = findViewById(com.tormelin.ereader3.tww.R.id.ticket1ThreeView)
        ticket1FourView = findViewById(com.tormelin.ereader3.tww.R.id.ticket1FourView)
        ticket2OneView = findViewById(com.tormelin.ereader3.tww.R.id.ticket2OneView)
        ticket2TwoView = findViewById(com.tormelin.ereader3.tww.R.id.ticket2TwoView)
        ticket2ThreeView = findViewById(com.tormelin.ereader3.tww.R.id.ticket2ThreeView)
        ticket2FourView = findViewById(com.tormelin.ereader3.tww.R.id.ticket2FourView)
        remarkView = findViewById(com.tormelin.ereader3.tww.R.id.remarkView)
        enjoyButton = findViewById(com.tormelin.ereader3.tww.R.id.enjoyBtn)

        // Both buttons go through onClick, which tells them apart by view id.
        closeButton.setOnClickListener(this)
        enjoyButton.setOnClickListener(this)
        // Draws the fourth field of the first ticket with strike-through.
        ticket1FourView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        //不允许点击外部取消
        this.setCancelable(false)
        // Together with setCancelable(false) above, which also blocks the back key, the dialog
        // closes only through dismiss.
        this.setCanceledOnTouchOutside(false)

        findViewById<ImageView>(com.tormelin.ereader3.tww.R.id.closeBtn)
            .setOnClickListener(this)

    }


    /**
     * Calls super.dismiss and then stops the timer, so no tick or onFinish fires after the dialog
     * is gone. It also drops the listener.
     */
    override fun dismiss() {
        super.dismiss()
        countDownTimer?.cancel()
        enjoyListener = null
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            com.tormelin.ereader3.tww.R.id.closeBtn -> {
                dismiss()
            }

            com.tormelin.ereader3.tww.R.id.enjoyBtn -> {
                enjoyListener?.onEnjoyClick()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 数字背景
     */
    inner class CountdownSpan : ImageSpan(
        context,
        com.tormelin.ereader3.tww.R.drawable.pay_retainment_dialog_countdown_num_bg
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
            // Resets the bounds to the intrinsic size on every draw, so the offset below is based
            // on the image's own width.
            val drawable = drawable
            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)

            // Example: a 40px-wide image and 16px of text give x + 20 - 8 = x + 12, which centres
            // the text. Both halves use integer division.
            val width = paint.measureText(text, start, end).roundToInt()
            // Draws on the line's baseline y with the line's paint, so the digits keep the
            // TextView's text style.
            canvas.drawText(
                text.subSequence(start, end).toString(),
                x + drawable.bounds.width() / 2 - width / 2,
                y.toFloat(),
                paint
            )
        }
    }

    /**
     * Implemented by the caller. It is invoked only for the enjoy button and is not called once
     * the dialog has been dismissed.
     */
    interface OnEnjoyClickListener {
        fun onEnjoyClick()
    }
}
