/*
 * A replacement span that draws its text at an optional fixed size in sp and centers it vertically
 * within the line. Both measuring and drawing use a copy of the incoming paint sized by
 * createScaledPaint. Width therefore matches the drawn size, and the caller's paint is never
 * resized.
 */
package com.tormelin.ereader.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.util.DisplayUtil;

public class VerticalAlignAbsoluteSizeTextSpan extends ReplacementSpan {

    // 字体大小
    public int textSizeSp = -1;

    public VerticalAlignAbsoluteSizeTextSpan() {
    }

    public VerticalAlignAbsoluteSizeTextSpan(int textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    // 创建指定字体大小的画笔副本
    public final TextPaint createScaledPaint(@NonNull Paint paint) {
        // Works on a copy so the shared text paint keeps its size for the rest of the line.
        TextPaint textPaint = new TextPaint(paint);
        if (textSizeSp != -1) {
            textPaint.setTextSize(DisplayUtil.INSTANCE.spToPxFloat(CDApplication.baseContext, textSizeSp));
        }
        return textPaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        try {
            final Paint scaledPaint = createScaledPaint(paint);
            final Paint.FontMetricsInt fontMetricsInt = scaledPaint.getFontMetricsInt();
            // Moves the baseline so the text's vertical middle meets the line's middle. With top
            // 0, bottom 60, y 45, ascent -20 and descent 5, this gives (70+5)/2 = 37, less 30, so
            // y becomes 38.
            y = y - ((fontMetricsInt.ascent + y + y + fontMetricsInt.descent) / 2 - (top + bottom) / 2);
            canvas.drawText(text, start, end, x, y, scaledPaint);
        } catch (Exception e) {
        }
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The width is measured with the same resized paint used in draw. fm is left untouched.
        final Paint scaledPaint = createScaledPaint(paint);
        return (int) scaledPaint.measureText(text, start, end);
    }
}
