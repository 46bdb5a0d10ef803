/*
 * Abstract base for page-turn animations in the reader view: it holds the page geometry, the
 * finger path, the turn direction, state flags and a Scroller with a linear interpolator that
 * drives animated movement. Subclasses handle touch events and drawing, and the listener supplies
 * page availability and does the page drawing. A gesture normally runs startTurn, then
 * setStartPoint and setTouchPoint as the finger moves, then startAnimation; after that
 * computeScroll, called each frame, copies the scroller position into the touch point until it
 * finishes, then resets and reports the end. When isRtl is set, canTurn, isPageTurned and
 * isMovingForward swap their tests so that forward is mirrored.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.tormelin.app.ereader.R;
import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager;
import com.tormelin.ereader.readerengine.ReadBookControl;

public abstract class PageAnimation {
    public ReadBookControl readBookControl = ReadBookControl.Companion.getInstance();
    //动画方向
    public Direction direction = Direction.NONE;
    //正在移动
    public boolean isMoving = false;
    //正在动画
    public boolean isRunning = false;
    //加锁防止状态混乱
    public boolean isAnimating = false;
    //检查方向是否锁定
    public boolean isDirectionLocked = false;

    public int offsetX = 0;
    public int offsetY = 0;
    //开始点击后是否移动，是否消耗掉
    public boolean isMoved = false;
    public boolean isPressed = false;
    public boolean isCancelled = false;


    public enum Mode {
        /**
         * Names are read from string resources when the enum is first used, so
         * CDApplication.appContext must already be set by then.
         */
        COVER(CDApplication.appContext.getString(R.string.page_mode_cover)), SIMULATION(CDApplication.appContext.getString(R.string.page_mode_simulation)), SLIDE(CDApplication.appContext.getString(R.string.page_mode_slide)), SCROLL(CDApplication.appContext.getString(R.string.page_mode_scroll)), NONE(CDApplication.appContext.getString(R.string.page_mode_none));

        private String name;

        Mode(String name) {
            this.name = name;
        }

        /**
         * The order matches the indices of getPageMode, so position i in this array maps back to
         * getPageMode(i).
         */
        public static String[] getAllPageMode() {
            return new String[]{COVER.name, SIMULATION.name, SLIDE.name, SCROLL.name, NONE.name};
        }

        /**
         * Any index outside 0 to 4 falls through to COVER.
         */
        public static Mode getPageMode(int index) {
            switch (index) {
                case 0: {
                    return COVER;
                }
                case 1: {
                    return SIMULATION;

                }
                case 2: {
                    return SLIDE;

                }
                case 3: {
                    return SCROLL;
                }
                case 4: {
                    return NONE;
                }
            }

            return COVER;
        }

        @Override
        @NonNull
        public String toString() {
            return name;
        }
    }


    // 翻页方向
    public enum Direction {
        /**
         * All three constants pass true, so isHorizontal is currently true for every direction.
         */
        NONE(true), NEXT(true), PREV(true);

        public final boolean isHorizontal;

        Direction(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }

    public int viewWidth, viewHeight;
    public int marginTop;
    //Scroller进行滑动，提供动画过程中的目标位置
    public Scroller scroller;
    //拖拽、绘制页面
    public View pageView;

    public float touchX, touchY, lastX, lastY, downX, downY;

    public int pageWidth, pageHeight;

    public OnPageChangeListener pageChangeListener;

    public final boolean isRtl;

    public interface OnPageChangeListener {
        boolean hasPrevPage();

        boolean hasNextPage();

        boolean isPageCached(int position);

        boolean isChapterEnd();

        void onPageSelected();

        void onChapterLoaded();

        void onDirectionChanged(Direction direction);

        void drawPage(Canvas canvas, float offset);

        void drawCurrentPage(Canvas canvas);

        void onAnimationStart();

        void onAnimationEnd();

        void onPageRestored();
    }

    public PageAnimation(int w, int h, View pageView, OnPageChangeListener pageChangeListener) {
        this(w, h, 0, 0, 0, pageView, pageChangeListener);
    }

    /**
     * Padding is taken from both sides and margins from top and bottom; for example w=1080,
     * padding 40 gives pageWidth 1000, and h=1920 with margins 100 and 80 gives pageHeight 1740.
     * The RTL flag is read once here and stays fixed for this instance.
     */
    public PageAnimation(int w, int h, int width_padding, int margin_top, int margin_bottom, View pageView, OnPageChangeListener pageChangeListener) {
        viewWidth = w;
        viewHeight = h;
        marginTop = margin_top;
        pageWidth = w - width_padding * 2;
        pageHeight = h - margin_top - margin_bottom;
        this.pageView = pageView;
        this.pageChangeListener = pageChangeListener;
        isRtl = CDLanguageBizManager.INSTANCE.isCurrentRtlLanguage();
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());
    }

    /**
     * Base value is 0; ScrollPageAnim returns marginTop.
     */
    public int getScrollDistance() {
        return 0;
    }

    public abstract Bitmap getBitmap(int position);

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void onDraw(Canvas canvas);

    public abstract boolean isScrollEnabled();

    public abstract void stopScroll();

    public void startAnimation() {
        isRunning = true;
        isMoving = true;
        pageView.invalidate();
    }

    public void moveTouchPoint(float targetX, float targetY) {
        setTouchPoint(targetX, targetY);
    }

    public void endAnimation() {
        isAnimating = false;
    }

    /**
     * 设置 downX, downY, lastX, lastY
     */
    public void setStartPoint(float x, float y) {
        this.lastX = this.downX = x;
        this.lastY = this.downY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * 设置 lastX, lastY, touchX, touchY
     */
    public void setTouchPoint(float x, float y) {
        // The previous touch point moves into lastX and lastY first, so lastY - touchY is the
        // movement since the last call, which ScrollPageAnim draws as its offset.
        this.lastX = touchX;
        this.lastY = touchY;
        this.touchX = x;
        this.touchY = y;
    }

    public void computeScroll() {
        // While the scroller runs, each frame moves the touch point, schedules a redraw and calls
        // onPageRestored.
        if (scroller.computeScrollOffset()) {
            setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            pageView.postInvalidate();

            pageChangeListener.onPageRestored();
            return;
        }

        // scroller.isFinished() 移动结束调用
        if (isMoving) {
            if (isScrollEnabled()) {
                pageChangeListener.onDirectionChanged(direction);
            }
            reset();

            pageChangeListener.onAnimationEnd();
        }
    }

    public void reset() {
        isMoving = false;
        isRunning = false;
        setDirection(Direction.NONE);
    }

    public boolean isStarted() {
        return isRunning;
    }

    /**
     * With the always-next setting on, every click counts as a turn; otherwise, on a 1080-wide
     * view the half is 540, so a click at x=700 is true in LTR and false in RTL.
     */
    public boolean isPageTurned(float clickX) {
        if (readBookControl.getClickAlwaysNextPage()) {
            return true;
        }

        float half = viewWidth / 2.f;
        return isRtl ? clickX < half : clickX > half;
    }

    public boolean isMovingForward(float dx) {
        // A negative dx, a finger moving left, is forward in LTR; RTL needs a positive dx.
        return isRtl ? dx > 0 : dx < 0;
    }

    public boolean isMovingNow() {
        return isMoving;
    }

    public boolean isRtlLayout() {
        return isRtl;
    }

    /**
     * Only NEXT can turn in LTR and only PREV in RTL; NONE never turns.
     */
    public final boolean canTurn(Direction direction) {
        if (direction == Direction.NONE) return false;
        if (isRtl) {
            return direction == Direction.PREV;
        }
        return direction == Direction.NEXT;
    }

    public boolean canTurnPage() {
        return this.canTurn(direction);
    }

    /**
     * 开始一次触摸，重置状态并记录起点
     */
    public void startTurn(int x, int y) {
        // While isAnimating is true a new touch does not reset state; only endAnimation clears the
        // flag and allows the next gesture to start.
        if (!isAnimating) {
            setDirection(Direction.NONE);
            offsetX = 0;
            offsetY = 0;
            isMoved = isCancelled = isPressed = isRunning = isDirectionLocked = false;
            setStartPoint(x, y);
            isAnimating = true;
        }
    }

    /**
     * 获取指定方向的边偏移量
     */
    public int getOffsetFor(Direction direction) {
        // Returns the full view width for the direction that canTurn accepts and 0 for any other.
        return this.canTurn(direction) ? this.viewWidth : 0;
    }

    public void detachView() {
        // After this, methods that reach pageView, such as startAnimation, computeScroll and
        // onTouchEvent, must not be called.
        pageView = null;
    }
}
