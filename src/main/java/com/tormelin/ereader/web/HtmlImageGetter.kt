/*
 * Handles custom fontc tags during Android Html parsing and turns their attributes into size,
 * color, strikethrough or clickable spans over the text between the opening and closing tag. For
 * each tag event, handleTag clears the shared attribute map on a fontc opening. It then merges the
 * parser's current element attributes into that map by reflection and records the output length
 * when fontc opens and closes. On close it hands that range to applySpans, and link taps are
 * forwarded to the optional OnLinkClickListener.
 */
package com.tormelin.ereader.web

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.xml.sax.XMLReader
import java.lang.reflect.Field

/**
TXT解析是特别的HTML，包含：字色、文字大小、文字链接、文字下划线、删除线等

 */
class HtmlImageGetter : Html.TagHandler {

    /**
     * Attribute names looked up in the map that readAttributes fills; LINE_THROUGH_ATTR is the
     * text-decoration value that turns the decoration on.
     */
    companion object {
        const val SIZE_ATTR = "size"
        const val COLOR_ATTR = "color"
        const val TEXT_DECORATION_ATTR = "text-decoration"
        const val ID_ATTR = "id"
        const val CLICKABLE_ATTR = "clickable"

        const val LINE_THROUGH_ATTR = "line-through"
    }

    // 触发点击监听
    private var listener: OnLinkClickListener? = null

    // 字符范围，在此范围
    private var startIndex = 0
    /**
     * Offsets into the output Editable, so each span covers exactly the text appended between the
     * fontc opening and closing tags.
     */
    private var endIndex = 0
    /**
     * This map is cleared at each fontc opening tag. Other tags read in between still add their
     * attributes to it.
     */
    private val attributes = HashMap<String, String>()

    constructor()
    constructor(listener: OnLinkClickListener?) {
        this.listener = listener
    }

    /**
     * 反射获取所有属性
     */
    private fun readAttributes(xmlReader: XMLReader) {
        // Walks the parser's private fields theNewElement and theAtts, then the attribute array
        // data and its count length. If any field is missing or a cast fails, the exception is
        // swallowed and the map keeps its previous entries.
        try {
            val classType1 = xmlReader.javaClass
            val attField: Field = classType1.getDeclaredField("theNewElement")
            attField.isAccessible = true
            val attVal = attField.get(xmlReader)
            val classType2: Class<*> = attVal.javaClass
            val attField2: Field = classType2.getDeclaredField("theAtts")
            attField2.isAccessible = true
            val attributeSet = attField2.get(attVal)
            val classType3 = attributeSet.javaClass

            // access the attributes
            val field = classType3.getDeclaredField("data")
            field.isAccessible = true
            val attributes = field.get(attributeSet) as Array<String>

            // for length
            val sizeField = classType3.getDeclaredField("length")
            sizeField.isAccessible = true
            // size is the attribute count, not the array length. Each attribute takes five slots,
            // so the second attribute (i = 1) has its name at data[6] and its value at data[9]; a
            // repeated name overwrites the earlier value.
            val size = sizeField.get(attributeSet) as Int

            // 多个属性
            for (i in 0 until size) {
                // it de position of the attributes has 5 possitions
                // 0 - uri
                // 1 - localName
                // 2 - qName
                // 3 - type
                // 4 - value
                // and we was interested in the Name and the Value
                this.attributes[attributes[i* 5 + 1]] = attributes[i * 5 + 4]
            }
        } catch (e: java.lang.Exception) { }
    }

    /**
     * Adds an independent size span plus at most one of clickable, color or strikethrough, in that
     * order of priority. For example, color "#ff0000" with text-decoration line-through and no
     * clickable yields only a red ForegroundColorSpan.
     */
    private fun applySpans(output: Editable) {
        try {
            val color = attributes[COLOR_ATTR]
            val size = attributes[SIZE_ATTR]
            val decoration = attributes[TEXT_DECORATION_ATTR]
            val lineThrough =
                decoration != null && LINE_THROUGH_ATTR == decoration //是否需要删除线
            val clickable = attributes[CLICKABLE_ATTR]
            val id = attributes[ID_ATTR]

            // 字号
            if (null != size && size.isNotEmpty()) {
                // The size is passed as sp to DisplayUtil.getRawSize and truncated to an Int for
                // AbsoluteSizeSpan. A non-numeric size throws, and the outer catch then skips
                // every later span.
                output.setSpan(
                    AbsoluteSizeSpan(
                        DisplayUtil.getRawSize(
                            CDApplication.CONTEXT,
                            TypedValue.COMPLEX_UNIT_SP,
                            size.toFloat()
                        ).toInt()
                    ), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            //文字链接
            if (null != clickable && clickable.isNotEmpty()) {
                // A clickable fontc never also gets a ForegroundColorSpan or StrikethroughSpan;
                // its color and decoration are applied at draw time instead.
                output.setSpan(object : ClickableSpan() {
                    @SensorsDataInstrumented
                    override fun onClick(widget: View) {
                        try {
                            // A missing or empty id is reported as 0. A non-numeric id throws
                            // before the listener runs and is ignored, while the click is still
                            // tracked.
                            listener?.onItemClick(
                                widget,
                                (if (id != null && id.isNotEmpty()) id else "0").toInt()
                            )
                        } catch (ignored: java.lang.Exception) {
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                    }

                    //修改文字颜色和是否有下滑线
                    override fun updateDrawState(paint: TextPaint) {
                        super.updateDrawState(paint)
                        try {
                            // If color is absent or cannot be parsed, parseColor throws and the
                            // next two paint changes are skipped, leaving the paint as set by
                            // super.
                            paint.color = Color.parseColor(color)
                            paint.isUnderlineText = lineThrough
                            paint.clearShadowLayer()
                        } catch (ignored: java.lang.Exception) {
                        }
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (!TextUtils.isEmpty(color)) // 字色
            {
                output.setSpan(
                    ForegroundColorSpan(Color.parseColor(color)),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (lineThrough) // 删除线
            {
                output.setSpan(
                    StrikethroughSpan(),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    // 处理fontc标签
    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
        if (tag != null && null != output && null != xmlReader) {
            // Clearing must happen before readAttributes, or the new fontc tag's own attributes
            // would be wiped.
            if (opening && tag.equals("fontc", ignoreCase = true)) attributes.clear()
            readAttributes(xmlReader)
            if (tag.equals("fontc", ignoreCase = true)) {
                if (opening) {
                    // 开始标签，记录当前字符长度
                    startIndex = output.length
                } else {
                    // 结束标签，记录当前字符长度
                    endIndex = output.length
                    // 应用样式
                    applySpans(output)
                }
            }
        }
    }
}
