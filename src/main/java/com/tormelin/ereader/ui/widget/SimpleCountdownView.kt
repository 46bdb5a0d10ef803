/*
 * A horizontal countdown widget that shows days, hours, minutes and seconds, each as a vertical
 * column with a number above an optional unit hint, and text dividers between the columns.
 * Construction reads styled attributes and builds every child view once. startCountdown drives a
 * CountDownTimerGTX that ticks each second; each tick splits a formatted duration into four parts,
 * writes them into the number views and shows the day column only while the day part is not "00".
 * setCountdownText renders the same way once, without a timer, and cancelCountdown (also run on
 * detach when autoRelease is set) stops the timer and drops the listener.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.util.CountDownTimerGTX
import kotlin.math.max

/**
 * 倒计时视图
 */
class SimpleCountdownView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 是否需要在DetachedFromWindow时自动释放倒计时
     */
    private var autoRelease = true

    /**
     * 测量文字宽度时画的画笔
     */
    private var measurePaint = TextPaint()

    /**
     * At most one timer is kept; startCountdown cancels the previous one before replacing it, so
     * two timers never write into the same views.
     */
    private var countDownTimer: CountDownTimerGTX<SimpleCountdownView>? = null

    /**
     * 是否显示时间单位提示语，默认不显示
     */
    private var showDay = false

    /**
     * Unit hint views, one per column, placed under the matching number; all four share the
     * showDay visibility rule set in createUnitView.
     */
    private var dayUnitView: TextView? = null
    private var hourUnitView: TextView? = null

    private var minuteUnitView: TextView? = null

    private var secondUnitView: TextView? = null

    /**
     * Vertical containers, one per column, each holding a number view on top and its unit hint
     * below; these groups are the direct children of this view.
     */
    private var dayGroup: LinearLayout? = null
    private var hourGroup: LinearLayout? = null

    private var minuteGroup: LinearLayout? = null
    private var secondGroup: LinearLayout? = null

    /**
     * Dividers follow the day, hour and minute groups; the seconds group is last and has no
     * divider after it.
     */
    private var dayDivider: TextView? = null
    private var hourDivider: TextView? = null

    private var minuteDivider: TextView? = null

    /**
     * Number views whose text is replaced with the split duration parts; each starts as "00", and
     * adjustWidth compares the day view's current text against the next value.
     */
    private var dayNumber: TextView? = null
    private var hourNumber: TextView? = null

    private var minuteNumber: TextView? = null

    private var secondNumber: TextView? = null

    /**
     * 是否固定时间数字TextView宽度
     */
    private var fixedContentWidth = false

    /**
     * 时间文本内容宽度，单位px
     */
    private var contentWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * 时间文本内容高度，单位px
     */
    private var contentHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * 时间内容背景
     */
    private var numberBackground: Int = 0

    /**
     * 时间内容文本颜色
     */

    @ColorInt
    private var numberColor: Int = Color.BLACK

    /**
     * 时间内容文本大小,单位px
     */
    private var numberSize: Float = spToPx(10f)
    /**
     * Horizontal padding on each side of every number view; it is added twice to minWidth and to
     * the width computed in adjustWidth.
     */
    private var numberPadding: Float = dpToPx(0.5f)

    /**
     * 时间内容提示语文本颜色
     */
    private var hintColor: Int = Color.BLACK

    /**
     * 时间内容提示语文本大小
     */
    private var hintSize: Float = spToPx(6f)

    /**
     * 时间内容提示语顶部内边距，默认2dp
     */
    private var unitPadding: Float = dpToPx(2f)

    /**
     * 时间内容中day内容提示语
     */
    private var dayUnitText: String = "D"

    /**
     * 时间内容中hour内容提示语
     */
    private var hourUnitText: String = "H"


    /**
     * 时间内容中minute内容提示语
     */
    private var minuteUnitText: String = "M"

    /**
     * 时间内容中second内容提示语
     */
    private var secondUnitText: String = "S"

    /**
     * 分隔符文本颜色
     */
    @ColorInt
    private var unitColor: Int = Color.BLACK

    /**
     * 天与小时之间分隔符文本颜色
     */
    @ColorInt
    private var dividerColor: Int = Color.BLACK

    /**
     * Text of the day divider only; when the attribute is absent it falls back to separatorText.
     */
    private var dividerText: String = ""

    /**
     * Text size of the day divider only; it falls back to unitSize when the attribute is absent.
     */
    private var separatorSize: Float = spToPx(10f)

    /**
     * Passed as the left and right padding of the hour and minute dividers, not as a top offset.
     */
    private var unitTopOffset: Float = dpToPx(2f)

    /**
     * Passed as the left and right padding of the day divider.
     */
    private var numberTopOffset: Float = dpToPx(2f)

    /**
     * Text of the hour and minute dividers; it is also the fallback for dividerText.
     */
    private var separatorText = ":"

    /**
     * 分隔符文本大小
     */
    private var unitSize: Float = spToPx(10f)


    private fun initAttributes(attributeSet: AttributeSet?) {
        attributeSet?.let {
            val typeArray = context.obtainStyledAttributes(it, R.styleable.SimpleCountdownView)
            // Values are read by positional index into the styled array, each falling back to the
            // field's current default; any exception leaves the remaining fields at their
            // defaults, and finally still recycles the array.
            try {
                // 中间数字属性
                numberColor = typeArray.getColor(7, numberColor)
                numberSize = typeArray.getDimension(8, numberSize)
                numberBackground = typeArray.getResourceId(1, numberBackground)
                contentWidth = typeArray.getDimensionPixelSize(9, contentWidth)
                contentHeight = typeArray.getDimensionPixelSize(2, contentHeight)

                fixedContentWidth = typeArray.getBoolean(10, fixedContentWidth)

                // 分隔符和单位属性
                unitColor = typeArray.getColor(17, unitColor)
                // Read after unitColor on purpose, so a missing divider color inherits the unit
                // color just taken from XML rather than the built-in default.
                dividerColor = typeArray.getColor(14, unitColor)
                unitSize = typeArray.getDimension(18, unitSize)
                dividerText = typeArray.getString(13) ?: separatorText
                // Same fallback pattern: without its own attribute the day divider size equals the
                // already-read unitSize.
                separatorSize = typeArray.getDimension(15, unitSize)

                numberPadding = typeArray.getDimension(6, numberPadding)

                unitTopOffset = typeArray.getDimension(16, unitTopOffset)
                numberTopOffset = typeArray.getDimension(12, numberTopOffset)

                autoRelease = typeArray.getBoolean(0, autoRelease)

                // 提示语属性
                unitPadding = typeArray.getDimension(3, unitPadding)
                hintColor = typeArray.getColor(4, hintColor)
                hintSize = typeArray.getDimension(5, hintSize)
                dayUnitText = typeArray.getString(11) ?: dayUnitText
                hourUnitText = typeArray.getString(19) ?: hourUnitText
                minuteUnitText = typeArray.getString(20) ?: minuteUnitText
                secondUnitText = typeArray.getString(21) ?: secondUnitText
                showDay = typeArray.getBoolean(22, showDay)

            } catch (e: Exception) {

            } finally {
                // The TypedArray must be recycled exactly once, even after an exception, which is
                // why it sits in finally.
                typeArray.recycle()
            }
        }

        // 日期和提示语
        dayGroup = getContentGroupView()
        // Views are built only after the attributes are read, because createNumberView,
        // createUnitView and the layout-param helpers all read those fields.
        dayNumber = createNumberView().apply {
            this@SimpleCountdownView.dayGroup?.addView(this, getContentLayoutParams())
        }

        dayUnitView = createUnitView().apply {
            text = dayUnitText
            this@SimpleCountdownView.dayGroup?.addView(this, getContentHintLayoutParams())
        }

        // 小时和提示语
        hourGroup = getContentGroupView()
        hourNumber = createNumberView().apply {
            this@SimpleCountdownView.hourGroup?.addView(this, getContentLayoutParams())
        }
        hourUnitView = createUnitView().apply {
            text = hourUnitText
            this@SimpleCountdownView.hourGroup?.addView(this, getContentHintLayoutParams())
        }
        // 分钟和提示语
        minuteGroup = getContentGroupView()
        minuteNumber = createNumberView().apply {
            this@SimpleCountdownView.minuteGroup?.addView(this, getContentLayoutParams())
        }
        minuteUnitView = createUnitView().apply {
            text = minuteUnitText
            this@SimpleCountdownView.minuteGroup?.addView(this, getContentHintLayoutParams())
        }

        // 秒和提示语
        secondGroup = getContentGroupView()
        secondNumber = createNumberView().apply {
            this@SimpleCountdownView.secondGroup?.addView(this, getContentLayoutParams())
        }
        secondUnitView = createUnitView().apply {
            text = secondUnitText
            this@SimpleCountdownView.secondGroup?.addView(this, getContentHintLayoutParams())
        }

        // The day divider takes its own text, color, size and padding, while the hour and minute
        // dividers share the separator settings.
        dayDivider = createDividerView(dividerText, dividerColor, separatorSize, numberTopOffset.toInt())
        hourDivider = createDividerView(separatorText, unitColor, unitSize, unitTopOffset.toInt())
        minuteDivider = createDividerView(separatorText, unitColor, unitSize, unitTopOffset.toInt())

        // The measuring paint must use the same size as the numbers, or adjustWidth would compute
        // widths for the wrong font size.
        measurePaint.textSize = numberSize
        orientation = HORIZONTAL
        gravity = Gravity.TOP

        val dividerParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val groupParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The layout-params objects are shared between the addView calls; all of them are plain
        // WRAP_CONTENT.
        addView(dayGroup, groupParams)
        addView(dayDivider, dividerParams)

        addView(hourGroup, groupParams)
        addView(hourDivider, dividerParams)

        addView(minuteGroup, groupParams)
        addView(minuteDivider, dividerParams)

        addView(secondGroup, groupParams)

        // The day column starts hidden; the tick and setCountdownText branches reveal it only when
        // the day part is not "00".
        dayNumber?.gone()
        dayUnitView?.gone()
        dayDivider?.gone()
    }

    /**
     * 创建时间文本分隔符
     */
    private fun createDividerView(dividerText:String, textColor:Int, textSize:Float, padding: Int):TextView{
        return TextView(context).apply {
            text = dividerText
            // WRAP_CONTENT is negative, so only an explicit pixel height is applied to the
            // TextView.
            if (contentHeight >= 0) height = contentHeight
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            includeFontPadding = false
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER
        }

    }

    /**
     * Builds one number cell with the configured color, size, background and padding, pre-filled
     * with "00".
     */
    private fun createNumberView(): TextView {
        val numberView = TextView(context).apply {
            if (contentHeight >= 0) height = contentHeight
            setTextColor(numberColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize)
            setBackgroundResource(numberBackground)
            gravity = Gravity.CENTER
            setLines(1)
            includeFontPadding = false
            // With contentWidth 40px and numberPadding 1px the minimum width is 42px, so the cell
            // does not shrink below the content plus both paddings.
            minWidth = contentWidth + (numberPadding * 2).toInt()
            setPadding(numberPadding.toInt(), 0, numberPadding.toInt(), 0)
            text = "00"
        }

        return numberView
    }

    private fun createUnitView(): TextView {
        val unitView = TextView(context).apply {
            setTextColor(hintColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize)
            setLines(1)
            setPadding(0, unitPadding.toInt(), 0, 0)
            // The visibility of every unit hint depends on showDay, not only the day hint.
            visibility = if (showDay) View.VISIBLE else View.GONE
            text = "D"
            gravity = Gravity.CENTER
        }
        return unitView
    }

    /**
     * Vertical container that stacks a number view above its unit hint, centred horizontally.
     */
    private fun getContentGroupView():LinearLayout{
        return LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }
    /**
     * With fixedContentWidth set, number views get exactly contentWidth; otherwise they wrap their
     * text. Both cases use contentHeight.
     */
    private fun getContentLayoutParams(): LinearLayout.LayoutParams {
        val layoutParams = if (fixedContentWidth) {
            LinearLayout.LayoutParams(contentWidth, contentHeight)
        } else {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, contentHeight)
        }
        return layoutParams
    }

    private fun getContentHintLayoutParams(): LinearLayout.LayoutParams {
        val hintLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return hintLayoutParams
    }

    /**
     * 根据天数文本宽度的变化调整天数TextView的宽度
     */
    private fun adjustWidth(firstStr: String, beforeFirstHour: String) {
        // Both strings are measured with measurePaint, so its size must track the number text size
        // (see setContentTextSize).
        val measureFirst = measurePaint.measureText(firstStr)
        val measureBeforeFirst = measurePaint.measureText(beforeFirstHour)
        val textWidthParams = dayNumber?.layoutParams
        // The day width grows by the extra text width but never drops below contentWidth. Example:
        // contentWidth 40, "100" measures 30 and "99" measures 20, padding 1 gives max(40, 50) + 2
        // = 52; going from "10" to "9" gives a negative difference, so the result is 40 + 2 = 42.
        textWidthParams?.width = max(contentWidth, contentWidth + (measureFirst - measureBeforeFirst).toInt()) + (numberPadding * 2).toInt()
        dayNumber?.layoutParams = textWidthParams
    }

    /**
     * dp->px转化
     */
    private fun dpToPx(dpSize: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpSize,
            resources.displayMetrics
        )
    }
    /**
     * Converts scale-independent pixels to pixels using the current display metrics; used for the
     * default text sizes and in setContentTextSize.
     */
    private fun spToPx(textSize: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            textSize,
            resources.displayMetrics
        )
    }

    /**
     * 取消倒计时
     */
    fun cancelCountdown() {
        // The listener is cleared before cancelling, so a cancelled countdown never reports
        // onFinished; errors from cancel are swallowed.
        runCatching {
            countdownListener = null
            countDownTimer?.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With autoRelease on, a view that is detached and later reattached stays stopped until
        // startCountdown is called again.
        if (autoRelease) {
            cancelCountdown()
        }
    }

    /**
     * Only affects later detaches; a timer that is already running is left alone.
     */
    fun setAutoRelease(autoRelease: Boolean) {
        this.autoRelease = autoRelease
    }

    /**
     * 设置时间内容背景
     */
    fun setContentBg(bgResId: Int) {
        dayNumber?.setBackgroundResource(bgResId)
        hourNumber?.setBackgroundResource(bgResId)
        minuteNumber?.setBackgroundResource(bgResId)
        secondNumber?.setBackgroundResource(bgResId)
    }

    /**
     * 设置时间内容提示语文本颜色
     */
    fun setContentHintTextColor(textColor: Int) {
        dayUnitView?.setTextColor(textColor)
        hourUnitView?.setTextColor(textColor)
        minuteUnitView?.setTextColor(textColor)
        secondUnitView?.setTextColor(textColor)
    }

    /**
     * 设置时间内容提示语文本大小
     */
    fun setContentHintTextSize(textSizeInSpUnit: Float) {
        // Takes sp, unlike the attribute sizes, which are pixel dimensions.
        dayUnitView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        hourUnitView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        minuteUnitView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        secondUnitView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
    }

    /**
     * Sets the text color of all four number views at runtime, overriding numberColor from the
     * attributes.
     */
    fun setContentTextColor(textColor: Int) {
        dayNumber?.setTextColor(textColor)
        hourNumber?.setTextColor(textColor)
        minuteNumber?.setTextColor(textColor)
        secondNumber?.setTextColor(textColor)
    }

    /**
     * 设置时间内容文本大小
     */
    fun setContentTextSize(textSizeInSpUnit: Float) {
        // Only the number views change; the dividers keep their own sizes.
        dayNumber?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        hourNumber?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        minuteNumber?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        secondNumber?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSpUnit)
        // 画笔的文字大小以px为单位
        measurePaint.textSize = spToPx(textSizeInSpUnit)
    }

    /**
     * Changes only the day divider; setDividerTextColor below changes all three dividers.
     */
    fun setDividerDayTextColor(textColor: Int) {
        dayDivider?.setTextColor(textColor)
    }


    fun setDividerTextColor(textColor: Int) {
        dayDivider?.setTextColor(textColor)
        hourDivider?.setTextColor(textColor)
        minuteDivider?.setTextColor(textColor)
    }
    /**
     * 开始倒计时
     *
     * @param remainingTime 剩余时间，单位：秒
     */
    fun startCountdown(remainingTime: Long) {
        // Any running timer is cancelled first, including on the early-return path, so an older
        // countdown cannot overwrite the zeros.
        countDownTimer?.cancel()
        // Remaining time is in seconds; 1 or less (including negatives) shows zeros and fires
        // onFinished at once without starting a timer.
        if (remainingTime <= 1) {
            dayNumber?.text = "00"
            hourNumber?.text = "00"
            minuteNumber?.text = "00"
            secondNumber?.text = "00"
            countdownListener?.onFinished()
            return
        }
        // Total duration is converted to milliseconds with a 1000 ms tick; for example, 90 seconds
        // gives 90000 ms.
        countDownTimer = object : CountDownTimerGTX<SimpleCountdownView>(this, remainingTime * 1000, 1000) {
            override fun onTickFor(target: SimpleCountdownView, millisUntilFinished: Long) {
                runCatching {
                    // Only a result that splits into exactly four parts is rendered, read as days,
                    // hours, minutes and seconds; any other shape leaves the previous text in
                    // place.
                    val split = DateTimeUtil.formatDurationMillis(millisUntilFinished, ":").split(":")
                    if (split.size == 4) {
                        val dayStr = dayNumber?.text.toString()
                        // Width is recomputed only when the number of day digits changes, for
                        // example from "00" to "100".
                        if (dayStr.length != split[0].length) {
                            adjustWidth(split[0], dayStr)
                        }
                        // The checks compare against the current visibility, so the day views are
                        // toggled only when the day part crosses "00", not on every tick.
                        if ("00" == split[0] && dayNumber?.visibility == VISIBLE) {
                            dayNumber?.visibility = GONE
                            dayDivider?.visibility = GONE
                            dayUnitView?.visibility = GONE
                        } else if ("00" != split[0] && dayNumber?.visibility == GONE) {
                            dayNumber?.visibility = VISIBLE
                            dayDivider?.visibility = VISIBLE
                            if (showDay) dayUnitView?.visibility = VISIBLE
                        }
                        dayNumber?.text = split[0]
                        hourNumber?.text = split[1]
                        minuteNumber?.text = split[2]
                        secondNumber?.text = split[3]

                    }
                }
            }

            // Resets every number to "00" and then notifies the listener, which cancelCountdown
            // may already have cleared.
            override fun onFinishFor(target: SimpleCountdownView) {
                runCatching {
                    dayNumber?.text = "00"
                    hourNumber?.text = "00"
                    minuteNumber?.text = "00"
                    secondNumber?.text = "00"
                    countdownListener?.onFinished()
                }

            }
        }
        countDownTimer?.start()
    }

    /**
     * Renders a remaining time in seconds once, without starting or stopping any timer.
     */
    fun setCountdownText(remainingTime: Long) {
        // Unlike the zero path of startCountdown, this also hides the day column directly and does
        // not call the listener.
        if (remainingTime <= 1) {
            dayNumber?.visibility = GONE
            dayDivider?.visibility = GONE
            dayUnitView?.visibility = GONE
            dayNumber?.text = "00"
            hourNumber?.text = "00"
            minuteNumber?.text = "00"
            secondNumber?.text = "00"
            return
        }
        runCatching {
            // Seconds are converted to milliseconds so the same formatting and split logic as the
            // timer ticks applies.
            val split = DateTimeUtil.formatDurationMillis(remainingTime * 1000, ":").split(":")
            if (split.size == 4) {
                val dayStr = dayNumber?.text.toString()
                if (dayStr.length != split[0].length) {
                    adjustWidth(split[0], dayStr)
                }
                if ("00" == split[0] && dayNumber?.visibility == VISIBLE) {
                    dayNumber?.visibility = GONE
                    dayDivider?.visibility = GONE
                    dayUnitView?.visibility = GONE
                } else if ("00" != split[0] && dayNumber?.visibility == GONE) {
                    dayNumber?.visibility = VISIBLE
                    dayDivider?.visibility = VISIBLE
                    if (showDay) dayUnitView?.visibility = VISIBLE
                }

                dayNumber?.text = split[0]
                hourNumber?.text = split[1]
                minuteNumber?.text = split[2]
                secondNumber?.text = split[3]

            }
        }
    }

    /**
     * Declared before the init block, so it is already null when initAttributes runs; it is set by
     * setOnCountdownListener and cleared by cancelCountdown.
     */
    private var countdownListener: OnCountdownListener? = null

    fun setOnCountdownListener(listener: OnCountdownListener) {
        countdownListener = listener
    }

    /**
     * Placed after every property so all defaults, including the sp and dp conversions and the
     * listener, are initialised before initAttributes reads or overrides them.
     */
    init {
        initAttributes(attrs)
    }


    /**
     * @property onFinished 倒计时完成时调用
     */
    interface OnCountdownListener {
        /**
         * Called when a countdown reaches zero, or at once if startCountdown gets 1 second or
         * less.
         */
        fun onFinished()
    }
}
