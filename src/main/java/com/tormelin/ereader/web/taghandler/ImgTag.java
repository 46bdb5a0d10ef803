/*
 * Handles img tags by asking an HtmlImageGetter for a drawable and, when one comes back, appending
 * a single object-replacement character covered by a VerticalImageSpan that holds the drawable and
 * its src. All work happens at the start tag.
 */
package com.tormelin.ereader.web.taghandler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;

import com.tormelin.ereader.core.widget.VerticalImageSpan;

import org.xml.sax.Attributes;

public class ImgTag extends HtmlTag {
    public HtmlImageGetter imageGetter;

    public ImgTag(Context context, HtmlImageGetter imageGetter) {
        super(context);
        this.imageGetter = imageGetter;
    }

    @Override
    public void handleStartTag(Editable text, Attributes attrs) {
        // The empty namespace URI makes getValue look up a src attribute that has no namespace.
        final String name = "";
        String src = attrs.getValue(name,"src");
        // Check if the image loaded
        Drawable img = imageGetter != null ? imageGetter.getDrawable(src, attrs) : null;
        // Without a getter, or when it returns null, nothing is appended and the image is left out
        // of the text.
        if (img != null) {
            int len = text.length();
            // Add image
            text.append("\uFFFC");
            // Span the placeholder with the image, keeping its src
            text.setSpan(
                new VerticalImageSpan(img, src, 0), len, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    /**
     * img has no content, so the start tag has already done all the work.
     */
    @Override
    public void handleEndTag(Editable text) {
    }
}
