/*
 * Plain holder of style values for a native ad template. Every field is public and each getter
 * returns its field unchanged, so a value written directly to a field is exactly what its getter
 * later reports. Fields that are never set keep Java defaults: zero for the int colors and float
 * sizes, and null for the drawables and typefaces. Builder wraps a fresh instance in its public
 * style field.
 */
package com.tormelin.ereader.ads.admobtemplate;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

/**
 * Style values for a native ad template: background colors, text typefaces,
 * text sizes and text colors of its labels.
 */
public class NativeTemplateStyle {

    /**
     * Text colors are packed int color values of the kind Android color APIs take, and stay zero
     * until assigned.
     */
    public int primaryTextColor;

    /**
     * Background colors are ColorDrawable objects rather than ints, and remain null unless set.
     */
    public ColorDrawable primaryBackgroundColor;

    public int ctaTextColor;

    public ColorDrawable ctaBackgroundColor;

    public int footerTextColor;

    public ColorDrawable footerBackgroundColor;

    public int secondaryTextColor;

    public ColorDrawable secondaryBackgroundColor;

    /**
     * The tertiary slot has only a background, with no matching text color, typeface or size.
     */
    public ColorDrawable tertiaryBackgroundColor;

    public Typeface primaryTypeface;

    public Typeface secondaryTypeface;

    public Typeface ctaTypeface;

    public Typeface footerTypeface;


    /**
     * The class fixes no unit for these sizes, and all four start at zero.
     */
    public float primaryTextSize;

    public float ctaTextSize;

    public float secondaryTextSize;

    public float footerTextSize;



    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public ColorDrawable getSecondaryBackgroundColor() {
        return secondaryBackgroundColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public ColorDrawable getTertiaryBackgroundColor() {
        return tertiaryBackgroundColor;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }

    public Typeface getCtaTypeface() {
        return ctaTypeface;
    }

    public float getCtaTextSize() {
        return ctaTextSize;
    }

    public ColorDrawable getCtaBackgroundColor() {
        return ctaBackgroundColor;
    }

    public ColorDrawable getPrimaryBackgroundColor() {
        return primaryBackgroundColor;
    }

    public int getFooterTextColor() {
        return footerTextColor;
    }

    public Typeface getFooterTypeface() {
        return footerTypeface;
    }

    public float getFooterTextSize() {
        return footerTextSize;
    }

    public ColorDrawable getFooterBackgroundColor() {
        return footerBackgroundColor;
    }

    /** Builder for {@link NativeTemplateStyle} */
    public static class Builder {
        /**
         * Created along with the builder, so each Builder owns its own style object from
         * construction on.
         */
        public NativeTemplateStyle style = new NativeTemplateStyle();

    }
}
