/*
 * Under Robolectric, checks that ids in the component R classes reach the same resources as the
 * app's R. Emoji parsing must produce spans, the emoji name arrays must match, and widget, style
 * and plurals ids must resolve to the entry names expected.
 */
package com.tormelin.component.emoji

import android.text.Spanned
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The hand-written R classes and the aapt-generated table agree. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HandWrittenRTest {

    @Test
    fun emojiNamesAndDrawablesResolveThroughTheHandWrittenR() {
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        // EmojiManager reads R.array / R.drawable of component/emoji, and throws when the counts differ
        val spanned = EmojiManager.getInstance(ctx).parseEmoji("a[e1]b[e80]", 20) as Spanned
        // Two spans means both bracketed tags matched a name and got a drawable.
        val spans = spanned.getSpans(0, spanned.length, EmojiSpan::class.java)
        assertEquals(2, spans.size)
        assertEquals(ctx.resources.getStringArray(com.tormelin.app.ereader.R.array.emoji_name_en).toList(),
            ctx.resources.getStringArray(R.array.emoji_name_en).toList())
        // Checking the entry name proves the id points at that resource, not merely at some valid
        // id.
        assertEquals("expression_80_2x", ctx.resources.getResourceEntryName(R.drawable.expression_80_2x))
    }

    @Test
    fun widgetIdsMatchTheTable() {
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The layout id must be the same number in the app R and the widgets R.
        assertEquals(com.tormelin.app.ereader.R.layout.cdc_widget_simple_progress_dialog,
            com.tormelin.component.widgets.R.layout.cdc_widget_simple_progress_dialog)
        assertEquals("CDC_Widget_Theme_Dialog",
            ctx.resources.getResourceEntryName(com.tormelin.component.widgets.R.style.CDC_Widget_Theme_Dialog))
        // A plurals id from the language-resource R must also resolve by name.
        assertEquals("quantity_strings",
            ctx.resources.getResourceEntryName(com.tormelin.component.languageresource.R.plurals.quantity_strings))
    }
}
