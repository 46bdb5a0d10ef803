/*
 * Continuous vertical scrolling: a drag moves the content by each step's change, a release after a
 * drag flings with the tracked velocity, and a tap with no movement scrolls close to a page up or
 * down. onTouchEvent feeds every event to a VelocityTracker and to the touch point. Scroller
 * positions reach touchY through the base computeScroll. onDraw draws the current page and then
 * lets the listener draw the scrolled content, offset by lastY - touchY and clipped to the page
 * area below marginTop.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滚动动画
 */
public class ScrollPageAnim extends PageAnimation {
    /**
     * 速度追踪器，track by finger move
     */
    public VelocityTracker velocityTracker;

    public Bitmap pageBitmap;

    public ScrollPageAnim(int w, int h, int width_padding, int margin_top, int margin_bottom, View pageView, OnPageChangeListener pageChangeListener) {
        super(w, h, width_padding, margin_top, margin_bottom, pageView, pageChangeListener);
        this.pageChangeListener.onAnimationStart();
        // One view-sized bitmap is allocated here, and getBitmap returns it for every position.
        pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
    }

    public void turnPage(Direction direction) {
        // Both points are reset to zero so the scroller starts at y=0 and the first delta is
        // measured from there.
        setStartPoint(0, 0);
        moveTouchPoint(0, 0);
        switch (direction) {
            case NEXT:
                super.startAnimation();
                // Scrolls 300 px short of a full page over 300 ms; for pageHeight 1740 the
                // distance is -1440. A NONE direction starts nothing.
                scroller.startScroll(0, 0, 0, -pageHeight + 300, 300);
                break;
            case PREV:
                super.startAnimation();
                scroller.startScroll(0, 0, 0, pageHeight - 300, 300);
                break;
        }
    }

    /**
     * 回收速度追踪器
     */
    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public synchronized void startAnimation() {
        super.startAnimation();
        // Requires a tracker that has computed velocity; the only caller is ACTION_UP after a
        // drag, and each MOVE computes velocity in px per second.
        int dy = (int) velocityTracker.getYVelocity();
        //次参数：scroller的y开始点，fling到哪一点
        scroller.fling(0, (int) touchY, 0, dy, 0, 0, -10 * pageHeight, 10 * pageHeight);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        int scaledTouchSlop = ViewConfiguration.get(pageView.getContext()).getScaledTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(event);

        // Updated before the switch so every event, including DOWN and UP, shifts lastY and
        // touchY.
        moveTouchPoint(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isMoved = isRunning = false;
                setStartPoint(x, y);
                // A touch during a fling halts it at once.
                stopScroll();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once the finger passes the touch slop on either axis, isMoved stays true until
                // the next DOWN.
                if (!isMoved)
                    isMoved = Math.abs(downX - x) > scaledTouchSlop
                            || Math.abs(downY - y) > scaledTouchSlop;

                velocityTracker.computeCurrentVelocity(1000);
                isRunning = true;

                pageView.postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // 未滑动视为点击翻页，滑动过则惯性滚动
                isRunning = false;
                if (!isMoved) {
                    if (!readBookControl.getCanClickToTurnPage() || readBookControl.getDisableScrollClickPage()) {
                        // This early return skips recycleVelocityTracker, so the tracker stays
                        // alive and keeps collecting into the next gesture.
                        return;
                    }
                    turnPage(isPageTurned(x) ? Direction.NEXT : Direction.PREV);
                } else {
                    startAnimation();
                }
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isRunning = false;
                recycleVelocityTracker();
            }
            break;
        }
    }

    @Override
    public int getScrollDistance() {
        return marginTop;
    }

    @Override
    public Bitmap getBitmap(int position) {
        return pageBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float dy = lastY - touchY;
        pageChangeListener.drawCurrentPage(canvas);
        canvas.save();
        canvas.translate(0, marginTop);
        canvas.clipRect(0, 0, pageWidth, pageHeight);
        pageChangeListener.drawPage(canvas, dy);
        canvas.restore();
    }

    @Override
    public boolean isScrollEnabled() {
        // Returning false means computeScroll never calls onDirectionChanged for this mode.
        return false;
    }

    @Override
    public void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            isRunning = false;
        }
    }
}
