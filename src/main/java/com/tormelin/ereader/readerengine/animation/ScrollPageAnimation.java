/*
 * Scrolls pages vertically: a tap scrolls one screen up or down and a drag is followed by a fling
 * at the measured speed. onTouchEvent feeds a VelocityTracker and chooses between the two.
 * scrollToDirection and startAnimation both drive the shared scroller. drawFrame lets pageRenderer
 * update from the scroll and draw the visible content through a single full-screen bitmap.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class ScrollPageAnimation extends PageAnimation {

    public VelocityTracker velocityTracker;
    public Bitmap pageBitmap;

    public ScrollPageAnimation(int screenWidth, int screenHeight,
                        int offsetX, int offsetY, int statHeight, View view, Listener listener) {
        super(screenWidth, screenHeight, offsetX, offsetY, statHeight, view, listener);

        pageRenderer.reset();

        // One bitmap of screen size serves every index that getPageBitmap is asked for.
        pageBitmap = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * 自动滚动
     */
    public void scrollToDirection(Direction direction) {
        // Zeroing the start and touch points makes drawFrame's distance begin at 0 for this
        // scroll.
        setStartPoint(0, 0);
        setTouchPoint(0, 0);

        switch (direction) {
            case NEXT:
                super.startAnimation();
                // Moves content up by the view height less 300 pixels, over 300 ms, so part of the
                // old screen stays in view.
                scroller.startScroll(0, 0, 0, -viewHeight + 300, 300);
                break;
            case PREV:
                super.startAnimation();
                scroller.startScroll(0, 0, 0, viewHeight - 300, 300);
                break;
        }
    }

    /*
     * 甩动
     */
    @Override
    public synchronized void startAnimation() {
        super.startAnimation();
        // The fling starts at the current touch y with the last computed velocity, bounded to ten
        // view heights either way.
        scroller.fling(0, (int) touchY, 0, (int) velocityTracker.getYVelocity(), 0, 0, -viewHeight * 10, viewHeight * 10);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The tracker is created on the first event of a gesture and released on up or cancel.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        setTouchPoint(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                isScrolling = false;
                setStartPoint(x, y);
                // A new touch stops any running fling or auto scroll.
                abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves the slop square the gesture stays a drag until the next
                // down.
                if (!isMoved)
                    isMoved = !(Math.abs(downX - x) <= slop && Math.abs(downY - y) <= slop);
                velocityTracker.computeCurrentVelocity(1000); // 单位：像素/秒
                isScrolling = true;
                view.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isScrolling = false;
                if (!isMoved) {
                    // While content is loading a tap is ignored.
                    if (listener.isLoading())
                        return;

                    // A tap goes to the previous page only in the left half when a previous page
                    // exists.
                    if (x > screenWidth / 2 || !listener.hasPrev()) {
                        //下一页
                        scrollToDirection(Direction.NEXT);
                    } else {
                        //上一页
                        scrollToDirection(Direction.PREV);
                    }
                } else {
                    // Runs before the tracker is recycled below, since the fling reads its
                    // velocity.
                    startAnimation();
                }

                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
    }

    @Override
    public Bitmap getPageBitmap(int index) {
        return pageBitmap;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // How far the finger has moved since the previous frame; a positive value means it moved
        // up.
        float distance = (lastY - touchY);

        pageRenderer.updateScroll(canvas);

        canvas.save();
        // Drawing is shifted by the view offset and clipped to the view area, so content cannot
        // draw outside it.
        canvas.translate(0, viewOffsetY);
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        pageRenderer.drawScrollFrame(canvas, distance);
        canvas.restore();
    }

    @Override
    public boolean isAnimating() {
        // Always false.
        return false;
    }

    @Override
    public void abortAnimation() {
        // isScrolling is cleared only when a scroll was actually running.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            isScrolling = false;
        }
    }
}
