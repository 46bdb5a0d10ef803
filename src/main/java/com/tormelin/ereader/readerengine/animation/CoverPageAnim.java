package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 覆盖翻页动画: the turning page slides over the page beneath, which stays still.
 */
public class CoverPageAnim extends SlidePageAnim {
    public final Paint shadowPaint = new Paint();

    public CoverPageAnim(int w, int h, View pageView, OnPageChangeListener listener) {
        super(w, h, pageView, listener);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        int posN = getPageIndex();
        int offset;
        if (canTurnPage()) {
            // the current page leaves to the left and uncovers the next one
            offset = Math.min(viewWidth, (int) (viewWidth - downX + touchX));
            canvas.drawBitmap(pageBitmaps.get(posN), 0, 0, null);
            drawCover(canvas, 1, offset);
        } else {
            // the previous page comes back over the current one
            offset = Math.max(0, (int) (touchX - downX));
            canvas.drawBitmap(pageBitmaps.get(1), 0, 0, null);
            drawCover(canvas, posN, offset);
        }
    }

    /**
     * Draws the right-hand part of the covering page, offset px wide, at the left edge, with a
     * shadow along its edge.
     */
    public void drawCover(Canvas canvas, int index, int offset) {
        if (offset <= 0) {
            return;
        }
        currSrcRect.set(viewWidth - offset, 0, viewWidth, viewHeight);
        currDstRect.set(0, 0, offset, viewHeight);
        canvas.drawBitmap(pageBitmaps.get(index), currSrcRect, currDstRect, null);
        int shadowWidth = Math.min(30, viewWidth - offset);
        if (shadowWidth > 0) {
            shadowPaint.setShader(new LinearGradient(offset, 0, offset + shadowWidth, 0,
                    0x66000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(offset, 0, offset + shadowWidth, viewHeight, shadowPaint);
        }
    }
}
