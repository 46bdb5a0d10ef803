/*
 * Draws a single line of text one character at a time, keeping a measured width per character so
 * that digits can optionally sit in uniform slots and spans can change size, style, color and
 * decoration per character. Plain text goes in through the text property, and styled text through
 * setText(SpannableStringBuilder), which also fills richText. Every change to text, size or style
 * runs measureCharWidths, which fills textWidths (glyph width) and layoutWidths (slot width), and
 * then requests layout. onMeasure sums the slot widths and sets the vertical offset and the
 * gradient. onDraw walks the same arrays, centering each glyph in its slot and re-applying spans
 * to the shared paint.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.getSp
import kotlin.math.ceil

open class SimpleTextView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var text: String? = null
        set(value) {
            field = value
            // Clearing richText here means any plain assignment drops the spans, so
            // setText(SpannableStringBuilder) must assign text before richText.
            richText = null
            measureCharWidths()
            requestLayout()
        }

    /**
     * Holds a copy of the styled text given to setText; when it is non-null, measuring and drawing
     * read their spans from it, while drawing still takes the characters from text.
     */
    var richText: SpannableStringBuilder? = null
        private set

    val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Width of the glyph "9" at the base paint size, used as the common slot width for every digit
     * when fixed digit width is on.
     */
    var textWidth9 = 0f
    /**
     * Measured glyph width per character of the current text, kept the same length as the text so
     * that onDraw can index it.
     */
    var textWidths: FloatArray = FloatArray(0)
    /**
     * Horizontal space each character takes; it equals textWidths except for digits under fixed
     * digit width, which get textWidth9.
     */
    var layoutWidths: FloatArray = FloatArray(0)
    /**
     * Vertical shift that centers the font box when the height is exact; it is set in onMeasure
     * and read by getBaseline and onDraw.
     */
    var offsetTop = 0
    var fontMetrics = Paint.FontMetrics()

    private var gradientColors: IntArray? = null
    private var gradientPositions: FloatArray? = null

    init {
        initAttributes(attrs, defStyleAttr)
    }

    /**
     * Returns false here, so digits keep their own widths; an override that returns true makes
     * every '0'..'9' take textWidth9 of space.
     */
    open fun useFixedDigitWidth() = false

    /**
     * Reads text, size, style and color from the rolling_text_view styleable and applies them to
     * the paint; the size defaults to 15 px and the text to an empty string.
     */
    fun initAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        var a: TypedArray? = null
        var tvText: String? = ""
        var tvTextSize = 15f
        // If reading the attributes fails, the style falls back to the defStyleAttr value itself
        // and the color stays 0.
        var tvTextStyle = defStyleAttr
        var tvTextColor = 0

        // 1. 解析 XML 自定义属性
        try {
            a = context.obtainStyledAttributes(
                attrs,
                R.styleable.rolling_text_view,
                defStyleAttr,
                0
            )
            // Indices 0 to 3 are read by position from the styleable: text, color, size and style.
            tvTextSize = a.getDimensionPixelSize(2, 15).toFloat()
            tvTextStyle = a.getInt(3, 0)
            tvTextColor = a.getColor(1, 0)
            tvText = a.getString(0)
        } catch (t: Throwable) {
            // Any failure is swallowed, so the view still builds with the defaults set above.
            t.message
        } finally {
            a?.recycle()
        }

        paint.density = resources.displayMetrics.density

        applyTextStyle(paint, tvTextStyle)

        // 2. 应用解析后的属性到 paint 和文字
        text = tvText ?: ""
        paint.color = tvTextColor
        paint.textSize = tvTextSize

        // The text setter above measured with the old size, so the digit width and the
        // per-character widths are measured again now that textSize is set.
        measureTextWidth9()
        measureCharWidths()
    }

    /**
     * Measures the single character "9" with the current paint; it must run again after every size
     * change, or digit slots keep the old width.
     */
    fun measureTextWidth9() {
        val measureTextWidths = FloatArray(1)
        paint.getTextWidths("9", measureTextWidths)
        textWidth9 = measureTextWidths[0]
    }

    /**
     * Builds a normal-style typeface from the span's family and falls back to Typeface.DEFAULT if
     * creation throws.
     */
    fun resolveTypeface(span: TypefaceSpan): Typeface {
        return try {
            Typeface.create(span.getFamily(), Typeface.NORMAL)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }

    /**
     * Keeps the paint's current family (or the default one) and applies the span's style bits on
     * top of it.
     */
    fun applyStyleSpan(paint: TextPaint, span: StyleSpan) {
        val style = span.getStyle()
        val currentTypeface = paint.typeface
        val baseTypeface = currentTypeface ?: Typeface.DEFAULT
        paint.setTypeface(Typeface.create(baseTypeface, style))
    }

    /**
     * Fills both width arrays for the rich text if present, otherwise for the plain text; an empty
     * or null text gives arrays of length 0. Font metrics are refreshed first, so onMeasure and
     * onDraw use the current paint size.
     */
    fun measureCharWidths() {
        val val_text = richText ?: text ?: ""
        val textLength = val_text.length
        paint.getFontMetrics(fontMetrics)
        // The arrays are reallocated only when the length changes; otherwise they are overwritten
        // in place.
        if (textWidths.size == 0 || textWidths.size != textLength) {
            textWidths = FloatArray(textLength)
            layoutWidths = FloatArray(textLength)
        }
        // 将 CharSequence 转为 Spannable 以便读取 span
        val spannable = if (val_text is Spannable) val_text else SpannableString(val_text)
        var pos = 0
        while (pos < textLength) {
            val next = pos + 1
            // 获取当前字符上的图片 span
            val charSpans = spannable.getSpans(pos, next, ImageSpan::class.java)
            if (charSpans.isNotEmpty()) {
                // A character covered by an ImageSpan is as wide as the first span's drawable,
                // whatever glyph is underneath.
                textWidths[pos] = charSpans[0].getDrawable().intrinsicWidth.toFloat()
            } else {
                // 仅在实际涉及到样式变化时才创建 TextPaint 副本，避免不必要的内存分配
                var workingPaint = paint
                // Replaces workingPaint with a copy so that the span effects never reach the
                // shared paint; the modified flag makes this happen at most once per character, so
                // later spans stack on the same copy.
                var ensurePaper = { workingPaint = TextPaint(paint) }
                var modified = false
                val spans = spannable.getSpans(pos, next, Any::class.java)
                // Size spans compound in the order getSpans returns them, for example an
                // AbsoluteSizeSpan of 20 followed by a RelativeSizeSpan of 1.5 measures the glyph
                // at 30.
                for (span in spans) {
                    when (span) {
                        is AbsoluteSizeSpan -> {
                            if (!modified) {
                                ensurePaper();
                                modified = true
                            }
                            val rawSize = span.size.toFloat()
                            workingPaint.textSize =
                                if (span.dip) getSp(span.size) else rawSize
                        }

                        is RelativeSizeSpan -> {
                            if (!modified) {
                                ensurePaper();
                                modified = true
                            }
                            workingPaint.textSize = workingPaint.textSize * span.getSizeChange()
                        }

                        is TypefaceSpan -> {
                            if (!modified) {
                                ensurePaper();
                                modified = true
                            }
                            val tf = resolveTypeface(span);
                            workingPaint.typeface = tf
                        }

                        is StyleSpan -> {
                            if (!modified) {
                                ensurePaper();
                                modified = true
                            }
                            applyStyleSpan(workingPaint, span)
                        }
                    }
                }
                val s = val_text.subSequence(pos, next).toString()
                textWidths[pos] = workingPaint.measureText(s)
            }
            val c = val_text[pos]
            // With fixed digit width, a "1" measuring 6 next to textWidth9 = 10 still reserves 10;
            // onDraw then shifts it right by 2 to center it.
            layoutWidths[pos] = if (useFixedDigitWidth() && isDigitChar(c)) textWidth9
            else textWidths[pos]
            pos = next
        }
    }

    fun refreshLayout(forceUpdateWidths: Boolean) {
        // Unless forced, this skips re-measuring when the array length already matches the plain
        // text length (0 for null text).
        if (!forceUpdateWidths && textWidths.size == text?.length ?: 0) return
        measureCharWidths()
        requestLayout()
    }

    open fun setText(text: SpannableStringBuilder?) {
        if (text != null) {
            // The builder is copied and each span is set again with its original range and flags,
            // so later changes to the caller's builder do not change what is drawn.
            val copy = SpannableStringBuilder(text)
            val spans = text.getSpans(0, text.length, Any::class.java)
            for (span in spans) {
                copy.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span))
            }
            // The text setter clears richText and measures without spans, so the copy is assigned
            // after it.
            this.text = text.toString()
            this.richText = copy
        } else {
            this.richText = null
            this.text = null
        }
        // Measures again, now with richText set, so that image and size spans count in the widths.
        measureCharWidths()
        requestLayout()
    }

    fun setTextSize(size: Float) {
        if (paint.textSize == size) return
        paint.textSize = size
        // The digit slot width depends on the text size, so it is measured again before the
        // per-character widths.
        measureTextWidth9()
        measureCharWidths()
        requestLayout()
    }

    fun setStyle(textStyle: Int) {
        applyTextStyle(paint, textStyle)
        measureCharWidths()
        requestLayout()
    }

    /**
     * Sets the text color.
     */
    fun setTextColor(color: Int) {
        paint.color = color
        // 清除渐变设置
        gradientColors = null
        gradientPositions = null
        // Removing the shader lets the plain color show; a gradient set earlier would otherwise
        // override it.
        paint.shader = null
        invalidate()
    }

    /**
     * Sets a gradient of the given colors across the text.
     *
     * @param colors Color array.
     */
    fun setTextColors(vararg colors: Int) {
        setGradient(colors, null)
    }

    fun setGradient(colors: IntArray?, positions: FloatArray?) {
        this.gradientColors = colors
        this.gradientPositions = positions

        val w = width
        val h = height
        // Before the view has a size, only the colors and positions are stored, and onMeasure
        // builds the shader later from them.
        if (w > 0 && h > 0) {
            updateGradient(w, h)
            invalidate()
        }
    }

    fun updateGradient(w: Int, h: Int) {
        val p = paint ?: return
        // The gradient runs diagonally from the top-left to the bottom-right corner of the given
        // size; null colors give a null shader, and null positions spread the colors evenly.
        val shader = gradientColors?.let {
            val x1 = 0f
            val y1 = 0f
            val x2 = w.toFloat()
            val y2 = h.toFloat()
            LinearGradient(x1, y1, x2, y2, it, gradientPositions, Shader.TileMode.CLAMP)
        }
        p.shader = shader
    }

    fun isDigitChar(c: Char): Boolean {
        return c in '0'..'9'
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 计算总布局宽度
        val totalWidth = layoutWidths.sum()

        // In any mode other than EXACTLY, AT_MOST included, the width is the padding plus the
        // rounded-up sum of the slot widths.
        val width = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else {
            paddingLeft + paddingRight + ceil(totalWidth).toInt()
        }

        val fm = fontMetrics
        val fontHeight = ceil(fm.bottom - fm.top).toInt()
        val height: Int
        // With an exact height, the font box is centered, for example height 40 and a font height
        // of 20 give offsetTop 10; otherwise the view wraps the font box.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize
            offsetTop = (height - fontHeight) / 2 // 居中垂直
        } else {
            height = paddingTop + paddingBottom + fontHeight
            offsetTop = 0
        }

        // The shader is rebuilt here because the measured size sets the gradient's end point.
        updateGradient(width, height)

        setMeasuredDimension(width, height)
    }

    /**
     * Matches the y used in onDraw: the ascent above the baseline (−top), plus the top padding and
     * the centering offset.
     */
    override fun getBaseline(): Int = -fontMetrics.top.toInt() + paddingTop + offsetTop


    override fun onDraw(canvas: Canvas) {
        val str = text ?: return

        // Drawing is skipped until the width arrays match the text length, which guards the
        // per-index reads below.
        if (str.length != layoutWidths.size || str.length != textWidths.size) return

        val textLength = str.length
        var x = paddingLeft.toFloat()
        val y = paddingTop - fontMetrics.top + offsetTop

        // 备份基础画笔属性，逐字应用 span 前据此复位
        val backupPaint = if (this.paint != null) TextPaint(this.paint) else null

        // Each character is drawn on its own at x plus half the unused slot space, and x then
        // advances by the slot width.
        for (i in 0 until textLength) {
            var needReCalWidth = false

            // 对于 Spannable 文本，我们需要根据 span 动态调整 paint
            val currentPaint = this.paint

            val textSpans = richText
            if (textSpans != null && i < textSpans.length) {
                if (backupPaint != null) {
                    // The paint is reset to the base copy before each character, so the spans from
                    // the previous character do not carry over; without richText the paint is used
                    // unchanged.
                    currentPaint?.set(backupPaint) // 复位到基础状态
                }
                val spans = textSpans.getSpans(i, i + 1, Any::class.java)

                for (span in spans) {
                    when (span) {
                        is ForegroundColorSpan -> {
                            currentPaint?.color = span.foregroundColor
                        }

                        is BackgroundColorSpan -> {
                            currentPaint?.bgColor = span.backgroundColor
                        }

                        is TextAppearanceSpan -> {
                            if (span.textColor != null) {
                                currentPaint?.color = span.textColor.getDefaultColor()
                            }
                            if (span.textSize > 0) {
                                currentPaint?.textSize = span.textSize.toFloat()
                                needReCalWidth = true
                            }
                            if (span.family != null) {
                                currentPaint?.setTypeface(
                                    Typeface.create(
                                        span.family,
                                        span.getTextStyle()
                                    )
                                )
                            }
                        }

                        is TypefaceSpan -> {
                            currentPaint?.typeface = resolveTypeface(span)
                        }

                        is StyleSpan -> {
                            currentPaint?.let { applyStyleSpan(it, span) }
                        }

                        is RelativeSizeSpan -> {
                            currentPaint?.textSize = currentPaint.textSize * span.sizeChange
                            needReCalWidth = true
                        }

                        is AbsoluteSizeSpan -> {
                            val rawSize = span.size.toFloat()
                            currentPaint?.textSize =
                                if (span.dip) rawSize * resources.displayMetrics.density else rawSize
                            needReCalWidth = true
                        }

                        is UnderlineSpan -> {
                            currentPaint?.flags = currentPaint.flags or Paint.UNDERLINE_TEXT_FLAG
                        }

                        is StrikethroughSpan -> {
                            currentPaint?.flags = currentPaint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                        }
                    }
                }
            }

            // 如果涉及字号变化，重新测量
            if (needReCalWidth && currentPaint != null) {
                // Size spans found while drawing rewrite textWidths and layoutWidths for this
                // index, so the next onMeasure sums these sizes.
                currentPaint.getTextWidths(str, i, i + 1, tempWidth)
                textWidths[i] = tempWidth[0]
                layoutWidths[i] =
                    if (useFixedDigitWidth() && isDigitChar(str[i])) textWidth9 else textWidths[i]
            }

            // This centers the glyph in its slot; the offset is 0 unless the slot is wider or
            // narrower than the glyph.
            val offset = (layoutWidths[i] - textWidths[i]) / 2
            // 使用 currentPaint 绘制
            canvas.drawText(str, i, i + 1, x + offset, y, currentPaint ?: this.paint)
            x += layoutWidths[i]
        }

        // 恢复 Paint 到默认状态，以防副作用
        if (this.paint != null && backupPaint != null) {
            // The base paint is restored after the loop, so the last character's span styling does
            // not leak into later measuring or drawing.
            this.paint.set(backupPaint)
        }
    }

    /**
     * Reusable one-element buffer for the widths measured during drawing, which avoids allocating
     * an array on each draw.
     */
    private val tempWidth = FloatArray(1)
    /**
     * A style of 0 or less resets to the default typeface with no fake bold or skew; a positive
     * style picks the default typeface for that style.
     */
    fun applyTextStyle(paint: Paint, style: Int) {
        val typeface: Typeface?
        if (style > 0) {
            typeface = Typeface.defaultFromStyle(style)
            paint.setTypeface(typeface)
            // Bits the chosen typeface cannot provide are faked, for example a requested style of
            // 3 with a typeface style of 1 leaves need = 2, so the text is skewed by −0.25 instead
            // of using a real italic.
            val need = style and (typeface?.style ?: 0).inv()
            paint.isFakeBoldText = (need and Typeface.BOLD) != 0
            paint.textSkewX = (if ((need and Typeface.ITALIC) != 0) -0.25f else 0f)
        } else {
            paint.setTypeface(Typeface.DEFAULT)
            paint.isFakeBoldText = false
            paint.textSkewX = 0f
        }
    }

    companion object
}
