/*
 * Draws a sideways page turn where two page bitmaps slide together, split at a boundary that
 * follows the drag, then hands the scroller the rest of the move. drawPageFrame reads the shared
 * direction, downX and moveDistance fields to place the split. startAnimation works out the
 * remaining distance from the same fields and starts the scroll before the base class takes over.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class CoverAnimation extends BasePageAnimation {
    // 绘制两页时的源区域与目标区域
    public Rect pageRect1 = new Rect(0, 0, viewWidth, viewHeight);
    public Rect pageRect2 = new Rect(0, 0, viewWidth, viewHeight);
    public Rect pageRect3 = new Rect(0, 0, viewWidth, viewHeight);
    public Rect pageRect4 = new Rect(0, 0, viewWidth, viewHeight);

    public CoverAnimation(int screenWidth, int screenHeight, View view, Listener listener) {
        super(screenWidth, screenHeight, view, listener);
    }

    @Override
    public void drawPageFrame(Canvas canvas) {
        if (direction == Direction.NEXT) {
            // dis is how far the split sits from the left edge: with screenWidth 1000, downX 800
            // and moveDistance 500 it is 700, so page 1 from x 300 fills 0..700 and page 2 shows
            // in the space to the right.
            int dis = (int) (screenWidth - downX + moveDistance);
            if (dis > screenWidth)
                dis = screenWidth;

            pageRect1.left = screenWidth - dis;
            pageRect2.right = dis;

            pageRect3.right = screenWidth - dis;
            pageRect4.left = dis;

            canvas.drawBitmap(pageBitmaps.get(2), pageRect3, pageRect4, null);
            canvas.drawBitmap(pageBitmaps.get(1), pageRect1, pageRect2, null);
        } else {
            int dis = (int) (moveDistance - downX);

            // Dragging back past the start point pins the split at 0 and moves downX to the
            // finger, so later moves are measured from there.
            if (dis < 0) {
                dis = 0;
                downX = moveDistance;
            }

            pageRect1.left = screenWidth - dis;
            pageRect2.right = dis;

            pageRect3.right = screenWidth - dis;
            pageRect4.left = dis;

            canvas.drawBitmap(pageBitmaps.get(1), pageRect3, pageRect4, null);
            canvas.drawBitmap(pageBitmaps.get(0), pageRect1, pageRect2, null);
        }
    }

    @Override
    public void startAnimation() {
        int delta = 0;
        if (direction == Direction.NEXT) {
            if (isTurning) {
                int dis = (int) (screenWidth - downX + moveDistance);
                if (dis > screenWidth)
                    dis = screenWidth;
                delta = screenWidth - dis;  // dx
            } else {
                int dis = (int) (moveDistance + (screenWidth - downX));
                delta = -dis;
            }
        } else {
            if (!isTurning) {
                int dis = (int) (screenWidth - (moveDistance - downX));
                delta = dis;
            } else {
                int dis = (int) Math.abs(moveDistance - downX);
                delta = -dis;
            }
        }

        // A full screen width takes 300 ms and shorter moves scale down: delta -700 on a
        // 1000-pixel screen gives 210 ms.
        int duration = Math.abs(delta) * 300 / screenWidth;
        scroller.startScroll((int) moveDistance, 0, delta, 0, duration);
        super.startAnimation();
    }

}
