/*
 * An ImageSpan that centres its drawable vertically on the surrounding text rather than the
 * baseline. getSize reserves the drawable's width and rewrites the line metrics around its height.
 * draw then shifts the canvas so the image centre meets the centre of the text's ascent-to-descent
 * box.
 */
package com.tormelin.component.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With y=100, ascent=-30, descent=10 and bounds bottom 40: (200-20-40)/2 = 70, so the
        // image spans 70 to 110 around the text centre at 90.
        int transY = (int) ((y + y + fm.descent + fm.ascent - b.getBounds().bottom) * 0.5f) ;
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // 获得单个文字的高度
            int singleGraphicHeight = pfm.bottom - pfm.top;
            // Image height is split around a point a quarter of the text height above the
            // baseline: a 40px image with 32px text gives ascent -28 and descent 12.
            int half = (rect.bottom - rect.top) / 2;
            int b = singleGraphicHeight / 4;
            int bot = half - b;
            fm.top = fm.ascent = -(half + b);
            fm.bottom = bot;
            fm.descent = bot;
        }
        // The right edge equals the width only when the bounds start at x 0.
        return rect.right;
    }
}
