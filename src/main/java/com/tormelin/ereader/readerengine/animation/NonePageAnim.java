/*
 * Turns pages with no motion. drawMoving keeps the current page on screen, and startAnimation
 * starts a zero-distance, zero-duration scroll at touchX, so the turn has nothing to animate
 * before it completes.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * 无动画翻页: the page changes at once when the finger lifts.
 */
public class NonePageAnim extends HorizonPageAnim {

    public NonePageAnim(int w, int h, View pageView, OnPageChangeListener listener) {
        super(w, h, pageView, listener);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        canvas.drawBitmap(pageBitmaps.get(1), 0, 0, null);
    }

    @Override
    public void startAnimation() {
        scroller.startScroll((int) touchX, 0, 0, 0, 0);
        super.startAnimation();
    }
}
