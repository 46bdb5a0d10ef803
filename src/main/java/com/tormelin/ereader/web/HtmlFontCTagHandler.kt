/*
 * Lets Html.fromHtml style text inside custom fontc tags. When a fontc opens, its attributes are
 * read out of the parser and the output length is noted. When it closes, spans are added over the
 * text written in between. The supported attributes are clickable with id, color, size, underline
 * and strikethrough. Each one is applied on its own, so a bad value for one does not block the
 * others. The attribute map and the start and end offsets are single slots shared by the opening
 * and closing calls, so they only describe the most recently opened fontc.
 */
package com.tormelin.ereader.web

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.xml.sax.XMLReader
import java.lang.reflect.Field

class HtmlFontCTagHandler() : Html.TagHandler {
    /**
     * Filled by readAttributes on an opening fontc and read by applySpans on the closing one. A
     * repeated attribute name keeps its last value.
     */
    private val attributes = HashMap<String, String>()
    /**
     * Character offsets into the output. tagStart is the length when the tag opened and tagEnd the
     * length when it closed, so spans cover exactly the text written between them, which is empty
     * when the two are equal.
     */
    private var tagStart: Int = 0
    private var tagEnd: Int = 0

    private var clickListener : OnSpanClickListener? = null

    /**
     * With the no-argument constructor the listener stays null. Clickable spans are still added,
     * but a click then only reaches the analytics call.
     */
    constructor(onSpanClickListener: OnSpanClickListener? ) : this() {
        this.clickListener = onSpanClickListener
    }

    // Reads the attributes of the element just parsed from the parser's internals via reflection;
    // each attribute occupies five slots in the data array, with the name at +1 and the value at +4.
    private fun readAttributes(xmlReader: XMLReader) {
        // Any reflection failure is swallowed and leaves the map empty, as the opening fontc
        // cleared it, so that element gets no spans.
        try {
            val elementField: Field = xmlReader.javaClass.getDeclaredField("theNewElement")
            elementField.setAccessible(true)
            val element: Any = elementField.get(xmlReader)
            val attsField: Field = element.javaClass.getDeclaredField("theAtts")
            attsField.setAccessible(true)
            val atts: Any = attsField.get(element)
            val dataField: Field = atts.javaClass.getDeclaredField("data")
            dataField.setAccessible(true)
            val data: Array<String> = dataField.get(atts) as Array<String>
            val lengthField: Field = atts.javaClass.getDeclaredField("length")
            lengthField.setAccessible(true)
            val len: Int = lengthField.get(atts) as Int
            for (i in 0 until len) {
                // Example: with two attributes, the names come from data[1] and data[6] and the
                // values from data[4] and data[9].
                attributes[data[i * 5 + 1]] = data[i * 5 + 4]
            }
        } catch (e: Exception) {

        }
    }

    private fun applySpans(output: Editable) {
        try {
            val clickable: String? = attributes["clickable"]
            val clickId: String? = attributes["id"]
            val color = attributes["color"]
            val size = attributes["size"]
            val underline = attributes["underline"]
            val strikethrough = attributes["strikethrough"]

            // Only the value "true", in any letter case, enables underline or strikethrough. Any
            // other value leaves the text undecorated.
            val hasUnderline =
                underline != null && underline.equals("true", ignoreCase = true)
            val hasStrikethrough =
                strikethrough != null && strikethrough.equals("true", ignoreCase = true)

            // Only whether clickable has a non-blank value matters, not what that value says.
            if (!clickable.isNullOrBlank()) {
                try {
                    // All spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either
                    // edge of the range is not covered.
                    output.setSpan(object : ClickableSpan() {
                        @SensorsDataInstrumented
                        override fun onClick(widget: View) {
                            try {
                                // clickId is a local captured when the span is built, so each span
                                // keeps its own id even after a later fontc clears the map. A
                                // missing or blank id becomes 0. A non-numeric id throws inside
                                // the catch, so the listener is skipped while tracking still runs.
                                clickListener?.onSpanClick(widget, (if (!clickId.isNullOrBlank()) clickId else "0").toInt())
                            }catch (e: Exception){

                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                        }
                    }, tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB. An unparsable value
            // throws IllegalArgumentException, which only drops the colour span.
            if (!color.isNullOrBlank()) {
                try {
                    output.setSpan(
                        ForegroundColorSpan(Color.parseColor(color)),
                        tagStart,
                        tagEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // size is parsed as a float in sp, so "16" is passed as 16f with COMPLEX_UNIT_SP. The
            // result is truncated to Int, and AbsoluteSizeSpan treats it as pixels. A non-numeric
            // size throws and only drops this span.
            if (!size.isNullOrBlank()) {
                try {
                    output.setSpan(
                        AbsoluteSizeSpan(
                            DisplayUtil.applyDimension(
                                CDApplication.appContext,
                                TypedValue.COMPLEX_UNIT_SP,
                                size.toFloat()
                            )
                                .toInt()
                        ),
                        tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (hasUnderline) {
                try {
                    output.setSpan(UnderlineSpan(), tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (hasStrikethrough) {
                try {
                    output.setSpan(StrikethroughSpan(), tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun handleTag(
        opening: Boolean,
        tag: String?,
        output: Editable?,
        xmlReader: XMLReader?
    ) {
        // Html hands here every tag it does not handle itself. Calls with null arguments, or with
        // tags other than fontc (matched ignoring case), do nothing.
        if (tag != null
            && output != null
            && xmlReader != null
        ) {
            // Attributes are read afresh on each opening fontc tag, so a key omitted by a fontc
            // does not carry over from an earlier tag.
            if (tag.equals("fontc", ignoreCase = true)) {
                if (opening) {
                    attributes.clear()
                    readAttributes(xmlReader)
                    tagStart = output.length
                } else {
                    tagEnd = output.length
                    // This has to follow the tagEnd assignment, because every span is set over
                    // tagStart until tagEnd.
                    applySpans(output)
                }
            }
        }
    }
}
