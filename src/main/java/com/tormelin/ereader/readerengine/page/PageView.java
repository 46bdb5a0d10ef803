/*
 * Hosts a paged book reader: it sizes itself from layout, builds one page animation for the chosen
 * mode, and hands page drawing, turning and chapter events to a page loader that is reused while
 * it exists. After an edge-swipe guard, touches go to the loader's own handler first, then to tap
 * and long-press logic, and finally to the animation, so swipes, taps and programmatic turns all
 * move through the same PageAnimation instance. A long press marks a character as a new selection.
 * The selection fields (first and last char, mode, txtLines) are shared by touch handling,
 * getSelectData and the drawing methods, and onDraw paints the selection over the page only while
 * no animation runs and the finger has not moved. createPageLoader and onSizeChanged must both
 * have run before initPageAnimation builds anything.
 */
package com.tormelin.ereader.readerengine.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tormelin.app.ereader.R;
import com.tormelin.ereader.core.util.DisplayUtil;
import com.tormelin.ereader.core.util.NotchUtil;
import com.tormelin.ereader.readerengine.ReadBookControl;
import com.tormelin.ereader.readerengine.animation.CoverPageAnim;
import com.tormelin.ereader.readerengine.animation.HorizonPageAnim;
import com.tormelin.ereader.readerengine.animation.NonePageAnim;
import com.tormelin.ereader.readerengine.animation.PageAnimation;
import com.tormelin.ereader.readerengine.animation.ScrollPageAnim;
import com.tormelin.ereader.readerengine.animation.SimulationPageAnim;
import com.tormelin.ereader.readerengine.animation.SlidePageAnim;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the animation's page-change callbacks mostly by forwarding them to the page loader or
 * its callback, so the animation never talks to the loader directly.
 */
public class PageView extends View implements PageAnimation.OnPageChangeListener {
    /**
     * Receives tap and selection events; ACTION_DOWN calls it without a null check, so it must be
     * set before the first touch.
     */
    public TouchListener touchListener;

    public APageLoader pageLoader;
    /**
     * Built by initPageAnimation and stays null until both a size and a loader exist; the null
     * checks in drawing and touch code cover that window.
     */
    public PageAnimation pageAnimation;
    /**
     * Set by onSizeChanged; zero means no layout has happened yet, which initPageAnimation treats
     * as not ready.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Becomes true on the first onSizeChanged and goes back to false if the loader fails to
     * resize; the refresh methods, drawPage and drawCurrentPage return early while it is false.
     */
    public boolean initialized;

    /**
     * Read from the activity in createPageLoader; initPageAnimation adds it to the scroll
     * animation's top value when the status bar is shown.
     */
    public int statusBarHeight = 0;
    public int notchHeight = 0;

    /**
     * Set when a gesture starts with edge flags or within 5 dp of the display's top or bottom;
     * while set, each event is consumed and ignored until UP or CANCEL clears it.
     */
    public boolean edgeTouch = false;
    public ReadBookControl readBookControl = ReadBookControl.Companion.getInstance();

    public Paint paint = null;
    public int selectColor = getResources().getColor(R.color.read_selected_text_background_color);
    /**
     * Reused by drawSelectPath and reset by clearSelection and by taps that drop a selection;
     * drawSelectLines builds its own local Path instead.
     */
    public Path path = new Path();
    /**
     * Either end of the selection may have the lower index; getSelectData orders the two ends by
     * index before walking the lines.
     */
    public TxtChar firstSelectTxtChar = null;
    public TxtChar lastSelectTxtChar = null;
    /**
     * Posted on ACTION_DOWN and run 1000 ms later unless a move past slop, an UP or a CANCEL
     * removes it first.
     */
    public Runnable longPressRunnable;
    /**
     * True once the long press fired in the current gesture; a still UP keeps the selection only
     * when it is true.
     */
    public boolean longPressed = false;
    /**
     * Down position in view pixels; the long press only selects when both values are positive, so
     * a press at x 0 or y 0 selects nothing.
     */
    public int touchDownX = 0;
    public int touchDownY = 0;
    public SelectMode selectMode = SelectMode.Normal;
    /**
     * Ascent plus descent of the loader's content paint, refreshed on each touch; used for the
     * corner radii of fallback highlight boxes. Example: ascent -30 and descent 8 give 38, so
     * radii 9.5 and 19.
     */
    public float textLineHeight = 0;
    /**
     * Middle third of the width and middle 80% of the height; a still tap inside it opens the menu
     * or drops a selection instead of turning a page. Example: 1080 by 2000 gives 360,200 to
     * 720,1800.
     */
    public RectF centerRect = null;
    /**
     * Set once the finger passes the touch slop from the down point; it cancels the long press and
     * hides selection drawing until the next down.
     */
    public boolean moved = false;

    /**
     * Rebuilt by getSelectData with only the selected chars of each line; drawSelectLines and
     * getSelectStr read it.
     */
    public List<TxtLine> txtLines = new ArrayList<>();
    /**
     * The current page's lines as of the last getSelectData call.
     */
    public List<TxtLine> selectLines = null;

    /**
     * PressSelectText draws only the pressed char, the two move modes draw the whole range through
     * getSelectData, and Normal draws no selection.
     */
    public enum SelectMode {
        Normal, PressSelectText,
        SelectMoveForward, SelectMoveBack
    }

    /**
     * Callbacks fired from onTouchEvent and the long-press runnable; each accepted ACTION_DOWN
     * fires onSelectionStart and onSelectionEnd around passing the event to the animation.
     */
    public interface TouchListener {
        void onCenterTap();

        void onBackgroundTap();

        void onSelectionStart();

        void onSelectionEnd();
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Called from the constructor after field initializers have run, so selectColor already holds
     * the resource color when the paint takes it.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(19);
        paint.setColor(selectColor);
        // Runs on the UI thread through postDelayed. It needs a listener, triggers the view's
        // long-click handling, and for a positive down point makes the char under it both ends of
        // a new selection.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (touchListener != null) {
                    PageView.this.performLongClick();
                    if (touchDownX > 0 && touchDownY > 0) {
                        longPressed = true;
                        // getCharAt shifts y by the scroll offset, so in scroll mode the lookup
                        // matches the content as currently drawn.
                        TxtChar txtChar = getCharAt(touchDownX, touchDownY);
                        firstSelectTxtChar = txtChar;
                        lastSelectTxtChar = txtChar;
                        selectMode = SelectMode.PressSelectText;
                        touchListener.onBackgroundTap();
                    }
                }
            }
        };
    }

    /**
     * Drives a programmatic page turn: stops any running scroll, asks the loader whether the
     * target page can be reached, and if so places the animation's start and touch point at the
     * edge offset it reports for that direction on the bottom row, then starts it. Synchronized on
     * the view so two turn requests cannot interleave that setup. The casts require a
     * HorizonPageAnim, which is why showPrevPage and showNextPage route scroll mode elsewhere.
     */
    public final synchronized void turnPage(final PageAnimation.Direction direction) {
        if (pageAnimation == null) {
            return;
        }
        pageAnimation.stopScroll();
        int offset;
        switch (direction) {
            case NEXT:
                // When the next page can't be reached, the animation's page mode is set to true
                // and the turn is dropped without starting anything.
                if (!isPageReady(0)) {
                    ((HorizonPageAnim) pageAnimation).setPageMode(true);
                    return;
                }
                offset = pageAnimation.getOffsetFor(direction);
                // Start and touch point coincide at y = screenHeight, as if a press began at the
                // bottom edge and has not moved yet.
                pageAnimation.setStartPoint(offset, screenHeight);
                pageAnimation.setDirection(direction);
                pageAnimation.setTouchPoint(offset, screenHeight);
                break;
            case PREV:
                if (!isPageLoaded()) {
                    ((HorizonPageAnim) pageAnimation).setPageMode(true);
                    return;
                }
                offset = pageAnimation.getOffsetFor(direction);
                pageAnimation.setStartPoint(offset, screenHeight);
                pageAnimation.setDirection(direction);
                pageAnimation.setTouchPoint(offset, screenHeight);
                break;
            default:
                return;
        }
        ((HorizonPageAnim) pageAnimation).setPageMode(false);
        ((HorizonPageAnim) pageAnimation).setAutoTurn(false);
        pageAnimation.startAnimation();
    }

    /**
     * Replaces the animation with one for the given mode, or does nothing before layout or before
     * a loader exists; any mode not listed falls to the simulation animation. If a constructor
     * throws, the error is printed and the previous animation stays in place. Only the scroll
     * animation receives the computed top and popupBgColor.
     */
    public void initPageAnimation(PageAnimation.Mode mode, int tintColor, int popupBgColor) {
        try {
            if (screenWidth == 0 || screenHeight == 0) return;
            if (pageLoader == null) return;
            boolean isTopMargin = readBookControl.getHideStatusBar();
            // top is tintColor plus statusBarHeight unless the status bar is hidden.
            int top = !isTopMargin ? tintColor + statusBarHeight : tintColor;
            switch (mode) {
                case COVER:
                    pageAnimation = new CoverPageAnim(screenWidth, screenHeight, this, this);
                    break;
                case SLIDE:
                    pageAnimation = new SlidePageAnim(screenWidth, screenHeight, this, this);
                    break;
                case NONE:
                    pageAnimation = new NonePageAnim(screenWidth, screenHeight, this, this);
                    break;
                case SCROLL:
                    // Example: tintColor 40 and statusBarHeight 60 with the status bar shown give
                    // a top of 100; with it hidden, top stays 40.
                    pageAnimation = new ScrollPageAnim(screenWidth, screenHeight, 0, top, popupBgColor, this, this);
                    break;
                default:
                    pageAnimation = new SimulationPageAnim(screenWidth, screenHeight, this, this);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isAnimating() {
        return pageAnimation != null && pageAnimation.isStarted();
    }

    /**
     * Reports whether the loader has a next page; hasNextPage delegates here.
     */
    public final boolean isLoadingPage() {
        return pageLoader.hasNextPage();
    }

    public boolean isPrepared() {
        return initialized;
    }

    /**
     * True while an animation runs or scrolling is enabled; ACTION_DOWN then returns the event
     * unhandled. Needs a non-null animation.
     */
    public boolean canScroll() {
        return pageAnimation.isStarted() || pageAnimation.isScrollEnabled();
    }

    /**
     * Reports whether the loader has a previous page; hasPrevPage delegates here.
     */
    public final boolean isLoaderReady() {
        return pageLoader.hasPrevPage();
    }

    /**
     * Refreshes status bar and notch heights on each call but builds a PageLoaderDefault only when
     * none exists; an existing loader is returned as is, ignoring the new book info and callback.
     */
    public APageLoader createPageLoader(Activity activity, ReadPageBookInfo bookInfo, APageLoader.Callback mCallback) {
        statusBarHeight = DisplayUtil.INSTANCE.getStatusBarHeight(activity);
        notchHeight = NotchUtil.getNotchHeight(activity);
        if (pageLoader != null) {
            return pageLoader;
        } else {
            pageLoader = new PageLoaderDefault(activity, this, bookInfo, mCallback);
        }
        // If layout already ran, the new loader gets the size now, since onSizeChanged only passes
        // it to a loader that existed at that moment.
        if (screenWidth != 0 || screenHeight != 0) {
            pageLoader.onSizeChanged(screenWidth, screenHeight);
        }
        return pageLoader;
    }

    /**
     * Wraps the loader's canTurnToPrev; turnPage uses it for PREV and isChapterEnd returns it.
     */
    public final boolean isPageLoaded() {
        return pageLoader.canTurnToPrev();
    }

    /**
     * Wraps canTurnToNext with the given direction; turnPage passes 0 for NEXT and isPageCached
     * passes its own argument.
     */
    public final boolean isPageReady(int direction) {
        return pageLoader.canTurnToNext(direction);
    }

    /**
     * Converts view y to page y by subtracting the scroll distance, the inverse of the translate
     * in onDraw. Example: a touch at y 500 with scroll distance -120 asks the loader for y 620.
     */
    public TxtChar getCharAt(float x, float y) {
        return pageLoader.getCharAt(x, (y - getContentOffsetY()));
    }

    /**
     * Null without an animation; the refresh methods pass the result straight to the loader.
     */
    public Bitmap getPageBitmap(int direction) {
        return pageAnimation == null ? null : pageAnimation.getBitmap(direction);
    }

    /**
     * Exceptions are printed so a bad selection state never stops the rest of the frame from
     * drawing.
     */
    public final void drawSelection(Canvas canvas) {
        try {
            if (selectMode == SelectMode.PressSelectText) {
                drawSelectPath(canvas);
            } else if (selectMode == SelectMode.SelectMoveForward) {
                drawSelectionWithData(canvas);
            } else if (selectMode == SelectMode.SelectMoveBack) {
                drawSelectionWithData(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints one highlight per non-empty line of txtLines: a layout selection path when the line
     * has a valid layout, otherwise a rounded box around the chars' corner points.
     */
    public final void drawSelectLines(Canvas canvas) {
        for (TxtLine line : txtLines) {
            ArrayList<TxtChar> chars = line.getChars();
            if (chars.isEmpty()) {
                continue;
            }
            int startIndex;
            int endIndex;
            if (line.getLayout() == null || !line.isLayoutValid()) {
                // Extremes start at opposite ends so the first char sets every edge; the check
                // below drops any box still inverted.
                float minX = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE;
                float minY = Float.MAX_VALUE;
                float maxY = -Float.MAX_VALUE;
                for (TxtChar txtChar : chars) {
                    minX = Math.min(minX, txtChar.getTopLeftPosition().x);
                    minY = Math.min(minY, txtChar.getTopLeftPosition().y);
                    maxX = Math.max(maxX, txtChar.getTopRightPosition().x);
                    maxY = Math.max(maxY, txtChar.getBottomRightPosition().y);
                }
                if (minX > maxX || minY > maxY) {
                    continue;
                }
                RectF selectRect = new RectF(minX, minY, maxX, maxY);
                // Corner radii are a quarter of the line height on x and a half on y.
                canvas.drawRoundRect(selectRect, textLineHeight / 4, textLineHeight / 2, paint);
            } else {
                // The range runs from the smallest start (lineIndex) to the largest end (columnIndex) of the
                // chars. Both ends are clamped to the layout's text length, and an empty or
                // inverted range draws nothing.
                startIndex = Integer.MAX_VALUE;
                endIndex = 0;
                for (TxtChar txtChar : chars) {
                    startIndex = Math.min(startIndex, txtChar.getLineIndex());
                    endIndex = Math.max(endIndex, txtChar.getColumnIndex());
                }
                startIndex = Math.min(startIndex, line.getLayout().getText().length());
                endIndex = Math.min(endIndex, line.getLayout().getText().length());
                if (startIndex >= endIndex) {
                    continue;
                }
                Path path = new Path();
                //获取需要高亮的Path
                line.getLayout().getSelectionPath(startIndex, endIndex, path);
                // The selection path comes back in layout coordinates, so it is shifted by the
                // line's offsets onto the page.
                path.offset(line.getOffsetX(), line.getOffsetY());
                //绘制高亮文字
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Draws the quad through the four corners of the first selected char, the highlight used in
     * PressSelectText mode where both ends start as the same char.
     */
    public final void drawSelectPath(Canvas canvas) {
        if (lastSelectTxtChar != null) {
            path.reset();
            path.moveTo(firstSelectTxtChar.getTopLeftPosition().x, firstSelectTxtChar.getTopLeftPosition().y);
            path.lineTo(firstSelectTxtChar.getTopRightPosition().x, firstSelectTxtChar.getTopRightPosition().y);
            path.lineTo(firstSelectTxtChar.getBottomRightPosition().x, firstSelectTxtChar.getBottomRightPosition().y);
            path.lineTo(firstSelectTxtChar.getBottomLeftPosition().x, firstSelectTxtChar.getBottomLeftPosition().y);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Has the loader render into the animation's bitmap for the direction, then requests a redraw;
     * before the first layout it does nothing. The Next and Prev variants below do the same.
     */
    public void refreshCurrentPage(int direction) {
        if (!initialized) return;
        if (pageLoader != null) pageLoader.drawPageBitmap(getPageBitmap(direction), direction);
        invalidate();
    }

    /**
     * Rebuilds txtLines from the current page on each frame before painting, so the highlight
     * follows the ends as they are changed.
     */
    public final void drawSelectionWithData(Canvas canvas) {
        if (firstSelectTxtChar != null && lastSelectTxtChar != null) {
            getSelectData();
            drawSelectLines(canvas);
        }
    }

    public void refreshNextPage(int direction) {
        if (!initialized) return;
        if (pageLoader != null) pageLoader.drawPageBitmap(getPageBitmap(direction), direction);
        invalidate();
    }

    public void refreshPrevPage(int direction) {
        if (!initialized) return;
        if (pageLoader != null) pageLoader.drawPageBitmap(getPageBitmap(direction), direction);
        invalidate();
    }

    /**
     * Drops both ends, returns to Normal mode and redraws; txtLines keeps its last contents until
     * the next getSelectData.
     */
    public void clearSelection() {
        firstSelectTxtChar = null;
        lastSelectTxtChar = null;
        selectMode = PageView.SelectMode.Normal;
        path.reset();
        invalidate();
    }

    /**
     * Scroll mode turns through the scroll animation's own turnPage, since the generic path casts
     * to HorizonPageAnim.
     */
    public void showPrevPage() {
        if (pageAnimation instanceof ScrollPageAnim) {
            ((ScrollPageAnim) pageAnimation).turnPage(PageAnimation.Direction.PREV);
            return;
        }
        turnPage(PageAnimation.Direction.PREV);
    }

    public void showNextPage() {
        if (pageAnimation instanceof ScrollPageAnim) {
            ((ScrollPageAnim) pageAnimation).turnPage(PageAnimation.Direction.NEXT);
            return;
        }
        turnPage(PageAnimation.Direction.NEXT);
    }

    /**
     * Lets the animation have the loader draw the content offset by distance, skipped before
     * layout.
     */
    @Override
    public void drawPage(Canvas canvas, float distance) {
        if (!initialized) return;
        if (pageLoader != null) pageLoader.scrollPage(canvas, distance);
    }

    @Override
    public void onAnimationStart() {
        pageLoader.callback.onBookStart();
    }

    /**
     * Answers the animation with the loader's previous-page availability; hasNextPage below does
     * the same for the next page.
     */
    @Override
    public boolean hasPrevPage() {
        return isLoaderReady();
    }

    @Override
    public boolean hasNextPage() {
        return isLoadingPage();
    }

    /**
     * Exceptions from the loader are printed so one failed page draw does not break onDraw.
     */
    @Override
    public void drawCurrentPage(Canvas canvas) {
        if (!initialized) return;
        if (pageLoader != null) try {
            pageLoader.drawCurrentPage(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEnd() {
        pageLoader.callback.requestRefresh();
    }

    /**
     * Passes the new turn direction to the loader's onPageTurn.
     */
    @Override
    public void onDirectionChanged(PageAnimation.Direction orientation) {
        pageLoader.onPageTurn(orientation);
    }

    /**
     * Returns the loader's canTurnToPrev result via isPageLoaded.
     */
    @Override
    public boolean isChapterEnd() {
        return isPageLoaded();
    }

    @Override
    public boolean isPageCached(int direction) {
        return isPageReady(direction);
    }

    @Override
    public void onPageRestored() {
        invalidate();
    }

    @Override
    public void onPageSelected() {
        pageLoader.callback.requestRefresh();
    }

    @Override
    public void onChapterLoaded() {
        pageLoader.callback.onChapterChanged(pageLoader.getCurrentChapterIndex());
    }

    /**
     * Android calls this during drawing; letting the animation advance its scroller here keeps a
     * turn moving frame by frame.
     */
    @Override
    public void computeScroll() {
        if (pageAnimation != null) {
            pageAnimation.computeScroll();
        }
        super.computeScroll();
    }

    /**
     * Scroll distance of the animation, 0 without one; onDraw translates selection drawing by it
     * and getCharAt subtracts it.
     */
    public int getContentOffsetY() {
        return pageAnimation == null ? 0 : pageAnimation.getScrollDistance();
    }

    public TxtChar getFirstSelectTxtChar() {
        return firstSelectTxtChar;
    }

    public TxtChar getLastSelectTxtChar() {
        return lastSelectTxtChar;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public PageView.SelectMode getSelectMode() {
        return selectMode;
    }

    /**
     * Returns the joined text of each line in txtLines, or the first char's data when the lines
     * were never built, and an empty string when nothing is selected or reading fails. txtLines
     * only holds a range after a move-mode draw ran getSelectData.
     */
    public String getSelectStr() {
        try {
            if (firstSelectTxtChar == null) {
                return "";
            }
            if (txtLines.size() == 0) {
                return String.valueOf(firstSelectTxtChar.getData());
            }
            StringBuilder selectTexts = new StringBuilder();
            for (TxtLine line : txtLines) {
                selectTexts.append(line.getText());
            }
            return selectTexts.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Stops and detaches the animation, then drops loader and animation; after that, touches are
     * consumed without effect until createPageLoader and initPageAnimation run again.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pageAnimation != null) {
            pageAnimation.stopScroll();
            pageAnimation.detachView();
        }
        pageLoader = null;
        pageAnimation = null;
    }

    /**
     * Only the scroll animation draws over the view's default drawing; other modes paint the frame
     * themselves. The selection goes on top in content coordinates, shifted by the scroll offset,
     * and only while at rest.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (pageAnimation instanceof ScrollPageAnim) {
                super.onDraw(canvas);
            }
            if (pageAnimation != null) {
                pageAnimation.onDraw(canvas);
            }
            if (selectMode != PageView.SelectMode.Normal && !isAnimating() && !moved) {
                canvas.save();
                canvas.translate(0, getContentOffsetY());
                drawSelection(canvas);
                canvas.restore();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the size, marks the view ready and resizes the loader; if that throws, initialized
     * goes back to false and centerRect is left as it was.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = w;
        screenHeight = h;
        initialized = true;
        try {
            if (pageLoader != null) pageLoader.onSizeChanged(w, h);
            centerRect = new RectF(screenWidth / 3F, screenHeight / 10F, screenWidth * 2 / 3F, screenHeight * 9 / 10F);
        } catch (Throwable e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    /**
     * Consumes events once a loader and an animation exist, except an ACTION_DOWN during a running
     * or scroll-enabled animation, which returns false; with either missing, events are consumed
     * and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageAnimation == null) return true;
        if (pageLoader == null) return true;

        Paint.FontMetrics metrics = pageLoader.contentPaint.getFontMetrics();
        textLineHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);

        if (edgeTouch) {
            // 判断手势的拦截
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                edgeTouch = false;
            }
            return true;
        }

        // 获取触碰坐标
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // 交给popwindow处理(如果popwindow消费了，则不传递到底层)
        if (pageLoader.handleTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down means the view receives no further events of this
                // gesture.
                if (canScroll()) return false;
                if (event.getEdgeFlags() != 0) {
                    edgeTouch = true;
                    return true;
                } else {
                    // Presses within 5 dp of the display's top or bottom, in raw screen
                    // coordinates, are treated like edge swipes. Example: heightPixels 2400 and 5
                    // dp = 15 px mark raw y below 15 or above 2385.
                    if (event.getRawY() < DisplayUtil.INSTANCE.dpToPx(getContext(), 5) || event.getRawY() > (getContext().getResources().getDisplayMetrics().heightPixels - DisplayUtil.INSTANCE.dpToPx(getContext(), 5))) {
                        edgeTouch = true;
                        return true;
                    }
                }

                // 移动归零
                pageAnimation.moveTouchPoint(x, y);
                touchDownX = x;
                touchDownY = y;
                moved = false;
                // The long-press timer (1000 ms) is armed only when text can be selected and the
                // chapter status is FINISH. It is cancelled on MOVE beyond slop, on UP and on
                // CANCEL.
                if (readBookControl.getCanSelectText()) {
                    if (pageLoader.getCurrentStatus() == TxtChapter.Status.FINISH) {
                        postDelayed(longPressRunnable, 1000);
                    }
                }
                // A down always resets longPressed and the mode to Normal, so an earlier selection
                // stops drawing, though its chars stay set.
                longPressed = false;
                touchListener.onSelectionStart();
                pageAnimation.onTouchEvent(event);
                selectMode = PageView.SelectMode.Normal;
                touchListener.onSelectionEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                pageAnimation.moveTouchPoint(x, y);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moved) {
                    // Once the slop is passed, moved stays true until the next down.
                    moved = Math.abs(touchDownX - event.getX()) > touchSlop || Math.abs(touchDownY - event.getY()) > touchSlop;
                }
                if (moved) {
                    // A real drag cancels the pending long press and feeds the animation; moves
                    // within the slop are not passed on.
                    removeCallbacks(longPressRunnable);
                    pageAnimation.onTouchEvent(event);
                    pageLoader.callback.requestRefresh();
                }
                break;
            case MotionEvent.ACTION_UP: {
                pageAnimation.moveTouchPoint(x, y);
                pageAnimation.reset();
                removeCallbacks(longPressRunnable);
                if (!moved) {
                    // A still tap in the center opens the menu when nothing is selected; otherwise
                    // it drops the selection, unless this gesture was the long press that made it.
                    if (centerRect.contains(x, y)) {
                        if (firstSelectTxtChar == null) {
                            if (touchListener != null) {
                                touchListener.onCenterTap();
                            }
                        } else {
                            if (path != null && longPressed == false) {
                                firstSelectTxtChar = null;
                                path.reset();
                                invalidate();
                            }
                        }
                        return true;
                    }
                    // Still taps outside the center go on to turn pages only if click turning is
                    // on, and in scroll mode only if scroll click paging isn't disabled.
                    if (!readBookControl.getCanClickToTurnPage()) {
                        return true;
                    }
                    if (pageAnimation instanceof ScrollPageAnim && readBookControl.getDisableScrollClickPage()) {
                        return true;
                    }
                }
                // A still tap with a selection clears it instead of turning; a drag, or a tap with
                // nothing selected, goes to the animation.
                if (firstSelectTxtChar != null && !moved) {
                    if (longPressed == false) {
                        firstSelectTxtChar = null;
                        path.reset();
                        invalidate();
                    }
                } else {
                    pageAnimation.onTouchEvent(event);
                }
                break;
            }
            // A cancel resets the animation and drops the pending long press like an UP, but still
            // feeds the event to the animation.
            case MotionEvent.ACTION_CANCEL:
                pageAnimation.moveTouchPoint(x, y);
                pageAnimation.reset();
                removeCallbacks(longPressRunnable);
                pageAnimation.onTouchEvent(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 获取选择数据
     */
    private void getSelectData() {
        // Walks the current page's lines in order and copies into txtLines each line's layout data
        // plus the chars from the lower-index end up to and including the higher one. Lines before
        // the start are added with no chars, and the walk stops after the end's line; if the start
        // index never matches, each line is added empty. Without a current page, txtLines is left
        // untouched. Both ends must be non-null.
        TxtPage pageItem = pageLoader.getCurrentPage();
        if (pageItem != null) {
            selectLines = pageItem.getTxtLines();
        } else {
            return;
        }

        // Ordering by index makes the walk work whichever way the selection was dragged. Example:
        // first at 40 and last at 12 give start 12 and end 40.
        TxtChar startChar = firstSelectTxtChar.getIndex() <= lastSelectTxtChar.getIndex() ? firstSelectTxtChar : lastSelectTxtChar;
        TxtChar endChar = startChar == firstSelectTxtChar ? lastSelectTxtChar : firstSelectTxtChar;
        Boolean isStart = false;
        Boolean isEnd = false;
        txtLines.clear();

        for (TxtLine item : selectLines) {
            TxtLine lineObj = new TxtLine();
            lineObj.setLayout(item.getLayout());
            lineObj.setOffsetX(item.getOffsetX());
            lineObj.setOffsetY(item.getOffsetY());
            lineObj.setLayoutValid(item.isLayoutValid());
            ArrayList<TxtChar> chars = item.getChars();
            for (TxtChar txtChar : chars) {
                // When start and end are the same char, this branch adds it and finishes the walk
                // at once.
                if (!isStart) {
                    if (txtChar.getIndex() == startChar.getIndex()) {
                        isStart = true;
                        lineObj.getChars().add(txtChar);
                        if (txtChar.getIndex() == endChar.getIndex()) {
                            isEnd = true;
                            break;
                        }
                    }
                } else if (txtChar.getIndex() != endChar.getIndex()) {
                    lineObj.getChars().add(txtChar);
                } else {
                    isEnd = true;
                    if (!lineObj.getChars().contains(txtChar)) {
                        lineObj.getChars().add(txtChar);
                    }
                    break;
                }
            }
            txtLines.add(lineObj);
            // Lines after the end are not copied, so txtLines ends at the line holding the end
            // char.
            if (isStart && isEnd) {
                break;
            }
        }
    }

    public void setFirstSelectTxtChar(TxtChar firstSelectTxtChar) {
        this.firstSelectTxtChar = firstSelectTxtChar;
    }

    public void setLastSelectTxtChar(TxtChar lastSelectTxtChar) {
        this.lastSelectTxtChar = lastSelectTxtChar;
    }

    /**
     * Only the two move modes rebuild txtLines when drawn; PressSelectText draws just the first
     * char.
     */
    public void setSelectMode(PageView.SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
