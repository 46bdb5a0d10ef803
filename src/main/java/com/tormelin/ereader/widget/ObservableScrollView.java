/*
 * Reports scroll steps and a three-state scroll status for a ScrollView. onTouchEvent tracks
 * whether a finger is down, and onScrollChanged forwards every step with that flag, moving the
 * state to touch scroll while touching. When the finger lifts, a scrolling view switches to fling
 * and idleCheck polls the offset every 50 ms until two readings match, then reports idle.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener every scroll step (and whether a finger drives it) and when
 * the scrolling state changes: idle, touch scroll, fling.
 */
public class ObservableScrollView extends ScrollView {
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(ObservableScrollView view, int scrollState);

        void onScrollChanged(ObservableScrollView view, boolean isTouch, int l, int t, int oldl, int oldt);
    }

    private OnScrollListener listener;
    private boolean touching;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Offset seen by the last poll; idle is declared only when the offset 50 ms later is still the
     * same.
     */
    private int lastScrollY;
    /** After the finger lifts, checks every 50 ms whether the fling has stopped. */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    private void setScrollState(int state) {
        // Each step of a drag asks for touch scroll again; this guard makes the listener hear it
        // once.
        if (scrollState == state) return;
        scrollState = state;
        if (listener != null) listener.onScrollStateChanged(this, state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // A new touch drops any pending poll, so a fling caught by the finger is not
                // reported idle during the drag.
                removeCallbacks(idleCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A tap that never scrolled leaves the state idle. A lift that ends a drag reports
                // fling even if nothing keeps moving, and the first poll then turns it idle 50 ms
                // later.
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                // The baseline is taken at the lift, so the first poll compares the offset 50 ms
                // after it.
                lastScrollY = getScrollY();
                postDelayed(idleCheck, 50);
                break;
        }
        // The ScrollView still handles every event; the switch above only observes it.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touching) setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        if (listener != null) listener.onScrollChanged(this, touching, l, t, oldl, oldt);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pending poll would otherwise still run after the view leaves the window.
        removeCallbacks(idleCheck);
    }
}
