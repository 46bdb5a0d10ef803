package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page turns that move sideways. pageBitmaps holds the previous, current and next page; a finished
 * turn rotates them, so the loader only has to draw the newly exposed neighbour.
 */
public abstract class HorizonPageAnim extends PageAnimation {
    public final List<Bitmap> pageBitmaps = new ArrayList<>();
    // true while a requested turn waits for its page to load
    public boolean pageMode;
    public boolean autoTurn;
    // the gesture's direction and whether it was called off, kept past PageView's reset() on UP
    private Direction touchDirection = Direction.NONE;
    private boolean touchCancelled;
    private float lastMoveX;

    public HorizonPageAnim(int w, int h, View pageView, OnPageChangeListener listener) {
        super(w, h, pageView, listener);
        for (int i = 0; i < 3; i++) {
            pageBitmaps.add(Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565));
        }
    }

    public void setPageMode(boolean pageMode) {
        this.pageMode = pageMode;
    }

    public void setAutoTurn(boolean autoTurn) {
        this.autoTurn = autoTurn;
    }

    /**
     * Index in pageBitmaps of the page the turn leads to.
     */
    public int getPageIndex() {
        return direction == Direction.PREV ? 0 : direction == Direction.NEXT ? 2 : 1;
    }

    public abstract void drawMoving(Canvas canvas);

    /**
     * -1, 0 and 1 give the previous, current and next page.
     */
    @Override
    public Bitmap getBitmap(int position) {
        return pageBitmaps.get(Math.max(-1, Math.min(1, position)) + 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isRunning && direction != Direction.NONE) {
            drawMoving(canvas);
        } else {
            canvas.drawBitmap(pageBitmaps.get(1), 0, 0, null);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTurn((int) x, (int) y);
                touchDirection = Direction.NONE;
                touchCancelled = false;
                lastMoveX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = x;
                touchY = y;
                isMoved = true;
                if (touchDirection == Direction.NONE && !isCancelled) {
                    boolean forward = isMovingForward(x - downX);
                    if (forward ? !pageChangeListener.hasNextPage() : !pageChangeListener.hasPrevPage()) {
                        isCancelled = true;
                    } else {
                        touchDirection = forward ? Direction.NEXT : Direction.PREV;
                        setDirection(touchDirection);
                    }
                }
                if (isCancelled) {
                    return;
                }
                // moving back against the turn calls it off; moving on again resumes it
                if (x != lastMoveX) {
                    touchCancelled = isMovingForward(x - lastMoveX) != (touchDirection == Direction.NEXT);
                    lastMoveX = x;
                }
                isDirectionLocked = touchCancelled;
                setDirection(touchDirection);
                isRunning = true;
                pageView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = x;
                touchY = y;
                if (!isMoved && !isCancelled && event.getAction() == MotionEvent.ACTION_UP) {
                    boolean forward = isPageTurned(x);
                    if (!readBookControl.getCanClickToTurnPage()
                            || (forward ? !pageChangeListener.hasNextPage() : !pageChangeListener.hasPrevPage())) {
                        isCancelled = true;
                    } else {
                        touchDirection = forward ? Direction.NEXT : Direction.PREV;
                        touchCancelled = false;
                    }
                }
                endAnimation();
                if (isCancelled || touchDirection == Direction.NONE) {
                    reset();
                    pageView.invalidate();
                    return;
                }
                setDirection(touchDirection);
                isDirectionLocked = touchCancelled || event.getAction() == MotionEvent.ACTION_CANCEL;
                startAnimation();
                break;
        }
    }

    /**
     * A turn in progress that is not called off ends on the next page.
     */
    @Override
    public boolean isScrollEnabled() {
        return direction != Direction.NONE && !isDirectionLocked;
    }

    @Override
    public void computeScroll() {
        // The last frame of a completed turn: the pages move one place before the loader is told.
        if (isMoving && scroller.isFinished() && isScrollEnabled()) {
            if (direction == Direction.NEXT) {
                Collections.rotate(pageBitmaps, -1);
            } else {
                Collections.rotate(pageBitmaps, 1);
            }
        }
        super.computeScroll();
    }

    @Override
    public void reset() {
        super.reset();
        isDirectionLocked = false;
    }

    @Override
    public void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }
}
