/*
 * Lays out and paints the pages of a book reader, keeping three chapter slots in chapterHolders
 * (previous, current, next) that are rotated as the reader crosses chapter boundaries and filled
 * by background loads through loaderScope. Reading settings come from ReadBookControl:
 * initPageStyle reads modes and sizes and builds the paints, then setDisplaySize derives margins,
 * header and footer geometry and watermark positions from them and reloads the chapters. In
 * page-flip modes drawPage paints one bitmap per page (background and watermark, header and
 * footer, text, then extra views). In scroll mode drawScrollPage paints a continuous strip and
 * turns pages as the offset crosses page heights. Both paths record a rectangle for every
 * character, which findCharAt later hit-tests, and progress is reported through PageCallback.
 */
package com.tormelin.ereader.readerengine.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.CDConfigs;
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil;
import com.tormelin.ereader.core.util.DateTimeUtil;
import com.tormelin.ereader.core.util.DisplayUtil;
import com.tormelin.ereader.core.util.StringUtil;
import com.tormelin.ereader.core.util.ToastUtil;
import com.tormelin.ereader.model.Chapter;
import com.tormelin.ereader.model.ReadPageWatermark;
import com.tormelin.ereader.readerengine.BookChapterManager;
import com.tormelin.ereader.readerengine.ReadBookControl;
import com.tormelin.ereader.readerengine.animation.PageAnimation;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndBookRecommendPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndFlagPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinItemPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinsBundlePage;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndAdView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndBookRecommendView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndFlagView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeCoinItemView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeCoinsBundleView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeSVIPView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRemoveAdView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndTextLinkRecommendView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBaseView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePopupTaskEntryInfoView;
import com.tormelin.ereader.readerengine.page.additionalpage.PayHintPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndTextLinkRecommendPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRemoveAdPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeSvipPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public abstract class BookPageRenderer {

    public static final Object lock = new Object();
    /**
     * Line advances in pixels, each a spacing from updateTextSizes plus a paint's text size;
     * updateLineMetrics sets them, and pageHeight and the draw loops add them to y after each
     * title line, title block or body line.
     */
    public int paragraphLineHeight;
    public int textLineHeight;
    public int titleParagraphLineHeight;
    public int titleLineHeight;
    /**
     * Content padding in pixels, recomputed only in setDisplaySize; top and bottom already include
     * the header and footer band, so rebuildPage and setPageMode pass on values from the last size
     * change.
     */
    public int paddingRight;
    public int paddingLeft;
    public int paddingBottom;
    public int paddingTop;
    public int titleBottomMargin;
    public int titleTopMargin;
    /**
     * Header and footer geometry filled by setDisplaySize from the tip paint's font metrics;
     * drawPageContent, updatePopupTaskEntry and the battery drawing all position against these
     * values.
     */
    public float tipMargin;
    public float tipBottomBaseline;
    public float tipBottomTop;
    public float tipTopBaseline;
    public float tipTopLineY;
    public float tipHeight;
    public float tipVisibleWidth;
    public float tipRight;
    public float tipLeft;
    public int tipPaddingBottom;
    public int tipPaddingTop;
    /**
     * visibleHeight is the text area height used as the scroll window and as the fallback page
     * height when a page has no measurable height.
     */
    public int visibleHeight;
    public int visibleWidth;
    public int displayHeight;
    public int displayWidth;
    /**
     * Value shown inside the battery outline; only setPageNumber changes it.
     */
    public int batteryLevel;
    public boolean isClose;
    /**
     * Gate for loading and progress saving: while false, setPageIndex shows a loading placeholder,
     * moveToPage and showPageWhenReady return at once, and hasPrevPage or hasNextPageReady(int)
     * report false.
     */
    public boolean isChapterListPrepare;
    /**
     * Paints are rebuilt as new objects on every initTextPaints call, so any reference kept
     * elsewhere keeps the old style.
     */
    public TextPaint chapterEndPaint;
    public TextPaint textPaint;
    public TextPaint titlePaint;
    public TextPaint batteryPaint;
    public TextPaint tipPaint;
    /**
     * Pixel values derived by updateTextSizes from the scaled text sizes and the line and
     * paragraph spacing settings.
     */
    public int textParagraphSpacing;
    public int titleParagraphSpacing;
    public int textLineSpacing;
    public int titleLineSpacing;
    public int chapterEndTextSize;
    public int textSize;
    public int titleSize;
    /**
     * Full-width spaces repeated by the configured indent count for Chinese, or empty otherwise;
     * built in loadFontTypeface.
     */
    public String indent;
    public PageAnimation.Mode pageMode;
    public boolean showStatusInfo;
    public boolean isFullScreen;
    /**
     * Exactly three slots: index 0 previous, 1 current, 2 next. The rotate methods permute the
     * holder objects rather than replacing them, so a captured holder can end up in a different
     * slot.
     */
    public List<ChapterHolder> chapterHolders = new ArrayList<>();
    public ReadBookControl readBookControl = ReadBookControl.Companion.getInstance();
    /**
     * Scope for chapter loads; closeBook cancels it and sets it to null.
     */
    public CoroutineScope loaderScope = CoroutineUtil.INSTANCE.mainCoroutineScope("BookPageLoader");
    /**
     * Scroll state: scrollOffset is how far the current page is scrolled past the top,
     * scrollLineIndex the first line counted as on screen, and isScrollEnd blocks further forward
     * scrolling once the book end is visible.
     */
    public float scrollOffset = 0.0F;
    public int scrollLineIndex = 0;
    public boolean isScrollEnd = false;
    /**
     * Timestamp of the last accepted throttled call, shared by throttledInvalidate and
     * throttledRedraw.
     */
    public long lastClickTime = 0L;
    /**
     * Watermark paint; unlike the text paints it is created once and only its colour and size
     * change between day and night mode.
     */
    public Paint linePaint = new Paint();
    // 水印的 5 组 x/y 坐标
    public int[] pageLineCounts = new int[10];
    public Context context;
    public PageView pageView;
    public ReadPageBookInfo bookInfo;
    public PageCallback pageCallback;
    /**
     * Position in the book: chapter index into the chapter list and zero-based page index inside
     * that chapter; moveToPage copies both into bookInfo.
     */
    public int currentChapterIndex;
    public int currentChapterPageIndex;
    public int oneSp; // 1sp
    public int oneDp; // 1dp
    /**
     * Fixed header text size and battery icon sizes, converted once in the constructor from sp and
     * dp values.
     */
    public int tipTextSize;
    public float tipSpacing;
    public int batteryWidth;
    public int batteryHeight;
    public int batteryHeadWidth;
    public int batteryHeadHeight;

    /**
     * The three holders are created before anything reads a slot, and the dp and sp conversions
     * run before initPageStyle because the tip and battery paints are sized from tipTextSize.
     */
    public BookPageRenderer(Context context, PageView pageView, ReadPageBookInfo bookInfo, PageCallback callback) {
        this.context = context;
        this.pageView = pageView;
        this.bookInfo = bookInfo;
        this.pageCallback = callback;

        // 初始化章节持有者：上一章、当前章、下一章
        for (int i = 0; i < 3; i++) {
            chapterHolders.add(new ChapterHolder());
        }

        // 初始化位置
        currentChapterIndex = bookInfo.getCurrentChapterIndex();
        currentChapterPageIndex = bookInfo.getCurrentChapterPageIndex();
        DisplayUtil util = DisplayUtil.INSTANCE;
        oneSp = util.sp2pxInt(context, 1);
        oneDp = util.dp2pxInt(context, 1);
        tipTextSize = util.sp2pxInt(context, 9);
        tipSpacing = util.dp2px(context, 6);
        batteryWidth = util.dp2pxInt(context, 20);
        batteryHeight = util.dp2pxInt(context, 9);
        batteryHeadWidth = util.dp2pxInt(context, 1);
        batteryHeadHeight = util.dp2pxInt(context, 5);

        // Reads settings and builds the paints; header geometry is not derived until
        // setDisplaySize is called.
        initPageStyle();
    }

    /**
     * Static forwarder used by the success callback of loadChapterAsync to hand a finished chapter
     * to onChapterLoaded.
     */
    public static void addChapterLoaded(BookPageRenderer renderer, TxtChapter chapter) {
        renderer.onChapterLoaded(chapter);
    }

    /**
     * Static forwarder to refreshAfterScroll, used by the load error callback to repaint after a
     * slot is marked ERROR.
     */
    public static void clearChapterHolder(BookPageRenderer renderer) {
        renderer.refreshAfterScroll();
    }

    /**
     * Redraws only when the status bar is drawn by the renderer (full screen with status info);
     * scroll mode repaints the strip in place, page mode rebuilds the adjacent bitmaps.
     */
    public void refreshStatusInfo() {
        if (readBookControl.isFullScreen() && readBookControl.isShowStatusInfo()) {
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.refreshScroll(0);
            } else {
                updateAdjacentPages();
            }
            pageView.invalidate();
        }
    }

    /**
     * Places a finished chapter by its own index relative to the current one, so a load that
     * finishes after the reader has moved lands in the right slot; a chapter more than one away
     * from current is dropped.
     */
    public final void onChapterLoaded(TxtChapter chapter) {
        if (chapter.getChapterIndex() == currentChapterIndex - 1) {
            getPrevHolder().txtChapter = chapter;
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.onScrollChapterLoaded(-1);
            } else {
                pageView.drawPage(-1);
            }
        } else if (chapter.getChapterIndex() == currentChapterIndex) {
            getCurrentHolder().txtChapter = chapter;
            // Keeps a restored page index inside the real page count; for example page 12 of a
            // chapter that paginated to 10 pages becomes page 9.
            if (currentChapterPageIndex >= chapter.getPageCount()) {
                currentChapterPageIndex = chapter.getPageCount() - 1;
            }
            // Repaint first, then report the new chapter and page count, then moveToPage with NONE
            // to save the position and report the page.
            refreshAfterScroll();
            notifyChapterChanged();
            moveToPage(PageAnimation.Direction.NONE);
        } else if (chapter.getChapterIndex() == currentChapterIndex + 1) {
            getNextHolder().txtChapter = chapter;
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.onScrollChapterLoaded(1);
            } else {
                pageView.drawPage(1);
            }
        }
    }

    /**
     * Always redraws the current bitmap, redraws the previous one only when some page exists
     * before it and the next one only when the current chapter is known and a page or chapter
     * follows; for example page 0 of chapter 0 gets no previous bitmap.
     */
    public void updateAdjacentPages() {
        try {
            if (pageMode != PageAnimation.Mode.SCROLL) {
                pageView.drawPage(0);
                TxtChapter currentChapter = getCurrentHolder().txtChapter;

                // 设置前一页（可能是当前章节的前页，或者是前一章的最后页）
                if (currentChapterPageIndex > 0 || (currentChapter != null && currentChapter.getChapterIndex() > 0)) {
                    pageView.drawPage(-1);
                }

                // 设置后一页（可能是当前章节的后页，或者是下一章的第一页）
                if (currentChapter != null &&
                        ((currentChapterPageIndex < currentChapter.getPageCount() - 1) ||
                                (currentChapter.getChapterIndex() < pageCallback.getChapterCount() - 1))) {
                    pageView.drawPage(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the stored size, which recomputes margins and geometry from the current settings
     * and reloads all chapters.
     */
    public void updateSize() {
        setDisplaySize(displayWidth, displayHeight);
    }

    /**
     * Page modes only: repaints the current bitmap so an interrupted animation settles on it.
     */
    public void clearPageAnimation() {
        try {
            if (pageMode != PageAnimation.Mode.SCROLL) {
                pageView.drawPage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBookInfo(ReadPageBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * Stores the value shown in the battery outline. Returns true only when the value changed and
     * the status bar is drawn, in which case the page is repainted; an unchanged value returns
     * false with no redraw.
     */
    public boolean setPageNumber(int newPageNumber) {
        if (this.batteryLevel == newPageNumber) {
            return false;
        }
        this.batteryLevel = newPageNumber;
        if (readBookControl.isFullScreen() && readBookControl.isShowStatusInfo()) {
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.refreshScroll(0);
            } else if (getCurrentHolder().txtChapter != null) {
                updateAdjacentPages();
            }
            pageView.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Used by drawScrollPage to step one page; only -1 and 1 act. At a chapter boundary the slots
     * rotate, the slot that wrapped around is released, and the new neighbour is preloaded, or the
     * new current chapter is loaded if it was never fetched.
     */
    public final void turnPage(int direction) {
        if (direction == -1) {  // 上一页
            if (currentChapterPageIndex > 0) {
                currentChapterPageIndex--;
            } else if (currentChapterIndex > 0) {
                // 跳转到上一章的最后一页
                currentChapterIndex--;
                // After the rotation the previous slot holds the old next chapter, which
                // clearPreviousChapter releases.
                rotateChaptersToPrevious();
                clearPreviousChapter();
                if (getCurrentHolder().txtChapter == null) {
                    // 章节未加载，先加载章节
                    getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
                    currentChapterPageIndex = 0;
                    loadCurrentChapter();
                } else {
                    // The previous chapter was already paginated, so the reader lands on its last
                    // page.
                    currentChapterPageIndex = getCurrentHolder().txtChapter.getPageCount() - 1;
                    preloadPreviousChapter();
                }
            }
        } else if (direction == 1) {  // 下一页
            // Reads the current chapter's page count directly, so the current slot must be
            // non-null here; drawScrollPage creates a placeholder before calling.
            if (currentChapterPageIndex < getCurrentHolder().txtChapter.getPageCount() - 1) {
                currentChapterPageIndex++;
            } else if (currentChapterIndex < bookInfo.getChapterCount() - 1) {
                // 跳转到下一章的第一页
                currentChapterIndex++;
                // After the rotation the next slot holds the old previous chapter, which
                // clearNextChapter releases.
                rotateChaptersToNext();
                clearNextChapter();
                currentChapterPageIndex = 0;
                if (getCurrentHolder().txtChapter == null) {
                    // 章节未加载，先加载章节
                    getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
                    loadCurrentChapter();
                } else {
                    preloadNextChapter();
                }
            }
        }
    }

    public final void rotateChaptersToPrevious() {
        Collections.swap(chapterHolders, 2, 1);
        Collections.swap(chapterHolders, 1, 0);
    }

    public final void rotateChaptersToNext() {
        Collections.swap(chapterHolders, 0, 1);
        Collections.swap(chapterHolders, 1, 2);
    }

    /**
     * The timestamp moves only when a call goes through, so calls within 300 ms of the last
     * accepted one are dropped; for example, accepted at 1000 ms, a call at 1200 ms is dropped and
     * one at 1301 ms runs. throttledRedraw shares the timestamp, so each also throttles the other.
     */
    public void throttledInvalidate() {
        if (System.currentTimeMillis() - lastClickTime > 300L) { // 300ms 内只允许一次
            pageView.invalidatePages();
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Refuses while an animation runs, at the first chapter (after telling the callback) and when
     * the previous slot is neither FINISH nor ERROR. On success it opens the previous chapter at
     * page 0, not its last page.
     */
    public boolean goToPreviousChapter() {
        // 如果正在翻页动画中，禁止切换上一章
        if (pageView.isRunning()) {
            return false;
        }
        if (currentChapterIndex <= 0) {
            pageCallback.onNoPrevChapter();
            return false;
        }
        if (!hasPrevChapterReady()) {
            return false;
        }
        currentChapterIndex--;
        currentChapterPageIndex = 0;
        // Rotate, release the wrapped slot, preload the new previous chapter, report the change,
        // then show and save the page; moveToPage with NONE only records the position.
        rotateChaptersToPrevious();
        clearPreviousChapter();
        preloadPreviousChapter();
        notifyChapterChanged();
        setPageIndex(currentChapterPageIndex);
        moveToPage(PageAnimation.Direction.NONE);
        return true;
    }

    /**
     * Ignored until the chapter list is ready; otherwise the same as setPageIndex.
     */
    public void showPageWhenReady(int targetPage) {
        if (!isChapterListPrepare) {
            return;
        }
        setPageIndex(targetPage);
    }

    /**
     * Same throttle as throttledInvalidate, but asks the view to redraw its pages.
     */
    public void throttledRedraw() {
        if (System.currentTimeMillis() - lastClickTime > 300L) { // 300ms 内只允许一次
            pageView.redrawPages();
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Mirror of goToPreviousChapter: blocked during animation, at the last chapter (callback told)
     * or when the next slot is neither FINISH nor ERROR, and lands on page 0.
     */
    public boolean goToNextChapter() {
        // 如果正在翻页动画中，禁止切换下一章
        if (pageView.isRunning()) {
            return false;
        }
        if (currentChapterIndex + 1 >= bookInfo.getChapterCount()) {
            pageCallback.onNoNextChapter();
            return false;
        }
        if (!hasNextChapterReady()) {
            return false;
        }
        currentChapterIndex++;
        currentChapterPageIndex = 0;
        rotateChaptersToNext();
        clearNextChapter();
        preloadNextChapter();
        notifyChapterChanged();
        setPageIndex(currentChapterPageIndex);
        moveToPage(PageAnimation.Direction.NONE);
        return true;
    }

    /**
     * Discards all three slots so every chapter is loaded and paginated again with the current
     * layout; reinitLayout, setPageMode, rebuildPage and setDisplaySize all end here.
     */
    public void setChapterAndPage(int chapterIndex, int pageIndex) {
        this.currentChapterIndex = chapterIndex;
        this.currentChapterPageIndex = pageIndex;
        clearPreviousChapter();
        clearCurrentChapter();
        clearNextChapter();
        // Repositions the popup entry before drawing starts, since its offset depends on the
        // header geometry.
        updatePopupTaskEntry();
        setPageIndex(pageIndex);
    }

    // 更新字号和行距
    public final void updateTextSizes() {
        // Example with textSize 48 px, line spacing 1.0 and paragraph spacing 1.5: textLineSpacing
        // is 24 and textParagraphSpacing is 36; int casts drop any fraction. chapterEndTextSize is
        // one sp smaller than the body text.
        DisplayUtil util = DisplayUtil.INSTANCE;
        titleSize = util.sp2pxInt(context, readBookControl.getTitleTextSize());
        chapterEndTextSize = (textSize = util.sp2pxInt(context, readBookControl.getTextSize())) - oneSp;
        titleLineSpacing = (int) (titleSize * readBookControl.getLineSpacing() / 2.0F);
        textLineSpacing = (int) (textSize * readBookControl.getLineSpacing() / 2.0F);
        titleParagraphSpacing = (int) (titleSize * readBookControl.getLineSpacing()
                * readBookControl.getParagraphSpacing() / 2.0F);
        textParagraphSpacing = (int) (textSize * readBookControl.getLineSpacing()
                * readBookControl.getParagraphSpacing() / 2.0F);
    }

    // 更新行高
    public final void updateLineMetrics() {
        // Needs the paints from initTextPaints. With the example from updateTextSizes,
        // textLineHeight is 24 + 48 = 72 and paragraphLineHeight is 36 + 48 = 84;
        // titleParagraphLineHeight adds the title paragraph spacing to the body text size.
        titleLineHeight = titleLineSpacing + (int) titlePaint.getTextSize();
        titleParagraphLineHeight = titleParagraphSpacing + (int) textPaint.getTextSize();
        textLineHeight = textLineSpacing + (int) textPaint.getTextSize();
        paragraphLineHeight = textParagraphSpacing + (int) textPaint.getTextSize();
    }

    /**
     * Sizes first because the new paints take them; unlike rebuildPage it does not reread the
     * full-screen, page mode or indent settings.
     */
    public void reinitLayout() {
        updateTextSizes();
        initTextPaints();
        // 重新加载当前章节
        setChapterAndPage(currentChapterIndex, currentChapterPageIndex);
    }

    /**
     * The view receives the current paddings so it knows the content bounds for the new mode.
     */
    public void setPageMode(PageAnimation.Mode mode) {
        this.pageMode = mode;
        this.pageView.setPageMode(mode, paddingTop, paddingBottom);
        setChapterAndPage(currentChapterIndex, currentChapterPageIndex);
    }

    /**
     * A FINISH chapter keeps its content and ignores the error; otherwise the current slot,
     * created if empty, is marked ERROR with the message, which chapterStatusText then shows.
     */
    public void showChapterError(String message) {
        if (getCurrentHolder().txtChapter == null) {
            getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
        }
        if (getCurrentHolder().txtChapter.getStatus() == TxtChapter.Status.FINISH) {
            return;
        }
        getCurrentHolder().txtChapter.setStatus(TxtChapter.Status.ERROR);
        getCurrentHolder().txtChapter.setErrorMessage(message);
        if (pageMode != PageAnimation.Mode.SCROLL) {
            updateAdjacentPages();
        } else {
            pageView.drawPage(0);
        }
        pageView.invalidate();
    }

    public void resetScroll() {
        scrollOffset = 0.0F;
        scrollLineIndex = 0;
        isScrollEnd = false;
    }

    /**
     * Scroll mode jumps back to the top of the current page and repaints; page modes rebuild the
     * adjacent bitmaps instead.
     */
    public final void refreshAfterScroll() {
        if (pageMode == PageAnimation.Mode.SCROLL) {
            resetScroll();
            pageView.invalidate();
        } else {
            updateAdjacentPages();
        }
    }

    /**
     * The old chapter is released but stays in the slot until the new load finishes; the load runs
     * whatever the current status is.
     */
    public void reloadCurrentChapter() {
        ChapterHolder holder = getCurrentHolder();
        if (holder != null) {
            TxtChapter chapter = holder.txtChapter;
            if (chapter != null) {
                chapter.release();
            }
            loadChapterAsync(holder, currentChapterIndex);
        }
    }

    /**
     * Reloads only the neighbours; the current chapter and page stay as they are.
     */
    public void clearAndReload() {
        clearPreviousChapter();
        clearNextChapter();
        preloadPreviousChapter();
        preloadNextChapter();
    }

    /**
     * Like setChapterAndPage with the current position, but without refreshing the popup entry.
     */
    public void resetAndShowPage() {
        clearPreviousChapter();
        clearCurrentChapter();
        clearNextChapter();
        setPageIndex(currentChapterPageIndex);
    }

    /**
     * A failure while releasing is swallowed and the slot is set to null regardless, so the next
     * preload starts from an empty slot.
     */
    public final void clearPreviousChapter() {
        try {
            TxtChapter chapter = getPrevHolder().txtChapter;
            if (chapter != null) {
                chapter.release();
            }
        } catch (Exception e) {
            // 释放失败时直接丢弃
        }
        getPrevHolder().txtChapter = null;
    }

    /**
     * Same as clearPreviousChapter for the next slot.
     */
    public final void clearNextChapter() {
        try {
            TxtChapter chapter = getNextHolder().txtChapter;
            if (chapter != null) {
                chapter.release();
            }
        } catch (Exception e) {
            // 释放失败时直接丢弃
        }
        getNextHolder().txtChapter = null;
    }

    /**
     * Same as clearPreviousChapter for the current slot.
     */
    public final void clearCurrentChapter() {
        try {
            TxtChapter chapter = getCurrentHolder().txtChapter;
            if (chapter != null) {
                chapter.release();
            }
        } catch (Exception e) {
            // 释放失败时直接丢弃
        }
        getCurrentHolder().txtChapter = null;
    }

    /**
     * Full restyle: reread settings, rebuild paints, push the existing paddings to the view and
     * reload; the paddings themselves change only in setDisplaySize.
     */
    public void rebuildPage() {
        initPageStyle();
        pageView.setPageMode(pageMode, paddingTop, paddingBottom);
        setChapterAndPage(currentChapterIndex, currentChapterPageIndex);
    }

    /**  “更多”任务弹窗布局  */
    public final void updatePopupTaskEntry() {
        // The entry is shown only when no targeted countdown is active and the entry info is
        // valid; the view is created once and cached on bookInfo.
        if (!bookInfo.isCurrentTargetedCountDown() && bookInfo.getPopupTaskEntryInfo().isValid()) {
            ReadPagePopupTaskEntryInfoView popupTaskEntryInfoView = bookInfo.getReadPagePopupTaskEntryInfoView();
            if (popupTaskEntryInfoView == null) {
                popupTaskEntryInfoView = new ReadPagePopupTaskEntryInfoView(context);
                bookInfo.setReadPagePopupTaskEntryInfoView(popupTaskEntryInfoView);
            }
            popupTaskEntryInfoView.setData(bookInfo);
            // Measured with no size limit so it takes its natural size.
            popupTaskEntryInfoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int mw = popupTaskEntryInfoView.getMeasuredWidth();
            int mh = popupTaskEntryInfoView.getMeasuredHeight();
            popupTaskEntryInfoView.layout(0, 0, mw, mh);
            // Right-aligned to tipRight and centred on the header baseline; for example a 120 by
            // 40 view with tipRight 1040 and tipTopBaseline 90 gets the offset (920, 70).
            popupTaskEntryInfoView.setOffset(tipRight - mw, tipTopBaseline - mh / 2);
        } else {
            bookInfo.setReadPagePopupTaskEntryInfoView(null);
        }
    }

    /**
     * Needs tipPaint from initTextPaints for the font metrics. Converts the configured dp margins
     * to pixels, derives the header and footer bands, content padding and watermark points, then
     * reloads the chapters so they paginate for the new size.
     */
    public void setDisplaySize(int viewW, int viewH) {
        displayWidth = viewW;
        displayHeight = viewH;
        DisplayUtil util = DisplayUtil.INSTANCE;
        // 重新计算页眉页脚区域
        tipPaddingTop = util.dp2pxInt(context, readBookControl.getTipPaddingTop());
        tipPaddingBottom = util.dp2pxInt(context, readBookControl.getTipPaddingBottom());
        tipLeft = util.dp2pxInt(context, readBookControl.getTipPaddingLeft());
        tipVisibleWidth = (tipRight = displayWidth - util.dp2pxInt(context, readBookControl.getTipPaddingRight())) - tipLeft;
        Paint.FontMetrics fm = tipPaint.getFontMetrics();
        // The header band is the font height plus the top tip padding twice, and the header line
        // sits at its bottom; for example padding 24 and font height 30 give 78.
        tipTopLineY = tipHeight = tipPaddingTop * 2 + (fm.bottom - fm.top);
        // The header baseline is pushed below any notch, then down by the padding and the font's
        // ascent above the baseline.
        tipTopBaseline = pageView.getNotchHeight() + tipPaddingTop + Math.abs(fm.top);
        int height = displayHeight;
        // The footer band is measured up from the bottom edge, with its baseline kept clear of the
        // descent and bottom padding.
        tipBottomTop = height - tipHeight;
        tipBottomBaseline = height - fm.bottom - tipPaddingBottom;
        tipMargin = util.dp2pxInt(context, 16);

        // In full screen the content starts below the notch and the header band; otherwise only
        // the configured top padding applies.
        paddingTop = isFullScreen
                ? pageView.getNotchHeight() + (int) tipHeight + util.dp2pxInt(context, readBookControl.getPaddingTop())
                : util.dp2pxInt(context, readBookControl.getPaddingTop());
        paddingBottom = (int) tipHeight + util.dp2pxInt(context, readBookControl.getPaddingBottom());
        paddingLeft = util.dp2pxInt(context, readBookControl.getPaddingLeft());
        paddingRight = util.dp2pxInt(context, readBookControl.getPaddingRight());
        titleTopMargin = 0;
        titleBottomMargin = util.dp2pxInt(context, 10);
        visibleWidth = displayWidth - paddingLeft - paddingRight;
        int contentHeight;
        int bottomSpace;
        // Both branches subtract the top and bottom padding; outside full screen the status bar
        // height is removed as well. Example: height 2400, top 150, bottom 120 gives 2130 in full
        // screen.
        if (isFullScreen) {
            contentHeight = displayHeight - paddingTop;
            bottomSpace = paddingBottom;
        } else {
            contentHeight = displayHeight - paddingTop - paddingBottom;
            bottomSpace = pageView.getStatusBarHeight();
        }
        visibleHeight = contentHeight - bottomSpace;
        // 更新分页模式对应的高度
        pageView.setPageMode(pageMode, paddingTop, paddingBottom);
        // 水印坐标，按画面尺寸计算
        int[] positions = pageLineCounts;
        // Five watermark points scaled to the view; for a 1080 by 2400 view they are (-54, 1440),
        // (972, 800), (864, 1800), (360, 2100) and (972, 2280). Integer division truncates.
        positions[0] = -viewW / 20;
        int tripleHeight = viewH * 3;
        positions[1] = tripleHeight / 5;
        int nineTenthsWidth = positions[2] = viewW * 9 / 10;
        positions[3] = viewH / 3;
        positions[4] = viewW * 4 / 5;
        positions[5] = tripleHeight / 4;
        positions[6] = viewW / 3;
        positions[7] = viewH * 7 / 8;
        positions[8] = nineTenthsWidth;
        positions[9] = viewH * 19 / 20;
        // Reload last so pagination uses the new padding and visible size.
        setChapterAndPage(currentChapterIndex, currentChapterPageIndex);
    }

    /**
     * 预加载前一章 - 只有在不存在或未完成时才加载
     */
    public void preloadPreviousChapter() {
        // Does nothing without a callback. At the first chapter the slot is cleared. A placeholder
        // is put in an empty slot so the slot is non-null while loading, and any status other than
        // FINISH, including ERROR or LOADING, starts a load.
        if (pageCallback == null) {
            return;
        }
        int prevIndex = currentChapterIndex - 1;
        if (prevIndex < 0) {
            clearPreviousChapter();
            return;
        }
        if (getPrevHolder().txtChapter == null) {
            getPrevHolder().txtChapter = new TxtChapter(prevIndex);
        }
        if (getPrevHolder().txtChapter.getStatus() == TxtChapter.Status.FINISH) {
            return; // 已经加载完成，跳过
        }
        loadChapterAsync(getPrevHolder(), prevIndex);
    }

    /**
     * 预加载后一章 - 只有在不存在或未完成时才加载
     */
    public void preloadNextChapter() {
        // Mirror of preloadPreviousChapter; the upper bound is the callback's chapter count.
        PageCallback callback = pageCallback;
        if (callback == null) {
            return;
        }
        int nextIndex = currentChapterIndex + 1;
        if (nextIndex >= callback.getChapterCount()) {
            // 没有下一章，清空后一章
            clearNextChapter();
            return;
        }
        if (getNextHolder().txtChapter == null) {
            getNextHolder().txtChapter = new TxtChapter(nextIndex);
        }
        if (getNextHolder().txtChapter.getStatus() == TxtChapter.Status.FINISH) {
            return; // 已经加载完成，跳过
        }
        loadChapterAsync(getNextHolder(), nextIndex);
    }

    /**
     * 加载当前章节，并预加载前后章节
     */
    public void loadCurrentChapter() {
        // Returns early when the current chapter is already FINISH, in which case the neighbours
        // are not preloaded either; otherwise it loads the current chapter and then both
        // neighbours.
        if (pageCallback == null) {
            return;
        }
        if (getCurrentHolder().txtChapter == null) {
            getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
        }
        TxtChapter.Status status = getCurrentHolder().txtChapter.getStatus();
        TxtChapter.Status finish = TxtChapter.Status.FINISH;
        if (status == finish) {
            return; // 已经加载完成，跳过
        }
        if (getCurrentHolder().txtChapter.getStatus() != finish) {
            loadChapterAsync(getCurrentHolder(), currentChapterIndex);
        }
        preloadPreviousChapter();
        preloadNextChapter();
    }

    /**
     * 公用的异步加载方法
     */
    public final void loadChapterAsync(ChapterHolder holder, int chapterIndex) {
        // Three callbacks: the first builds the paginated chapter from the chapter info and
        // whether the view is ready, the second hands a non-null result to onChapterLoaded, and
        // the third handles a failure.
        CoroutineUtil.INSTANCE.invokeFromJava(
                loaderScope,
                new Function0<TxtChapter>() {
                    @Override
                    public TxtChapter invoke() {
                        return new ChapterPageBuilder(BookPageRenderer.this)
                                .loadChapter(BookPageRenderer.this.pageCallback.getChapterInfo(chapterIndex),
                                        BookPageRenderer.this.pageView.isPrepared());
                    }
                },
                new Function1<TxtChapter, Unit>() {
                    @Override
                    public Unit invoke(TxtChapter chapter) {
                        // The result is placed by its own chapter index, not by the holder passed
                        // in, so rotations made during the load are handled there.
                        if (chapter != null) {
                            BookPageRenderer.addChapterLoaded(BookPageRenderer.this, chapter);
                        }
                        return null;
                    }
                },
                new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable error) {
                        // The captured holder is the object, not a slot position, so after a
                        // rotation the error lands in whichever slot that holder now occupies; a
                        // FINISH chapter already in it is kept.
                        TxtChapter current = holder.txtChapter;
                        if (current == null || current.getStatus() != TxtChapter.Status.FINISH) {
                            holder.txtChapter = new TxtChapter(chapterIndex);
                            holder.txtChapter.setStatus(TxtChapter.Status.ERROR);
                            holder.txtChapter.setErrorMessage(CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.load_error_msg));
                            BookPageRenderer.clearChapterHolder(BookPageRenderer.this);
                        }
                        return null;
                    }
                }
        );
    }

    /**
     * 移动到指定页面，并保存阅读进度
     */
    public void moveToPage(PageAnimation.Direction direction) {
        // Without a chapter list nothing moves and no progress is saved.
        if (!this.isChapterListPrepare) {
            return;
        }
        try {
            switch (direction) {
                case NEXT:
                    // NEXT inside a chapter only bumps the page index; at the last page it moves
                    // to page 0 of the next chapter if the book has one.
                    if (currentChapterPageIndex < getCurrentHolder().txtChapter.getPageCount() - 1) {
                        currentChapterPageIndex++;
                    } else if (currentChapterIndex < bookInfo.getChapterCount() - 1) {
                        // 跳转到下一章的第一页
                        currentChapterIndex++;
                        currentChapterPageIndex = 0;
                        rotateChaptersToNext();
                        // The rotated-in slot is loaded only if missing or unfinished; the clear
                        // and preload that follow make sure the next slot holds the chapter after
                        // the new current one.
                        if (getCurrentHolder().txtChapter == null ||
                                getCurrentHolder().txtChapter.getStatus() != TxtChapter.Status.FINISH) {
                            loadCurrentChapter();
                        }
                        clearNextChapter();
                        preloadNextChapter();
                        notifyChapterChanged();
                    }
                    // 更新页面动画的位置
                    if (pageMode != PageAnimation.Mode.SCROLL) {
                        pageView.drawPage(1);
                    }
                    break;
                case PREV:
                    if (currentChapterPageIndex > 0) {
                        currentChapterPageIndex--;
                    } else if (currentChapterIndex > 0) {
                        // 跳转到上一章的最后一页
                        currentChapterIndex--;
                        // Reads the previous slot's page count before rotating, so that slot must
                        // be loaded; if it is empty the exception is caught and the position is
                        // not saved.
                        currentChapterPageIndex = getPrevHolder().txtChapter.getPageCount() - 1;
                        rotateChaptersToPrevious();
                        if (getCurrentHolder().txtChapter == null ||
                                getCurrentHolder().txtChapter.getStatus() != TxtChapter.Status.FINISH) {
                            loadCurrentChapter();
                        }
                        // After rotating, the previous slot holds the old next chapter, which is
                        // released and replaced.
                        clearPreviousChapter();
                        preloadPreviousChapter();
                        notifyChapterChanged();
                    }
                    // 更新页面动画的位置
                    if (pageMode != PageAnimation.Mode.SCROLL) {
                        pageView.drawPage(-1);
                    }
                    break;
                default:
                    break;
            }
            // Every accepted direction, NONE included, ends by saving the position into bookInfo
            // and reporting the page.
            bookInfo.setCurrentChapterIndex(currentChapterIndex);
            bookInfo.setCurrentChapterPageIndex(currentChapterPageIndex);
            pageCallback.onPageChange(currentChapterIndex, getPageIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the index first so it survives an unprepared view. Then an empty slot gets a
     * placeholder and a repaint; a FINISH chapter is shown and saved at once; a missing chapter
     * list shows LOADING; an empty list shows CATEGORY_EMPTY; otherwise the current chapter and
     * its neighbours are loaded and the scroll resets.
     */
    public void setPageIndex(int index) {
        // 更新当前页码
        this.currentChapterPageIndex = index;
        if (!pageView.isPrepared()) {
            return;
        }
        if (getCurrentHolder().txtChapter == null) {
            // 创建占位章节
            getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
            refreshAfterScroll();
        } else if (getCurrentHolder().txtChapter.getStatus() == TxtChapter.Status.FINISH) {
            refreshAfterScroll();
            pageView.invalidate();
            moveToPage(PageAnimation.Direction.NONE);
            return;
        }
        if (!isChapterListPrepare) {
            // 章节列表还没准备好，显示加载中
            getCurrentHolder().txtChapter.setStatus(TxtChapter.Status.LOADING);
            refreshAfterScroll();
            pageView.invalidate();
            return;
        }
        if (pageCallback.getChapterCount() <= 0) {
            getCurrentHolder().txtChapter.setStatus(TxtChapter.Status.CATEGORY_EMPTY);
            refreshAfterScroll();
            pageView.invalidate();
            return;
        }
        loadCurrentChapter();
        resetScroll();
    }

    // 非空且不以换行结尾的行，按字符两端对齐绘制
    public final boolean isBlankLine(String line) {
        // For example "abc" gives true, while "abc\n", "" and null give false; true lines are
        // drawn character by character with drawJustifiedLine.
        return line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }

    /**
     * Inside a finished chapter any page after the first is ready. At a chapter boundary the
     * previous slot must be FINISH or ERROR, so an error page can still be flipped to. Returns a
     * boxed Boolean.
     */
    public Boolean hasPrevPageReady() {
        TxtChapter.Status status = getCurrentChapterStatus();
        TxtChapter.Status finish = TxtChapter.Status.FINISH;
        if (status == finish && currentChapterPageIndex > 0) {
            return Boolean.TRUE;
        }
        if (currentChapterIndex > 0) {
            return getPrevHolder().txtChapter != null &&
                    (getPrevHolder().txtChapter.getStatus() == finish ||
                            getPrevHolder().txtChapter.getStatus() == TxtChapter.Status.ERROR);
        }
        return Boolean.FALSE;
    }

    /**
     * FINISH or ERROR both count as ready; an empty or LOADING slot does not.
     */
    public Boolean hasPrevChapterReady() {
        return getPrevHolder().txtChapter != null &&
                (getPrevHolder().txtChapter.getStatus() == TxtChapter.Status.FINISH ||
                        getPrevHolder().txtChapter.getStatus() == TxtChapter.Status.ERROR);
    }

    /**
     * The page count is read only after the status check, which reports LOADING for an empty slot,
     * so an empty slot never reaches getPageCount; at the chapter end the next slot must be FINISH
     * or ERROR.
     */
    public Boolean hasNextPageReady() {
        TxtChapter.Status finish = TxtChapter.Status.FINISH;
        if (getCurrentChapterStatus() == finish &&
                currentChapterPageIndex < getCurrentHolder().txtChapter.getPageCount() - 1) {
            return Boolean.TRUE;
        }
        if (currentChapterIndex + 1 < bookInfo.getChapterCount()) {
            return getNextHolder().txtChapter != null &&
                    (getNextHolder().txtChapter.getStatus() == finish ||
                            getNextHolder().txtChapter.getStatus() == TxtChapter.Status.ERROR);
        }
        return Boolean.FALSE;
    }

    /**
     * Same rule as hasPrevChapterReady for the next slot.
     */
    public Boolean hasNextChapterReady() {
        return getNextHolder().txtChapter != null &&
                (getNextHolder().txtChapter.getStatus() == TxtChapter.Status.FINISH ||
                        getNextHolder().txtChapter.getStatus() == TxtChapter.Status.ERROR);
    }

    // 以两个全角空格开头的行是缩进行
    public boolean isIndentedLine(String styledText) {
        return styledText.length() > 3 && styledText.charAt(0) == '　' && styledText.charAt(1) == '　';
    }

    // 加载字体并初始化画笔
    public final void initTextPaints() {
        Typeface typeface;
        try {
            String fontPath = readBookControl.getFontPath();
            if (!TextUtils.isEmpty(fontPath)) {
                if (fontPath.startsWith("assets://")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath.substring(9));
                } else {
                    typeface = Typeface.createFromFile(fontPath);
                }
            } else {
                typeface = Typeface.DEFAULT;
            }
        } catch (Exception e) {
            // On failure the saved font path is cleared so later calls fall back to the default
            // face without failing again.
            ToastUtil.INSTANCE.showToast(context, com.tormelin.ereader.core.R.string.font_not_found_error, 1);
            readBookControl.setFontPath("");
            typeface = Typeface.DEFAULT;
        }

        // 页眉页脚画笔
        tipPaint = new TextPaint();
        tipPaint.setColor(readBookControl.getTipColor());
        // The header, battery and chapter-end paints use alpha 191 of 255, so they draw slightly
        // translucent.
        tipPaint.setAlpha(191);
        tipPaint.setTextAlign(Paint.Align.LEFT);
        tipPaint.setTextSize(tipTextSize);
        tipPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        tipPaint.setAntiAlias(true);
        tipPaint.setSubpixelText(true);

        // 电池画笔
        batteryPaint = new TextPaint();
        batteryPaint.setColor(readBookControl.getTipColor());
        batteryPaint.setAlpha(191);
        batteryPaint.setAntiAlias(true);
        batteryPaint.setDither(true);
        DisplayUtil util = DisplayUtil.INSTANCE;
        // Battery text is 2 sp smaller than the header text.
        batteryPaint.setTextSize(tipTextSize - util.sp2pxInt(context, 2));

        // 标题画笔
        titlePaint = new TextPaint();
        titlePaint.setColor(readBookControl.getTipColor());
        titlePaint.setTextSize(titleSize);
        titlePaint.setLetterSpacing(readBookControl.getLetterSpacing());
        // Fill-and-stroke with a bold face makes title text heavier than the body.
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setAntiAlias(true);

        // 正文画笔
        textPaint = new TextPaint();
        textPaint.setColor(readBookControl.getTextColor());
        textPaint.setTextSize(textSize);
        textPaint.setLetterSpacing(readBookControl.getLetterSpacing());
        textPaint.setTypeface(Typeface.create(typeface, readBookControl.isTextBold() ? Typeface.BOLD : Typeface.NORMAL));
        textPaint.setAntiAlias(true);

        // 章节结尾提示画笔
        chapterEndPaint = new TextPaint();
        chapterEndPaint.setColor(readBookControl.getTipColor());
        chapterEndPaint.setAlpha(191);
        chapterEndPaint.setTextSize(chapterEndTextSize);
        chapterEndPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        chapterEndPaint.setAntiAlias(true);
        chapterEndPaint.setSubpixelText(true);
        // Centre alignment means drawLineText at displayWidth / 2 centres the end-of-chapter line.
        chapterEndPaint.setTextAlign(Paint.Align.CENTER);

        // Line heights read the new paints' text sizes, so they must be recomputed after the
        // paints.
        updateLineMetrics();

        // 水印画笔
        linePaint.setAntiAlias(true);
        // Night and day mode use different watermark colours and sizes.
        if (readBookControl.isNightMode()) {
            linePaint.setColor(Color.parseColor("#05ffffff"));
            linePaint.setTextSize(util.sp2pxInt(context, 15));
        } else {
            linePaint.setColor(Color.parseColor("#08000000"));
            linePaint.setTextSize(util.sp2pxInt(context, 14));
        }
    }

    // 读取阅读设置：全屏、翻页模式、缩进
    public final void loadFontTypeface() {
        // Status info is shown only in full screen, since outside it showStatusInfo is forced
        // false.
        showStatusInfo = (isFullScreen = readBookControl.isFullScreen()) && readBookControl.isShowStatusInfo();
        pageMode = PageAnimation.Mode.getPageMode(readBookControl.getPageMode());
        if (CDConfigs.INSTANCE.isChineseLanguage()) {
            indent = StringUtil.INSTANCE.repeat(StringUtil.INSTANCE.halfToFull(" "), readBookControl.getIndentCount());
        } else {
            indent = "";
        }
        // Text sizes are refreshed here so initTextPaints, which runs next in initPageStyle, reads
        // current values.
        updateTextSizes();
    }

    // 初始化页面样式
    public final void initPageStyle() {
        // Settings and sizes first, then paints that depend on them.
        loadFontTypeface();
        initTextPaints();
    }

    /**
     * Unlike hasPrevPageReady this only asks whether a page exists, not whether it is loaded.
     */
    public boolean hasPrevPage() {
        if (isNotPrepared()) {
            return false;
        }
        if (getCurrentChapterStatus() == TxtChapter.Status.FINISH &&
                currentChapterPageIndex > 0) {
            return true;
        }
        return currentChapterIndex > 0;
    }

    /**
     * 检查是否有下一页可用
     */
    public boolean hasNextPageReady(int pageCountOffset) {
        // The offset lets callers look further ahead; with 10 pages and index 7, offset 1 gives 8
        // < 9 and true, offset 2 gives 9 < 9, so the answer falls back to whether another chapter
        // exists.
        if (isNotPrepared()) {
            return false;
        }
        if (getCurrentChapterStatus() == TxtChapter.Status.FINISH &&
                (currentChapterPageIndex + pageCountOffset) < getCurrentHolder().txtChapter.getPageCount() - 1) {
            return true;
        }
        return currentChapterIndex + 1 < bookInfo.getChapterCount();
    }

    // 依次把触摸事件交给当前页的附加视图处理
    public boolean handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The action is read but not used; each view receives the whole event.
        event.getAction();
        // Only views on the current page of the current chapter can consume the touch.
        if (getCurrentHolder().txtChapter == null) {
            return false;
        }
        ReadPage page = getCurrentHolder().txtChapter.getPage(currentChapterPageIndex);
        if (page == null) {
            return false;
        }
        // Order decides who wins: end ad, remove-ad, pay hint, book recommendation, text-link
        // recommendation, then the popup entry; the first view to return true stops the search.
        ChapterEndAdPage adPage = page.getChapterEndAdPage();
        if (adPage != null && adPage.getView() != null
                && adPage.getView().handleTouchEvent(x, y, event)) {
            return true;
        }
        ChapterEndRemoveAdPage removeAdPage = page.getChapterEndRemoveAdPage();
        if (removeAdPage != null && removeAdPage.getView() != null
                && removeAdPage.getView().handleTouchEvent(x, y, event)) {
            return true;
        }
        PayHintPage payHintPage = page.getPayHintPage();
        if (payHintPage != null && payHintPage.getView() != null
                && payHintPage.getView().handleTouchEvent(x, y, event)) {
            return true;
        }
        ChapterEndBookRecommendPage bookRecommendPage = page.getChapterEndBookRecommendPage();
        if (bookRecommendPage != null && bookRecommendPage.getView() != null
                && bookRecommendPage.getView().handleTouchEvent(x, y, event)) {
            return true;
        }
        ChapterEndTextLinkRecommendPage textLinkRecommendPage = page.getChapterEndTextLinkRecommendPage();
        if (textLinkRecommendPage != null && textLinkRecommendPage.getView() != null
                && textLinkRecommendPage.getView().handleTouchEvent(x, y, event)) {
            return true;
        }
        return bookInfo.getReadPagePopupTaskEntryInfoView() != null
                && bookInfo.getReadPagePopupTaskEntryInfoView().handleTouchEvent(x, y, event);
    }

    public final String chapterStatusText(TxtChapter chapter) {
        String text;
        // FINISH and any other status give an empty string; ERROR falls back to the generic error
        // text when no message is stored.
        switch (chapter.getStatus()) {
            case LOADING:
                text = CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.loading);
                break;
            case ERROR:
                text = TextUtils.isEmpty(chapter.getErrorMessage())
                        ? CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.load_error)
                        : chapter.getErrorMessage();
                break;
            case EMPTY:
                text = CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.chapter_content_empty);
                break;
            case CATEGORY_EMPTY:
                text = CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.chapter_list_empty);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * 获取上一页
     */
    @Nullable
    public ReadPage getPreviousPage() {
        // Same choice as drawPage for direction -1: the page before in this chapter, or the last
        // page of the previous slot; any exception yields null.
        try {
            if (currentChapterPageIndex > 0) {
                TxtChapter chapter = getCurrentHolder().txtChapter;
                return chapter != null ? chapter.getPage(currentChapterPageIndex - 1) : null;
            } else {
                // 上一章最后一页
                TxtChapter chapter = getPrevHolder().txtChapter;
                return chapter != null ? chapter.getPage(chapter.getPageCount() - 1) : null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Slot objects move on rotation, so fetch the holder again after every page turn instead of
     * keeping it.
     */
    public final ChapterHolder getPrevHolder() {
        return chapterHolders.get(0);
    }

    public TxtChapter.Status getCurrentChapterStatus() {
        // An empty slot is reported as LOADING, which keeps callers from reading its pages.
        return getCurrentHolder().txtChapter != null ? getCurrentHolder().txtChapter.getStatus() : TxtChapter.Status.LOADING;
    }

    // 页面内容高度：标题行 + 正文行
    public final float pageHeight(ReadPage page) {
        // Example: two header lines with titleLineHeight 80 and titleParagraphLineHeight 100 give
        // 180, then two plain lines at 72 and one paragraph end at 84 give 228, 408 in total;
        // title margins and the end-of-chapter line are not counted.
        if (page.getLines().isEmpty()) {
            return 0f;
        }
        float lines = 0f;
        if (page.getPageHeaderLines() > 0) {
            lines += (titleLineHeight * (page.getPageHeaderLines() - 1) + titleParagraphLineHeight);
        }
        for (int i = page.getPageHeaderLines(); i < page.getLineCount(); i++) {
            lines += page.getLineText(i).endsWith("\n") ? paragraphLineHeight : textLineHeight;
        }
        return lines;
    }

    public final float chapterPageHeight(TxtChapter chapter, int pageIndex) {
        // Zero for a null or unfinished chapter or an index out of range, which callers treat as
        // unknown height.
        return chapter != null && chapter.getStatus() == TxtChapter.Status.FINISH && pageIndex >= 0
                && pageIndex < chapter.getPageCount() ? pageHeight(chapter.getPage(pageIndex)) : 0f;
    }

    /**
     * 获取下一页
     */
    @Nullable
    public ReadPage getNextPage() {
        // The current slot's page count is read first, so an empty slot throws and yields null
        // through the catch.
        try {
            if (currentChapterPageIndex + 1 < getCurrentHolder().txtChapter.getPageCount()) {
                TxtChapter chapter = getCurrentHolder().txtChapter;
                return chapter != null ? chapter.getPage(currentChapterPageIndex + 1) : null;
            } else if (currentChapterIndex + 1 < pageCallback.getChapterCount()) {
                // 下一章第一页
                TxtChapter chapter = getNextHolder().txtChapter;
                return chapter != null ? chapter.getPage(0) : null;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public final ChapterHolder getNextHolder() {
        return chapterHolders.get(2);
    }

    /**
     * Zero passes through unchanged so callers can substitute visibleHeight.
     */
    public final float chapterPageHeightWithPadding(TxtChapter chapter, int pageIndex) {
        float pageHeight = chapterPageHeight(chapter, pageIndex);
        if (pageHeight == 0) return pageHeight;
        int lastPageIndex = chapter.getPageCount() - 1;
        // The last page gets room for the end-of-chapter line, which drawScrollPage places one
        // paragraph height down and follows with two more, plus the 60 px gap before the next
        // chapter; for example 408 + 3 × 84 + 60 = 720.
        if (pageIndex == lastPageIndex) {
            pageHeight += 3 * paragraphLineHeight + 60;
        }
        // A single-page chapter is at least half the visible height, so with visibleHeight 2000 a
        // 720 px page becomes 1000.
        if (lastPageIndex <= 0) {
            if (pageHeight < visibleHeight / 2f) {
                pageHeight = visibleHeight / 2f;
            }
        }
        return pageHeight;
    }

    /**
     * 获取当前页
     */
    @Nullable
    public ReadPage getCurrentPage() {
        // Null when the current slot is empty.
        return getCurrentHolder().txtChapter != null
                ? getCurrentHolder().txtChapter.getPage(currentChapterPageIndex) : null;
    }

    @Nullable
    public TxtChapter getCurrentChapter() {
        return getCurrentHolder().txtChapter;
    }

    public int getCurrentChapterPageIndex() {
        return currentChapterPageIndex;
    }

    /**  获取当前章节的下标，对应 bookInfo 章节的下标  */
    public int getCurrentChapterIndex() {
        return this.currentChapterIndex;
    }

    public ChapterHolder getCurrentHolder() {
        return chapterHolders.get(1);
    }

    /**
     * 获取当前页索引
     */
    public int getPageIndex() {
        return currentChapterPageIndex;
    }

    // 以换行结尾的行不绘制换行符
    public final void drawLineText(Canvas canvas, String text, float x, float y, Paint paint) {
        // A trailing newline is not drawn; a string that is only "\n" has end 0 and is drawn
        // whole.
        int length = text.length();
        if (text.endsWith("\n")) {
            int end = length - 1;
            if (end > 0) {
                canvas.drawText(text, 0, end, x, y, paint);
                return;
            }
        }
        canvas.drawText(text, x, y, paint);
    }

    // 逐字绘制一行
    public final void drawJustifiedLine(Canvas canvas, TxtLine line, TextPaint paint, float y) {
        // Starts at the left padding and moves right by each character's stored width, so spacing
        // follows the widths in the line rather than the paint's own measurement; null character
        // data draws nothing but still advances.
        float x = paddingLeft;
        for (int i = 0; i < line.getChars().size(); i++) {
            TxtChar txtChar = line.getChars().get(i);
            String s = txtChar.getCharData();
            if (s == null) {
                s = "";
            }
            drawLineText(canvas, s, x, y, paint);
            x += txtChar.getCharWidth();
        }
    }

    // 绘制当前页或相邻页（direction: -1 上一页，0 当前页，1 下一页）
    public synchronized void drawPage(Bitmap bitmap, int direction) {
        try {
            if (getCurrentHolder().txtChapter == null) {
                getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
            }
            TxtChapter chapter;
            ReadPage page;
            if (direction == 0) {
                chapter = getCurrentHolder().txtChapter;
                page = chapter.getPage(currentChapterPageIndex);
            } else if (direction < 0) {
                if (currentChapterPageIndex > 0) {
                    chapter = getCurrentHolder().txtChapter;
                    page = chapter.getPage(currentChapterPageIndex - 1);
                } else if (getPrevHolder().txtChapter != null) {
                    chapter = getPrevHolder().txtChapter;
                    page = chapter.getPage(chapter.getPageCount() - 1);
                } else {
                    chapter = new TxtChapter(currentChapterIndex + 1);
                    chapter.setStatus(TxtChapter.Status.LOADING);
                    chapter.setErrorMessage(CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.chapter_not_load_finish));
                    page = null;
                }
            } else if (currentChapterPageIndex + 1 < getCurrentHolder().txtChapter.getPageCount()) {
                chapter = getCurrentHolder().txtChapter;
                page = chapter.getPage(currentChapterPageIndex + 1);
            } else if (currentChapterIndex + 1 >= pageCallback.getChapterCount()) {
                chapter = new TxtChapter(currentChapterIndex + 1);
                chapter.setStatus(TxtChapter.Status.ERROR);
                chapter.setErrorMessage(CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.no_next_page));
                page = null;
            } else if (getNextHolder().txtChapter != null) {
                chapter = getNextHolder().txtChapter;
                page = chapter.getPage(0);
            } else {
                chapter = new TxtChapter(currentChapterIndex + 1);
                chapter.setStatus(TxtChapter.Status.LOADING);
                chapter.setErrorMessage(CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.chapter_not_load_finish));
                page = null;
            }
            // Background and header first, then text on top; drawPageText also returns on a null
            // bitmap.
            if (bitmap != null) {
                drawPageBackground(bitmap, chapter, page);
            }
            drawPageText(bitmap, chapter, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 居中绘制章节状态提示文字
    public final void drawStatusText(Canvas canvas, String text, float offset) {
        // StaticLayout wraps the text to the content width, and each wrapped line is then centred
        // horizontally on its own.
        Layout layout = new StaticLayout(text, textPaint, visibleWidth, Layout.Alignment.ALIGN_NORMAL, 0.0F,
                0.0F, false);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            lines.add(text.substring(layout.getLineStart(i), layout.getLineEnd(i)));
        }
        // The block starts a third of the way down; for example height 2400 with two 72 px lines
        // gives (2400 - 144) / 3 = 752. Scroll mode passes an offset so the text moves with the
        // strip.
        float y = (displayHeight - textLineHeight * lines.size()) / 3.0F - offset;
        for (String line : lines) {
            float measureText = textPaint.measureText(line);
            drawLineText(canvas, line, (displayWidth - measureText) / 2.0F, y, textPaint);
            y += (float) textLineHeight;
        }
    }

    // 滚动模式的绘制
    public void drawScrollPage(Canvas canvas, float delta) {
        // 单次滚动距离限制在 ±100 之内
        float step = 100.0F;
        // Clamps each step; 250 becomes 100, -250 becomes -100 and -30 stays -30.
        if (!(delta > 100.0F)) {
            step = -100.0F;
            if (!(delta < -100.0F)) {
                step = delta;
            }
        }
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        // Drawing continues one title line below the window so a partly visible line at the bottom
        // is still drawn.
        float bottom = visibleHeight + titleLineHeight;
        if (getCurrentHolder().txtChapter == null) {
            getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
        }
        // Once the book end is reached only backward steps move the strip.
        if (!isScrollEnd || step < 0.0F) {
            scrollOffset += step;
            isScrollEnd = false;
        }
        // The strip cannot move above the first page of the book.
        if (scrollOffset < 0.0F && currentChapterIndex == 0 && currentChapterPageIndex == 0) {
            scrollOffset = 0.0F;
        }
        float currentHeight = chapterPageHeightWithPadding(getCurrentHolder().txtChapter, currentChapterPageIndex);
        if (!(currentHeight > 0.0F)) {
            currentHeight = visibleHeight;
        }
        boolean pageChanged = false;
        // Example: page height 720 and offset 750 turn one page and leave 30; several pages can be
        // crossed in one step.
        if (step > 0.0F && scrollOffset > currentHeight) {
            while (scrollOffset > currentHeight) {
                turnPage(1);
                scrollOffset -= currentHeight;
                currentHeight = chapterPageHeightWithPadding(getCurrentHolder().txtChapter, currentChapterPageIndex);
                if (!(currentHeight > 0.0F)) {
                    currentHeight = visibleHeight;
                }
                pageChanged = true;
            }
        } else if (step < 0.0F && scrollOffset < 0.0F) {
            // Going back adds the height of the page just turned to; offset -20 with a 900 px
            // previous page becomes 880.
            while (scrollOffset < 0.0F) {
                turnPage(-1);
                float prevHeight = chapterPageHeightWithPadding(getCurrentHolder().txtChapter, currentChapterPageIndex);
                if (!(prevHeight > 0.0F)) {
                    prevHeight = visibleHeight;
                }
                scrollOffset += prevHeight;
                pageChanged = true;
            }
        }
        // Chapter and position are reported once after all turns, not per page.
        if (pageChanged) {
            notifyChapterChanged();
            moveToPage(PageAnimation.Direction.NONE);
        }
        float y = Math.abs(textPaint.ascent()) - scrollOffset;
        int chapterIndex = currentChapterIndex;
        int pageIndex = currentChapterPageIndex;
        // An unfinished current chapter shows its status text and takes one window height, and
        // drawing continues with page 0 of the next chapter.
        if (getCurrentHolder().txtChapter.getStatus() != TxtChapter.Status.FINISH) {
            drawStatusText(canvas, chapterStatusText(getCurrentHolder().txtChapter), scrollOffset);
            y += (float) visibleHeight;
            chapterIndex++;
            pageIndex = 0;
        }
        scrollLineIndex = 0;
        // Lines above two title heights over the top are neither drawn nor boxed but still advance
        // y.
        float top = titleLineHeight * -2;
        boolean lineFound;
        // Scrolled less than one text size into the page, the first line counts as on screen.
        if (scrollOffset < textPaint.getTextSize()) {
            scrollLineIndex = 0;
            lineFound = true;
        } else {
            lineFound = false;
        }
        int charIndex = 0;
        boolean isLastChapterEnd = false;
        while (y < bottom) {
            // Only the current and next slots are drawn; a third chapter stops the loop.
            TxtChapter chapter = (chapterIndex == currentChapterIndex ? getCurrentHolder() : getNextHolder()).txtChapter;
            if (chapter == null || chapterIndex - currentChapterIndex > 1) {
                break;
            }
            if (chapter.getStatus() != TxtChapter.Status.FINISH) {
                // Passing -y as the offset places the status text relative to where this chapter
                // would start.
                drawStatusText(canvas, chapterStatusText(chapter), 0.0F - y);
                y += (float) visibleHeight;
                chapterIndex++;
                pageIndex = 0;
                continue;
            }
            if (chapter.getPageCount() == 0) {
                break;
            }
            ReadPage page = chapter.getPage(pageIndex);
            // An empty page ends the strip.
            if (page.getLines().isEmpty() || y > bottom) {
                break;
            }
            float lineY = y;
            // 标题行
            for (int i = 0; i < page.getPageHeaderLines() && !(lineY > bottom); i++) {
                if (lineY > top) {
                    String s = page.getLineText(i);
                    s.length();
                    drawLineText(canvas, s, 0.0F, lineY, titlePaint);
                    float charX = displayWidth / 2.0F;
                    float charBottom = lineY + titlePaint.getFontMetrics().descent;
                    float charHeight = Math.abs(titleMetrics.ascent) + Math.abs(titleMetrics.descent);
                    if (page.getTxtLines() != null) {
                        // Each character gets four corners: left is the running x, right adds its
                        // width, bottom is the baseline plus descent and top is that minus the
                        // full ascent-to-descent height; indexes count up from 1 across every line
                        // drawn in this call.
                        for (TxtChar txtChar : page.getTxtLines().get(i).getChars()) {
                            float charRight = txtChar.getCharWidth() + charX;
                            Point topLeft = new Point();
                            txtChar.setTopLeftPosition(topLeft);
                            int left = topLeft.x = (int) charX;
                            int charTop = topLeft.y = (int) (charBottom - charHeight);
                            Point bottomLeft = new Point();
                            txtChar.setBottomLeftPosition(bottomLeft);
                            bottomLeft.x = left;
                            int charBottomY = bottomLeft.y = (int) charBottom;
                            Point topRight = new Point();
                            txtChar.setTopRightPosition(topRight);
                            int right = topRight.x = (int) charRight;
                            topRight.y = charTop;
                            Point bottomRight = new Point();
                            txtChar.setBottomRightPosition(bottomRight);
                            bottomRight.x = right;
                            bottomRight.y = charBottomY;
                            charIndex++;
                            txtChar.setIndex(charIndex);
                            charX = charRight;
                        }
                    }
                }
                // The last header line advances by the title paragraph height, the others by the
                // title line height.
                lineY += (float) (i == page.getPageHeaderLines() - 1 ? titleParagraphLineHeight : titleLineHeight);
                // The first line of the current chapter whose bottom passes the threshold becomes
                // scrollLineIndex.
                if (!lineFound && (chapterIndex == currentChapterIndex && lineY > titleParagraphLineHeight)) {
                    scrollLineIndex = i;
                    lineFound = true;
                }
            }
            if (lineY > bottom) {
                break;
            }
            // 正文行
            for (int i = page.getPageHeaderLines(); i < page.getLineCount(); i++) {
                String s = page.getLineText(i);
                s.length();
                if (lineY > bottom) {
                    break;
                }
                // Plain lines are drawn justified character by character, lines ending in a
                // newline are drawn as a single string.
                if (lineY > top) {
                    if (isBlankLine(s)) {
                        drawJustifiedLine(canvas, page.getTxtLines().get(i), textPaint, lineY);
                    } else {
                        drawLineText(canvas, s, paddingLeft, lineY, textPaint);
                    }
                    float charX = paddingLeft;
                    if (isIndentedLine(s)) {
                        charX += Layout.getDesiredWidth(StringUtil.INSTANCE.halfToFull("  "), textPaint);
                    }
                    float charBottom = lineY + textPaint.getFontMetrics().descent;
                    float charHeight = Math.abs(textMetrics.ascent) + Math.abs(textMetrics.descent);
                    if (page.getTxtLines() != null) {
                        for (TxtChar txtChar : page.getTxtLines().get(i).getChars()) {
                            float charRight = txtChar.getCharWidth() + charX;
                            Point topLeft = new Point();
                            txtChar.setTopLeftPosition(topLeft);
                            int left = topLeft.x = (int) charX;
                            int charTop = topLeft.y = (int) (charBottom - charHeight);
                            Point bottomLeft = new Point();
                            txtChar.setBottomLeftPosition(bottomLeft);
                            bottomLeft.x = left;
                            int charBottomY = bottomLeft.y = (int) charBottom;
                            Point topRight = new Point();
                            txtChar.setTopRightPosition(topRight);
                            int right = topRight.x = (int) charRight;
                            topRight.y = charTop;
                            Point bottomRight = new Point();
                            txtChar.setBottomRightPosition(bottomRight);
                            bottomRight.x = right;
                            bottomRight.y = charBottomY;
                            charIndex++;
                            txtChar.setIndex(charIndex);
                            charX = charRight;
                        }
                    }
                }
                // Paragraph-ending lines take the taller paragraph height, matching pageHeight.
                lineY += (float) (s.endsWith("\n") ? paragraphLineHeight : textLineHeight);
                if (!lineFound && chapterIndex == currentChapterIndex && lineY >= paragraphLineHeight) {
                    scrollLineIndex = i;
                    lineFound = true;
                }
            }
            // Returning rather than breaking ends the whole strip here.
            if (lineY > bottom) {
                return;
            }
            // 章节末尾提示
            if (pageIndex == chapter.getPageCount() - 1) {
                String s;
                if (chapterIndex == bookInfo.getChapterCount() - 1) {
                    isLastChapterEnd = pageIndex == currentChapterPageIndex;
                    s = "\u23af \u23af"
                            + CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.all_chapters_has_read)
                            + "\u23af \u23af";
                } else {
                    s = "\u23af \u23af"
                            + CDApplication.RESOURCE_CONTEXT.getString(com.tormelin.ereader.core.R.string.this_chapter_has_read)
                            + "\u23af \u23af";
                }
                float endY = lineY + paragraphLineHeight;
                drawLineText(canvas, s, displayWidth / 2.0F, endY, chapterEndPaint);
                lineY = endY + paragraphLineHeight * 2;
            }
            if (lineY > bottom) {
                return;
            }
            // A single-page chapter is padded to the same minimum height used when turning pages,
            // so drawing and page turns agree.
            if (chapter.getPageCount() == 1) {
                float minHeight = chapterPageHeightWithPadding(chapter, pageIndex);
                if (lineY - y < minHeight) {
                    lineY = y + minHeight;
                }
                if (lineY > bottom) {
                    return;
                }
            }
            // The next chapter starts 60 px lower, the same gap chapterPageHeightWithPadding adds.
            if (pageIndex >= chapter.getPageCount() - 1) {
                y = lineY + 60.0F;
                pageIndex = 0;
                chapterIndex++;
            } else {
                pageIndex++;
                y = lineY;
            }
            // When the book end leaves the following y inside the window, forward scrolling stops
            // until the reader scrolls back.
            if (isLastChapterEnd && y < visibleHeight) {
                isScrollEnd = true;
                return;
            }
        }
    }

    // 绘制页面正文、标题和附加视图
    public final synchronized void drawPageText(Bitmap bitmap, TxtChapter chapter, ReadPage page) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        PageAnimation.Mode mode = pageMode;
        PageAnimation.Mode scrollMode = PageAnimation.Mode.SCROLL;
        if (mode == scrollMode) {
            // In scroll mode the bitmap is cleared to fully transparent before drawing.
            bitmap.eraseColor(0);
        }
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        // Unfinished chapters draw only their status text, so the page may be null in that case.
        if (chapter.getStatus() != TxtChapter.Status.FINISH) {
            drawStatusText(canvas, chapterStatusText(chapter), 0.0F);
        } else {
            // The first baseline sits one ascent down; page modes add the top padding, plus the
            // status bar outside full screen, while scroll mode positions the bitmap itself.
            float y = Math.abs(textMetrics.ascent);
            if (pageMode != scrollMode) {
                y += (float) (readBookControl.isFullScreen() ? paddingTop
                        : pageView.getStatusBarHeight() + paddingTop);
            }
            int charIndex = 0;
            // 标题行
            for (int i = 0; i < page.getPageHeaderLines(); i++) {
                String s = page.getLineText(i);
                // The displayed title goes through convertText, while the recorded boxes follow
                // the page's stored characters.
                String title = BookChapterManager.Companion.convertText(s);
                // The title top margin goes before the first title line, the bottom margin after
                // the last one.
                if (i == 0) {
                    y += (float) titleTopMargin;
                }
                drawLineText(canvas, title, paddingLeft, y, titlePaint);
                if (i == page.getPageHeaderLines() - 1) {
                    y += (float) titleBottomMargin;
                }
                float charX = paddingLeft;
                float charBottom = y + titlePaint.getFontMetrics().descent;
                float charHeight = Math.abs(titleMetrics.ascent) + Math.abs(titleMetrics.descent);
                // Boxes are computed exactly as in drawScrollPage, with indexes counting from 1
                // across the whole page.
                if (page.getTxtLines() != null) {
                    for (TxtChar txtChar : page.getTxtLines().get(i).getChars()) {
                        float charRight = txtChar.getCharWidth() + charX;
                        Point topLeft = new Point();
                        txtChar.setTopLeftPosition(topLeft);
                        int left = topLeft.x = (int) charX;
                        int charTop = topLeft.y = (int) (charBottom - charHeight);
                        Point bottomLeft = new Point();
                        txtChar.setBottomLeftPosition(bottomLeft);
                        bottomLeft.x = left;
                        int charBottomY = bottomLeft.y = (int) charBottom;
                        Point topRight = new Point();
                        txtChar.setTopRightPosition(topRight);
                        int right = topRight.x = (int) charRight;
                        topRight.y = charTop;
                        Point bottomRight = new Point();
                        txtChar.setBottomRightPosition(bottomRight);
                        bottomRight.x = right;
                        bottomRight.y = charBottomY;
                        charIndex++;
                        txtChar.setIndex(charIndex);
                        charX = charRight;
                    }
                }
                y += (float) (i == page.getPageHeaderLines() - 1 ? titleParagraphLineHeight : titleLineHeight);
            }
            // 正文行
            for (int i = page.getPageHeaderLines(); i < page.getLineCount(); i++) {
                String s = page.getLineText(i);
                // A null line is skipped and does not move y.
                if (s != null) {
                    if (isBlankLine(s)) {
                        drawJustifiedLine(canvas, page.getTxtLines().get(i), textPaint, y);
                    } else {
                        drawLineText(canvas, s, paddingLeft, y, textPaint);
                    }
                    float charX = paddingLeft;
                    if (isIndentedLine(s)) {
                        charX += Layout.getDesiredWidth(StringUtil.INSTANCE.halfToFull("  "), textPaint);
                    }
                    float charBottom = textPaint.getFontMetrics().descent + y;
                    float charHeight = Math.abs(textMetrics.ascent) + Math.abs(textMetrics.descent);
                    if (page.getTxtLines() != null) {
                        for (TxtChar txtChar : page.getTxtLines().get(i).getChars()) {
                            float charRight = txtChar.getCharWidth() + charX;
                            Point topLeft = new Point();
                            txtChar.setTopLeftPosition(topLeft);
                            int left = topLeft.x = (int) charX;
                            int charTop = topLeft.y = (int) (charBottom - charHeight);
                            Point bottomLeft = new Point();
                            txtChar.setBottomLeftPosition(bottomLeft);
                            bottomLeft.x = left;
                            int charBottomY = bottomLeft.y = (int) charBottom;
                            Point topRight = new Point();
                            txtChar.setTopRightPosition(topRight);
                            int right = topRight.x = (int) charRight;
                            topRight.y = charTop;
                            Point bottomRight = new Point();
                            txtChar.setBottomRightPosition(bottomRight);
                            bottomRight.x = right;
                            bottomRight.y = charBottomY;
                            charIndex++;
                            txtChar.setIndex(charIndex);
                            charX = charRight;
                        }
                    }
                    y += (float) (s.endsWith("\n") ? paragraphLineHeight : textLineHeight);
                }
            }
            // Becomes true if any extra view's setDrawOffset returns true, and the callback then
            // fires once after all views are drawn.
            boolean needNotify = false;
            // 付费提示固定在页面底部
            PayHintPage payHintPage = page.getPayHintPage();
            if (payHintPage != null) {
                ReadPagePayHintBaseView view = payHintPage.getView();
                if (view != null) {
                    int measuredWidth = view.getMeasuredWidth();
                    int measuredHeight = view.getMeasuredHeight();
                    // The pay hint is anchored to the bottom padding rather than following the
                    // text; for example 2400 - 120 - 600 puts a 600 px view at 1680.
                    float viewTop = displayHeight - paddingBottom - measuredHeight;
                    needNotify = view.setDrawOffset(0.0F, viewTop);
                    // Only the pay hint is laid out here; the other views are drawn with their
                    // existing layout.
                    view.layout(0, 0, measuredWidth, measuredHeight);
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                }
            }
            // 其余附加视图依次接在正文后面
            ChapterEndBookRecommendPage bookRecommendPage = page.getChapterEndBookRecommendPage();
            if (bookRecommendPage != null) {
                ReadPageChapterEndBookRecommendView view = bookRecommendPage.getView();
                if (view != null) {
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndTextLinkRecommendPage textLinkRecommendPage = page.getChapterEndTextLinkRecommendPage();
            if (textLinkRecommendPage != null) {
                ReadPageChapterEndTextLinkRecommendView view = textLinkRecommendPage.getView();
                if (view != null) {
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndRechargeCoinsBundlePage coinsBundlePage = page.getChapterEndRechargeCoinsBundlePage();
            if (coinsBundlePage != null) {
                ReadPageChapterEndRechargeCoinsBundleView view = coinsBundlePage.getView();
                if (view != null) {
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndRechargeCoinItemPage coinItemPage = page.getChapterEndRechargeCoinItemPage();
            if (coinItemPage != null) {
                ReadPageChapterEndRechargeCoinItemView view = coinItemPage.getView();
                if (view != null) {
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndRechargeSvipPage svipPage = page.getChapterEndRechargeSvipPage();
            if (svipPage != null) {
                ReadPageChapterEndRechargeSVIPView view = svipPage.getView();
                if (view != null) {
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndFlagPage flagPage = page.getChapterEndFlagPage();
            if (flagPage != null) {
                ReadPageChapterEndFlagView view = flagPage.getView();
                if (view != null) {
                    view.getMeasuredWidth();
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndAdPage adPage = page.getChapterEndAdPage();
            if (adPage != null) {
                ReadPageChapterEndAdView view = adPage.getView();
                if (view != null) {
                    view.getMeasuredWidth();
                    int measuredHeight = view.getMeasuredHeight();
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                    y += (float) measuredHeight;
                }
            }
            ChapterEndRemoveAdPage removeAdPage = page.getChapterEndRemoveAdPage();
            if (removeAdPage != null) {
                ReadPageChapterEndRemoveAdView view = removeAdPage.getView();
                if (view != null) {
                    view.getMeasuredWidth();
                    view.getMeasuredHeight();
                    // The remove-ad view is last, so y is not advanced after it.
                    float viewTop = (int) y;
                    needNotify = view.setDrawOffset(0.0F, viewTop) || needNotify;
                    canvas.save();
                    canvas.translate(0.0F, viewTop);
                    view.beforeDraw();
                    view.draw(canvas);
                    view.afterDraw();
                    canvas.restore();
                }
            }
            ReadPagePopupTaskEntryInfoView popupTaskEntryInfoView = bookInfo.getReadPagePopupTaskEntryInfoView();
            if (popupTaskEntryInfoView != null) {
                canvas.save();
                // The popup entry is drawn at the offset set by updatePopupTaskEntry.
                canvas.translate(popupTaskEntryInfoView.getOffsetX(), popupTaskEntryInfoView.getOffsetY());
                popupTaskEntryInfoView.beforeDraw();
                popupTaskEntryInfoView.draw(canvas);
                popupTaskEntryInfoView.afterDraw();
                canvas.restore();
            }
            if (needNotify) {
                pageCallback.onAdditionalViewShown();
            }
        }
    }

    /**
     * Draws only the header and footer of the current page, creating a placeholder chapter if the
     * slot is empty.
     */
    public void drawCurrentPage(Canvas canvas) {
        if (getCurrentHolder().txtChapter == null) {
            getCurrentHolder().txtChapter = new TxtChapter(currentChapterIndex);
        }
        drawPageContent(canvas, getCurrentHolder().txtChapter,
                getCurrentHolder().txtChapter.getPage(currentChapterPageIndex));
    }

    /**
     * 绘制背景和水印
     */
    public final synchronized void drawPageBackground(Bitmap bitmap, TxtChapter chapter, ReadPage page) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // 首先绘制背景
        try {
            // A background image is stretched over the whole bitmap; a missing or recycled image,
            // or any drawing error, falls back to the background colour.
            if (readBookControl.isBackgroundImage()) {
                Bitmap backgroundBitmap = readBookControl.getBackgroundBitmap();
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    canvas.drawBitmap(backgroundBitmap, null,
                            new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                } else {
                    canvas.drawColor(readBookControl.getBackgroundColor());
                }
            } else {
                canvas.drawColor(readBookControl.getBackgroundColor());
            }
        } catch (Exception e) {
            // 背景绘制异常，使用默认颜色
            canvas.drawColor(readBookControl.getBackgroundColor());
        }
        try {
            // 非付费提示页绘制水印
            ReadPageChapterInfo pageChapterInfo = bookInfo.getChapterByChapterIndex(chapter.getChapterIndex());
            if (pageChapterInfo != null && chapter.getStatus() == TxtChapter.Status.FINISH
                    && page != null && page.getPayHintPage() == null) {
                ReadPageWatermark watermark = bookInfo.getWatermarkMap().get(pageChapterInfo.getChapter().getId());
                if (watermark != null && !TextUtils.isEmpty(watermark.getImgWatermarkStr())) {
                    // All five copies move up by the footer ad height when the chapter has one, so
                    // they stay clear of it.
                    int footerAdHeight = chapter.hasFooterAd() ? ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT() : 0;
                    for (int i = 0; i < 5; i++) {
                        canvas.save();
                        canvas.translate(pageLineCounts[i * 2], pageLineCounts[i * 2 + 1] - footerAdHeight);
                        // Each copy is rotated 30 degrees counter-clockwise about its own point.
                        canvas.rotate(-30.0F);
                        canvas.drawText(watermark.getImgWatermarkStr(), 0.0F, 0.0F, linePaint);
                        canvas.restore();
                    }
                }
            }
        } catch (Exception e) {
            // 水印绘制失败时不影响正文
        }
        // The header and footer are drawn on top of the background and watermark.
        drawPageContent(canvas, chapter, page);
    }

    /**
     * 页眉页脚的绘制：章节名、页码、进度、电池和时间
     */
    public final synchronized void drawPageContent(Canvas canvas, TxtChapter chapter, ReadPage page) {
        if (canvas == null) {
            return;
        }
        float footerBaseline;
        // A footer ad lifts the footer baseline and its top line by the ad height.
        if (chapter.hasFooterAd()) {
            footerBaseline = tipBottomBaseline - ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT();
        } else {
            footerBaseline = tipBottomBaseline;
        }
        float footerTop;
        if (chapter.hasFooterAd()) {
            footerTop = tipBottomTop - ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT();
        } else {
            footerTop = tipBottomTop;
        }
        // With no chapters there is no header or footer text, but the battery and time can still
        // be drawn.
        if (pageCallback.getChapterCount() > 0) {
            String bookName = bookInfo.getName();
            // 非首页显示章节名，首页显示书名
            String chapterName = page != null && page.getPosition() > 0
                    ? chapter.getChapterIndex() < pageCallback.getChapterCount()
                    ? pageCallback.getChapterInfo(chapter.getChapterIndex()).getChapter().getChapterName() : ""
                    : bookName;
            // The first page of a chapter shows the book name, later pages show the chapter name,
            // and an index beyond the list gives an empty name.
            String chapterTitle = BookChapterManager.Companion.convertText(chapterName);
            TxtChapter.Status status = chapter.getStatus();
            TxtChapter.Status finish = TxtChapter.Status.FINISH;
            // 当前页码/总页码
            String pageInfo = status == finish && page != null
                    ? String.format("%d/%d", page.getPosition() + 1, chapter.getPageCount()) : "";
            String percent;
            if (chapter.getStatus() == finish && page != null) {
                percent = page.getPercent();
            } else {
                percent = "";
            }
            if (isFullScreen) {
                if (getCurrentChapterStatus() != finish) {
                    if (isChapterListPrepare) {
                        canvas.drawText(TextUtils.ellipsize(chapterTitle, tipPaint, tipVisibleWidth,
                                TextUtils.TruncateAt.END).toString(), tipLeft, tipTopBaseline, tipPaint);
                    }
                } else {
                    // With status info shown the title is ellipsized to leave room for the
                    // percentage and a margin.
                    float titleWidth = showStatusInfo
                            ? tipVisibleWidth - tipPaint.measureText(percent) - tipMargin : tipVisibleWidth;
                    canvas.drawText(TextUtils.ellipsize(chapterTitle, tipPaint, titleWidth, TextUtils.TruncateAt.END).toString(),
                            tipLeft, tipTopBaseline, tipPaint);
                    if (readBookControl.isShowTipLine()) {
                        // 头部横线
                        float left = tipLeft;
                        float lineY = tipTopLineY;
                        canvas.drawRect(left, lineY, tipRight, lineY + 2.0F, tipPaint);
                    }
                    if (readBookControl.isShowTipLine()) {
                        // 底部横线
                        canvas.drawRect(tipLeft, footerTop + 2.0F, tipRight, footerTop, tipPaint);
                    }
                    // Full screen puts the page number at the bottom left with the percentage one
                    // tip spacing after it.
                    canvas.drawText(pageInfo, tipLeft, footerBaseline, tipPaint);
                    canvas.drawText(percent, tipLeft + tipPaint.measureText(pageInfo) + tipSpacing, footerBaseline,
                            tipPaint);
                }
            } else {
                if (chapter.getStatus() != finish) {
                    if (isChapterListPrepare) {
                        canvas.drawText(TextUtils.ellipsize(chapterTitle, tipPaint, tipVisibleWidth,
                                TextUtils.TruncateAt.END).toString(), tipLeft, tipBottomBaseline, tipPaint);
                    }
                } else {
                    // 进度右对齐
                    float percentX = tipRight - tipPaint.measureText(percent);
                    canvas.drawText(percent, percentX, footerBaseline, tipPaint);
                    float pageX = percentX - tipMargin - tipPaint.measureText(pageInfo);
                    canvas.drawText(pageInfo, pageX, footerBaseline, tipPaint);
                    canvas.drawText(TextUtils.ellipsize(chapterTitle, tipPaint, pageX - tipMargin, TextUtils.TruncateAt.END)
                            .toString(), tipLeft, footerBaseline, tipPaint);
                }
                if (readBookControl.isShowTipLine()) {
                    // 底部横线
                    canvas.drawRect(tipLeft, footerTop, tipRight, footerTop + 2.0F, tipPaint);
                }
            }
        }
        // The battery is built leftward from tipRight: the head at the right edge, the outline one
        // dp left of the head, then the time one tip spacing further left; all are centred in the
        // footer band and raised 2 px.
        int right = (int) tipRight;
        if (isFullScreen && showStatusInfo) {
            // 电池头
            int headLeft = right - batteryHeadWidth;
            float headY = (tipHeight - batteryHeadHeight) / 2.0F + footerTop;
            float offset = 2;
            float headTop = headY - offset;
            RectF headRect = new RectF(headLeft, headTop, right, batteryHeadHeight + headTop);
            Paint paint = batteryPaint;
            Paint.Style style = Paint.Style.FILL;
            paint.setStyle(style);
            int corner = oneDp;
            canvas.drawRoundRect(headRect, corner, corner, batteryPaint);
            // 电池外框
            int bodyLeft = headLeft - oneDp - batteryWidth;
            float bodyTop = footerTop + (tipHeight - batteryHeight) / 2.0F - offset;
            float bodyX = bodyLeft;
            RectF bodyRect = new RectF(bodyX, bodyTop, bodyLeft + batteryWidth, batteryHeight + bodyTop);
            // The shared battery paint switches to stroke for the outline and back to fill, so the
            // text and later heads are filled.
            batteryPaint.setStyle(Paint.Style.STROKE);
            batteryPaint.setStrokeWidth(2.0F);
            corner = oneDp;
            canvas.drawRoundRect(bodyRect, corner * 2, corner * 2, batteryPaint);
            batteryPaint.setStyle(style);
            // 电池电量文字
            String batteryText = String.valueOf(batteryLevel);
            canvas.drawText(batteryText, (batteryWidth - batteryPaint.measureText(batteryText)) / 2.0F + bodyX,
                    footerBaseline - offset, batteryPaint);
            // 时间
            String time = DateTimeUtil.INSTANCE.utcTimeMillisFormat(System.currentTimeMillis(), "HH:mm");
            float timeWidth = tipPaint.measureText(time);
            canvas.drawText(time, bodyX - tipSpacing - timeWidth, footerBaseline, tipPaint);
        }
    }

    // 查找当前页上坐标所在的字
    public TxtChar findCharAt(float x, float y) {
        ReadPage page = getCurrentHolder().txtChapter.getPage(currentChapterPageIndex);
        if (page == null) {
            return null;
        }
        List<TxtLine> lines = page.getTxtLines();
        if (lines == null) {
            return null;
        }
        for (TxtLine line : lines) {
            List<TxtChar> chars = line.getChars();
            if (chars != null) {
                for (TxtChar txtChar : chars) {
                    Point start = txtChar.getTopLeftPosition();
                    Point end = txtChar.getBottomRightPosition();
                    if (start != null && end != null && (y < start.y || y > end.y)) {
                        break;
                    }
                    if (start != null && end != null && x >= start.x && x <= end.x) {
                        return txtChar;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 清理资源
     */
    public void closeBook() {
        // Cancels pending loads so no callback fills a slot after closing; later calls see
        // isNotPrepared and skip navigation.
        CoroutineScope scope = loaderScope;
        if (scope != null) {
            CoroutineUtil.INSTANCE.cancelFromJava(scope);
            loaderScope = null;
        }
        this.isChapterListPrepare = false;
        this.isClose = true;
        clearPreviousChapter();
        clearCurrentChapter();
        clearNextChapter();
    }

    // 通知当前章节和页数
    public final void notifyChapterChanged() {
        // Reports the chapter, then its page count, which is 0 for an empty slot.
        PageCallback callback = pageCallback;
        if (callback != null) {
            callback.onChapterChange(currentChapterIndex);
            pageCallback.onPageCountChange(getCurrentHolder().txtChapter != null
                    ? getCurrentHolder().txtChapter.getPageCount() : 0);
        }
    }

    // 章节列表未准备好时不能翻页
    public final boolean isNotPrepared() {
        return !this.isChapterListPrepare;
    }

    public abstract void refreshChapterList();

    public abstract boolean isChapterCached(ReadPageChapterInfo chapterInfo);

    public abstract String loadChapterContent(ReadPageChapterInfo chapterInfo) throws Exception;

    // 页面回调接口
    public interface PageCallback {
        /**
         * Called by moveToPage after the position is saved into bookInfo.
         */
        void onPageChange(int chapterIndex, int pageIndex);

        /**
         * Called once per drawn page when any extra view reports a changed draw offset.
         */
        void onAdditionalViewShown();

        /**
         * Called by goToPreviousChapter when already at the first chapter.
         */
        void onNoPrevChapter();

        void onChapterListLoaded(ArrayList<ReadPageChapterInfo> chapters);

        /**
         * Bounds for neighbour preloading, next-page checks and the header title; some checks use
         * bookInfo's chapter count instead.
         */
        int getChapterCount();

        void onNoNextChapter();

        void onChapterChange(int chapterIndex);

        /**
         * Supplies chapter info by index for loading and for the header chapter name.
         */
        ReadPageChapterInfo getChapterInfo(int chapterIndex);

        void onPageCountChange(int pageCount);

        void onChapterContentLoaded(int chapterIndex, Chapter chapter);

        void onRefresh();

        void onReset();
    }

    /**
     * Mutable slot: the rotate methods move holder objects between positions, so code that keeps a
     * holder keeps the object, not the position.
     */
    public static class ChapterHolder {
        public TxtChapter txtChapter;
    }
}
