/*
 * Horizontal slide in which the outgoing and incoming pages move side by side. drawMoving splits
 * the view at an offset derived from finger travel and copies matching slices of two cached
 * bitmaps through source and destination rects. startAnimation then scrolls touchX over the rest
 * of the distance, taking time in proportion to it.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 平移翻页动画
 */
public class SlidePageAnim extends HorizonPageAnim {
    /**
     * Rects start page-sized; drawMoving changes only one edge of each, so the other edges keep
     * these values.
     */
    public Rect nextSrcRect = new Rect(0, 0, pageWidth, pageHeight);
    public Rect nextDstRect = new Rect(0, 0, pageWidth, pageHeight);
    public Rect currSrcRect = new Rect(0, 0, pageWidth, pageHeight);
    public Rect currDstRect = new Rect(0, 0, pageWidth, pageHeight);

    public SlidePageAnim(int w, int h, View pageView, OnPageChangeListener listener) {
        super(w, h, pageView, listener);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        boolean turnPage = canTurnPage();
        int posN = getPageIndex();
        if (turnPage) {
            // Turn branch: with viewWidth 1080, downX 900 and touchX 600 the offset is 780, so the
            // current page's left 300 px is drawn from x=780 and bitmap 1 from source x=300 fills
            // the left side.
            int offset = (int) (viewWidth - downX + touchX);
            if (offset > viewWidth) {
                offset = viewWidth;
            }

            nextSrcRect.left = viewWidth - offset;
            nextDstRect.right = offset;

            currSrcRect.right = viewWidth - offset;
            currDstRect.left = offset;

            canvas.drawBitmap(pageBitmaps.get(posN), currSrcRect, currDstRect, null);
            canvas.drawBitmap(pageBitmaps.get(1), nextSrcRect, nextDstRect, null);
        } else {
            int offset = (int) (touchX - downX);
            // Dragging back past the start clamps the offset to 0 and moves the anchor, so the
            // slide measures again from the finger's current position.
            if (offset < 0) {
                offset = 0;
                downX = touchX;
            }
            nextSrcRect.left = viewWidth - offset;
            nextDstRect.right = offset;

            currSrcRect.right = viewWidth - offset;
            currDstRect.left = offset;

            canvas.drawBitmap(pageBitmaps.get(1), currSrcRect, currDstRect, null);
            canvas.drawBitmap(pageBitmaps.get(posN), nextSrcRect, nextDstRect, null);
        }
    }

    @Override
    public void startAnimation() {
        int dis;
        if (canTurnPage()) {
            if (isDirectionLocked) {
                int offset = (int) (viewWidth - downX + touchX);
                if (offset > viewWidth) {
                    offset = viewWidth;
                }
                // Locked turn: scrolls the remaining distance to the full offset; with offset 780
                // on a 1080 view that is 300.
                dis = viewWidth - offset;
            } else
                dis = -(int) (touchX + (viewWidth - downX));
        } else {
            if (!isDirectionLocked)
                dis = (int) (viewWidth - (touchX - downX));
            else
                dis = - Math.abs(((int) (touchX - downX)));
        }

        // Duration scales with distance, using integer division; 300 px on a 1080-wide view gives
        // 90000/1080 = 83 ms.
        int duration = 300 * Math.abs(dis) / viewWidth;

        scroller.startScroll((int) touchX, 0, dis, 0, duration);
        super.startAnimation();
    }
}
