package com.tormelin.ereader.readerengine.page

import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ScaleXSpan
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import java.util.Locale

/**
 * Text layout for books written right to left: a book takes the reading language of the app, and
 * its paragraphs are broken with StaticLayout, which handles bidirectional text.
 */
object ReaderTextLayout {

    /**
     * bookId is not read: every book follows the app's current language. getBookLocale and
     * isLayoutEnabled do the same.
     */
    @JvmStatic
    fun isRtlBook(bookId: String?): Boolean = CDLanguageBizManager.isCurrentRtlLanguage()

    @JvmStatic
    fun getBookLocale(bookId: String?): Locale =
        CDLanguageBizManager.getLangIdTargetLocale(CDLanguageBizManager.currentLangId)

    /** The StaticLayout path of ChapterProvider is used for right-to-left books. */
    @JvmStatic
    fun isLayoutEnabled(bookId: String?): Boolean = isRtlBook(bookId)

    @JvmStatic
    fun getLocale(bookId: String?): Locale = getBookLocale(bookId)

    @JvmStatic
    fun createStaticLayout(text: CharSequence, paint: TextPaint, width: Int): StaticLayout =
        createLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL)

    /**
     * The width is raised to at least 1, since Layout rejects a negative width. There is no added
     * line spacing or padding, so line height is the font's own.
     */
    @JvmStatic
    fun createLayout(text: CharSequence, paint: TextPaint, width: Int, align: Layout.Alignment): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(1, width))
            .setAlignment(align)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .build()

    /** One line, never wrapped: wide enough for the whole text. */
    @JvmStatic
    fun createLineLayout(text: CharSequence, paint: TextPaint, width: Int): StaticLayout =
        createLayout(text, paint, maxOf(width, Math.ceil(paint.measureText(text, 0, text.length).toDouble()).toInt()),
            Layout.Alignment.ALIGN_NORMAL)

    /**
     * The line stretched by [extraWidth] (justification), spread over its spaces by scaling them.
     */
    @JvmStatic
    fun buildSpannable(line: String, paint: TextPaint, extraWidth: Float): CharSequence {
        val spaces = line.count { it == ' ' }
        // With no extra width or no spaces, there is nothing to stretch.
        if (extraWidth <= 0f || spaces == 0) return line
        val spaceWidth = paint.measureText(" ")
        // This guards the division below against a zero-width space.
        if (spaceWidth <= 0f) return line
        // Every space takes an equal share. With 12 px extra, 3 spaces and a 4 px space: 4 px more
        // each, scale 2.
        val scale = 1f + extraWidth / spaces / spaceWidth
        val span = SpannableString(line)
        line.forEachIndexed { i, c ->
            if (c == ' ') span.setSpan(ScaleXSpan(scale), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    @JvmStatic
    fun buildPlain(line: String): CharSequence = line

    /**
     * Null gives the empty string.
     */
    @JvmStatic
    fun toPlainText(text: CharSequence?): String = text?.toString() ?: ""
}
