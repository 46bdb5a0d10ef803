/*
 * Shows the current page bitmap at the origin with no movement between pages.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.view.View;

public class StaticPageAnimation extends BasePageAnimation {
    public StaticPageAnimation(int screenWidth, int screenHeight, View view, Listener listener) {
        super(screenWidth, screenHeight, view, listener);
    }

    @Override
    public void drawPageFrame(Canvas canvas) {
        canvas.drawBitmap(pageBitmaps.get(1), 0, 0, null);
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        // Cleared right after starting, so the turn never counts as scrolling.
        isScrolling = false;
    }
}
