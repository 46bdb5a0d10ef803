package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 仿真翻页动画: the turning page curls back along a vertical fold; the part past the fold shows
 * its back, a pale mirror of the page, over the page beneath.
 */
public class SimulationPageAnim extends SlidePageAnim {
    public final Paint shadowPaint = new Paint();
    public final Paint backPaint = new Paint();

    public SimulationPageAnim(int w, int h, View pageView, OnPageChangeListener listener) {
        super(w, h, pageView, listener);
        backPaint.setAlpha(90);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        int posN = getPageIndex();
        if (canTurnPage()) {
            // The fold starts at the right edge and follows the finger back. Width 1000, down at
            // 800, finger at 500: fold 700. It never passes viewWidth.
            int fold = Math.min(viewWidth, (int) (viewWidth - downX + touchX));
            drawCurl(canvas, 1, posN, fold);
        } else {
            // Page posN curls in from the left edge, and the fold is how far the finger has moved.
            // Down at 100, finger at 400: fold 300. It is never below 0.
            int fold = Math.max(0, (int) (touchX - downX));
            drawCurl(canvas, posN, 1, fold);
        }
    }

    /**
     * The page curling is shown up to fold; the curled-over strip, half the width already turned,
     * lies left of the fold, and the page beneath shows to its right.
     */
    public void drawCurl(Canvas canvas, int curling, int beneath, int fold) {
        canvas.drawBitmap(pageBitmaps.get(beneath), 0, 0, null);
        // With the fold at 0 or less, none of the curling page shows, only the page beneath.
        if (fold <= 0) {
            return;
        }
        currSrcRect.set(0, 0, fold, viewHeight);
        canvas.drawBitmap(pageBitmaps.get(curling), currSrcRect, currSrcRect, null);
        // Half the width right of the fold, but no wider than the fold, so the mirrored strip
        // stays on screen. Width 1000, fold 700: back 150.
        int back = Math.min((viewWidth - fold) / 2, fold);
        if (back > 0) {
            canvas.save();
            // the strip just right of the fold, mirrored onto its left
            canvas.scale(-1, 1, fold, 0);
            nextSrcRect.set(fold, 0, fold + back, viewHeight);
            canvas.drawBitmap(pageBitmaps.get(curling), nextSrcRect, nextSrcRect, backPaint);
            canvas.restore();
            // The back darkens toward the fold.
            shadowPaint.setShader(new LinearGradient(fold - back, 0, fold, 0,
                    0x00000000, 0x55000000, Shader.TileMode.CLAMP));
            canvas.drawRect(fold - back, 0, fold, viewHeight, shadowPaint);
        }
        // The shadow beneath is 40 px wide, narrower near the right edge, and none when the fold
        // reaches viewWidth.
        int shadowWidth = Math.min(40, viewWidth - fold);
        if (shadowWidth > 0) {
            shadowPaint.setShader(new LinearGradient(fold, 0, fold + shadowWidth, 0,
                    0x77000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(fold, 0, fold + shadowWidth, viewHeight, shadowPaint);
        }
    }
}
