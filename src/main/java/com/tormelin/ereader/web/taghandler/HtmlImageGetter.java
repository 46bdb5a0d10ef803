/*
 * Supplies images for img tags, with a helper that reads one numeric length from an element's
 * inline style. Subclasses implement getDrawable; getStyleDimension parses the style attribute,
 * turns "dp" values into pixels through dpToPx and the app's display density, and caps the result
 * at the caller's default.
 */
package com.tormelin.ereader.web.taghandler;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.ereader.core.business.CDApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public abstract class HtmlImageGetter {
    public abstract Drawable getDrawable(String src, Attributes attr);
    
    /**
     * Example: style "width:20dp;height:100", attr "width", default 300 at density 2 gives "20",
     * unit "dp", dpToPx(20) = 40, then min(40, 300) = 40. Names are not trimmed, so " width" after
     * a "; " does not match, and the last matching declaration wins.
     */
    public int getStyleDimension(Attributes attrs, String attr, int defaultValue) {
        String style = attrs.getValue("style");
        int result = defaultValue;
        try {
            if (!TextUtils.isEmpty(style)) {
                Pattern pattern = Pattern.compile("-?\\d+");

                String[] array = style.split(";");

                for (String str : array) {
                    String[] properties = str.split(":");

                    if (properties.length == 2) {
                        if (attr.equalsIgnoreCase(properties[0])) {
                            Matcher matcher = pattern.matcher(properties[1]);
                            if (matcher.find()) {
                                String value = matcher.group(0);
                                result = Integer.valueOf(value);
                                // The unit is the value with its digits removed; only an exact
                                // "dp" (any case) converts, so "20px" or "20 dp" keep the raw 20.
                                String unit = properties[1].replaceAll(value, "");
                                if (!TextUtils.isEmpty(unit)) {
                                    if (unit.equalsIgnoreCase("dp")) {
                                        result = dpToPx(Integer
                                                .parseInt(value));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable exception) {
            // A bad number, such as one too large for an int, throws before assignment, so result
            // keeps the default or the last value parsed.
            exception.printStackTrace();
        }

        // The style value never exceeds the given default
        return Math.min(result, defaultValue);
    }
    
    /**
     * Adding 0.5 before truncating rounds non-negative values to the nearest pixel, e.g. 3dp at
     * density 1.5 gives 4.5 + 0.5 = 5.
     */
    public final int dpToPx(float dp) {  
        float density = CDApplication.baseContext.getResources().getDisplayMetrics().density;
        
        return (int)(dp * density + 0.5f);  
    }
}
