/*
 * Base type for handlers of single HTML tags that HtmlTagHandler calls while a document is parsed.
 * Each subclass writes into the shared Editable when its tag opens, with the element's attributes,
 * and again when it closes, with no attributes. The class also carries a fixed lookup table from
 * lowercase color names to ARGB ints that subclasses can use.
 */
package com.tormelin.ereader.web.taghandler;

import android.content.Context;
import android.text.Editable;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.xml.sax.Attributes;

public abstract class HtmlTag {
    public Context context;

    public HtmlTag(Context context) {
        this.context = context;
    }

    public abstract void handleStartTag(Editable text, Attributes attrs);
    public abstract void handleEndTag(Editable text);
    /**
     * Values are 0xAARRGGBB; every name is opaque except "transparent", whose alpha is 0. Keys are
     * lowercase, so callers must lowercase names before lookup; spelling variants such as "gray"
     * and "grey" map to the same value.
     */
    public static final Map<String, Integer> namedColors = new ArrayMap<String, Integer>();
    static {
        namedColors.put("black", 0xFF000000);
        namedColors.put("darkgray", 0xFF444444);
        namedColors.put("gray", 0xFF888888);
        namedColors.put("lightgray", 0xFFCCCCCC);
        namedColors.put("white", 0xFFFFFFFF);
        namedColors.put("red", 0xFFFF0000);
        namedColors.put("green", 0xFF00FF00);
        namedColors.put("blue", 0xFF0000FF);
        namedColors.put("yellow", 0xFFFFFF00);
        namedColors.put("cyan", 0xFF00FFFF);
        namedColors.put("magenta", 0xFFFF00FF);
        namedColors.put("aqua", 0xFF00FFFF);
        namedColors.put("fuchsia", 0xFFFF00FF);
        namedColors.put("darkgrey", 0xFF444444);
        namedColors.put("grey", 0xFF888888);
        namedColors.put("lightgrey", 0xFFCCCCCC);
        namedColors.put("lime", 0xFF00FF00);
        namedColors.put("maroon", 0xFF800000);
        namedColors.put("navy", 0xFF000080);
        namedColors.put("olive", 0xFF808000);
        namedColors.put("purple", 0xFF800080);
        namedColors.put("silver", 0xFFC0C0C0);
        namedColors.put("teal", 0xFF008080);
        namedColors.put("white", 0xFFFFFFFF);
        namedColors.put("transparent", 0x00000000);
    }
}
