/*
 * Keeps a sliding window of three paginated chapters (previous, current, next) around the reading
 * position and draws pages from it, either into page bitmaps or, in scroll mode, straight onto a
 * canvas. Navigation methods move chapterIndex and currentChapterPageIndex, rotate the three slots
 * with Collections.swap, clear the slot that fell out of the window and request loads for empty
 * slots through loadChapterAsync. Finished chapters come back to onChapterReady. Sizes, margins
 * and paints are derived from ReadBookControl in resetLayoutState and onSizeChanged, and any
 * change to them goes through setPagePosition, which cancels pending loads and empties every slot.
 * Drawing puts down background, watermark and header or footer tips first, then title and body
 * lines, recording each character's corners for getCharAt, and then the extra views attached to
 * the page.
 */
package com.tormelin.ereader.readerengine.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager;
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil;
import com.tormelin.ereader.core.util.DisplayUtil;
import com.tormelin.ereader.core.util.StringUtil;
import com.tormelin.ereader.model.Chapter;
import com.tormelin.ereader.model.ReadPageWatermark;
import com.tormelin.ereader.readerengine.BookChapterManager;
import com.tormelin.ereader.readerengine.ReadBookControl;
import com.tormelin.ereader.readerengine.animation.PageAnimation;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo;
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalTxtLineView;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdFlagLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndBookRecommendTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinItemTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinsBundleTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeSVIPTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRemoveAdTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndTextLinkRecommendTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndAdView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndBookRecommendView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndFlagView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeCoinItemView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeCoinsBundleView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeSVIPView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRemoveAdView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndTextLinkRecommendView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBaseView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePopupTaskEntryInfoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

public abstract class APageLoader {
    public static final Object lockObject = new Object();
    /**
     * Line heights in px, each a paint's text size plus its spacing, set by computeLineRects. The
     * paragraph variants apply to a line that ends with a newline, or to the last title line, and
     * the others to every other line.
     */
    public int contentParagraphHeight;
    public int contentLineHeight;
    public int titleParagraphHeight;
    public int titleLineHeight;
    /**
     * Page margins in px, recomputed by onSizeChanged from the ReadBookControl settings. In full
     * screen the top and bottom margins include the header and footer tip band (tipHeight), and
     * the top margin also includes the notch height.
     */
    public int contentMarginRight;
    public int contentMarginLeft;
    public int contentMarginBottom;
    public int contentMarginTop;
    /**
     * Extra space around the title block. drawPageContent adds titleTopSpacing before the first
     * title line and titleBottomSpacing after the last one.
     */
    public int titleBottomSpacing;
    public int titleTopSpacing;
    /**
     * Geometry of the header and footer tip text, in px, set by onSizeChanged. The tip band runs
     * horizontally from tipLeft to tipRight, and the baselines and line Y values place its text
     * and its optional rule lines.
     */
    public float tipItemSpacing;
    public float footerBaseline;
    public float footerLineY;
    public float headerBaseline;
    public float headerLineY;
    public float tipHeight;
    public float tipWidth;
    public float tipRight;
    public float tipLeft;
    public int footerPaddingBottom;
    public int tipPaddingVertical;
    /**
     * Size of the text area once margins and reserved bands are taken off the view size.
     * scrollPage uses contentHeight as its visible height and as the fallback height of a page
     * that cannot be measured.
     */
    public int contentHeight;
    public int contentWidth;
    public int viewHeight;
    public int viewWidth;
    /**
     * Last battery percentage passed to setBatteryLevel. drawFooter prints it inside the battery
     * outline.
     */
    public int batteryLevel;
    /**
     * Set by closeBook and never cleared in this class.
     */
    public boolean isClosed;
    /**
     * Gate for navigation. While it is false, openPage shows a loading state, skipToPage and
     * onPageTurn do nothing, and canTurnToPrev and canTurnToNext return false. closeBook sets it
     * back to false.
     */
    public boolean isChapterListPrepared;
    /**
     * Paints rebuilt from scratch by each loadTypefaces call, so any reference held elsewhere goes
     * stale after a font, size or locale change. Paints for book text use bookLocale; paints for
     * UI text (messages, chapter end text, battery, tipUiPaint) use uiLocale.
     */
    public TextPaint chapterEndPaint;
    public TextPaint messagePaint;
    public TextPaint contentPaint;
    public TextPaint titlePaint;
    public TextPaint batteryPaint;
    public TextPaint tipUiPaint;
    public TextPaint tipPaint;
    /**
     * Spacing in px derived by computeTextSizes from the text sizes, the line spacing factor and
     * the paragraph spacing factor.
     */
    public int contentParagraphSpacing;
    public int titleParagraphSpacing;
    public int contentLineSpacing;
    public int titleLineSpacing;
    public int chapterEndTextSize;
    public int contentTextSize;
    public int titleTextSize;
    /**
     * Full-width spaces placed before paragraphs, or an empty string. It is built in
     * updateIndentAndMode.
     */
    public String indentString;
    /**
     * Current page turning mode. SCROLL changes how refreshes, touches and drawing behave across
     * the class.
     */
    public PageAnimation.Mode pageMode;
    /**
     * True only when the status bar is hidden and the time and battery setting is on. drawFooter
     * draws the battery and clock only then.
     */
    public boolean showTimeAndBattery;
    /**
     * Mirrors ReadBookControl.getHideStatusBar. It selects between the header-plus-footer tip
     * layout and the footer-only tip layout, and between two ways of computing contentHeight.
     */
    public boolean isFullScreen;
    /**
     * Locales and direction flags for the book text and the app UI, refreshed by
     * refreshLanguageState. They pick the paint locales, the letter spacing and whether text is
     * drawn through StaticLayout (RTL) or with plain drawText.
     */
    public Locale uiLocale;
    public Locale bookLocale;
    public boolean uiRtl;
    public boolean bookRtl;
    // slot 0: previous chapter, slot 1: current chapter, slot 2: next chapter
    public List<ChapterContainer> chapterContainers = new ArrayList<>();
    public ReadBookControl readBookControl = ReadBookControl.Companion.getInstance();
    /**
     * Scope that runs chapter loads. setPagePosition cancels its children, and closeBook cancels
     * it and sets the field to null.
     */
    public CoroutineScope coroutineScope = CoroutineUtil.INSTANCE.mainCoroutineScope("BookPageLoader");
    /**
     * Scroll mode state: scrollOffset is how many px the current page has moved up past the top of
     * the text area; scrollLineIndex is the first line of the current chapter found below the top;
     * scrollAtEdge is set once the end of the last chapter is in view and stops further forward
     * scrolling.
     */
    public float scrollOffset = 0.0F;
    public int scrollLineIndex;
    public boolean scrollAtEdge;
    /**
     * Time of the last accepted requestPrevPage or requestNextPage call, in epoch millis. It
     * throttles those calls to one per 300 ms.
     */
    public long lastScrollTime;
    public TextPaint watermarkPaint;
    /**
     * Five x,y pairs (ten ints) where drawWatermarkPage stamps the watermark text. onSizeChanged
     * refills them from the view size.
     */
    public int[] watermarkOffsets;
    public Context context;
    public PageView pageView;
    public ReadPageBookInfo bookInfo;
    public Callback callback;
    /**
     * Reading position. chapterIndex is the chapter in slot 1, and currentChapterPageIndex is the
     * page within it. onPageTurn copies both back into bookInfo.
     */
    public int chapterIndex;
    public int currentChapterPageIndex;
    /**
     * Fixed px conversions computed once in the constructor from sp and dp constants. They do not
     * change when the view is resized.
     */
    public int oneSpPx;
    public int oneDpPx;
    public int tipTextSize;
    public float tipTextSpacing;
    public int batteryBodyWidth;
    public int batteryBodyHeight;
    public int batteryHeadWidth;
    public int batteryHeadHeight;

    /**
     * The order matters: the three slots must exist before any getter reads them, and oneSpPx,
     * tipTextSize and the other px values must be set before resetLayoutState, because
     * computeTextSizes and loadTypefaces read them.
     */
    public APageLoader(Context context, PageView pageView, ReadPageBookInfo bookInfo, Callback callback) {
        scrollLineIndex = 0;
        scrollAtEdge = false;
        lastScrollTime = 0L;
        watermarkPaint = new TextPaint();
        watermarkOffsets = new int[10];
        this.context = context;
        this.pageView = pageView;
        this.bookInfo = bookInfo;
        this.callback = callback;
        // Exactly three containers, because getPrevContainer, getCurrentContainer and
        // getNextContainer read indexes 0, 1 and 2, and the shift methods only swap these three
        // entries.
        for (int i = 0; i < 3; i++) {
            chapterContainers.add(new ChapterContainer());
        }
        // Starts at the position saved in bookInfo. Nothing is loaded here; loading begins with
        // openPage or setPagePosition.
        chapterIndex = bookInfo.getCurrentChapterIndex();
        currentChapterPageIndex = bookInfo.getCurrentChapterPageIndex();
        DisplayUtil util = DisplayUtil.INSTANCE;
        oneSpPx = util.spToPx(this.context, 1.0F);
        oneDpPx = util.dpToPx(this.context, 1.0F);
        tipTextSize = util.spToPx(this.context, 9.0F);
        tipTextSpacing = util.dpToPxFloat(this.context, 6.0F);
        batteryBodyWidth = util.dpToPx(this.context, 20.0F);
        batteryBodyHeight = util.dpToPx(this.context, 9.0F);
        batteryHeadWidth = util.dpToPx(this.context, 1.0F);
        batteryHeadHeight = util.dpToPx(this.context, 5.0F);
        // Sets locales, indent, page mode, text sizes and every paint, so drawing and
        // onSizeChanged can read tipPaint and the other paints from the start.
        resetLayoutState();
    }

    /**
     * Static bridges that let the anonymous callbacks in loadChapterAsync reach these instance
     * methods.
     */
    public static void setLoadedChapter(APageLoader loader, TxtChapter chapter) {
        loader.onChapterReady(chapter);
    }

    public static void notifyRefreshAfterLoad(APageLoader loader) {
        loader.refreshAfterLoad();
    }

    /**
     * Outside scroll mode this refreshes the current page view (offset 0), and refreshes
     * neighbours only where they exist. Offset -1 is refreshed when there is an earlier page in
     * this chapter or an earlier chapter; offset 1 when there is a later page or a later chapter.
     * Example: on page 0 of chapter 0 of a 1-page chapter in a 5-chapter book, offsets 0 and 1 are
     * refreshed. Exceptions are printed and swallowed.
     */
    public void refreshPageState() {
        try {
            if (pageMode != PageAnimation.Mode.SCROLL) {
                pageView.refreshCurrentPage(0);
                TxtChapter curChapter = getCurrentContainer().chapter;
                if (currentChapterPageIndex > 0 || (null != curChapter && curChapter.getChapterIndex() > 0)) {
                    pageView.refreshCurrentPage(-1);
                }
                if (null != curChapter && (currentChapterPageIndex < curChapter.getPageCount() - 1
                        || curChapter.getChapterIndex() < callback.getChapterCount() - 1)) {
                    pageView.refreshCurrentPage(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the full size pipeline again with the stored size. Because onSizeChanged ends in
     * setPagePosition, this repaginates all three chapters.
     */
    public void updateLayoutSize() {
        onSizeChanged(viewWidth, viewHeight);
    }

    /**
     * Reads the book's direction and locale from its id, and the UI direction and locale from the
     * current app language id. Paints pick up the changes only after loadTypefaces runs.
     */
    public final void refreshLanguageState() {
        bookRtl = ReaderTextLayout.isRtlBook(bookInfo.getId());
        bookLocale = ReaderTextLayout.getBookLocale(bookInfo.getId());
        CDLanguageBizManager languageBizManager = CDLanguageBizManager.INSTANCE;
        int lang = languageBizManager.getCurrentLangId();
        uiRtl = languageBizManager.isRtlLangId(lang);
        uiLocale = languageBizManager.getLangIdTargetLocale(lang);
    }

    /**
     * Redraws only the current page, and only outside scroll mode; scroll mode draws on the next
     * invalidate instead.
     */
    public void redrawCurrentPage() {
        try {
            if (pageMode != PageAnimation.Mode.SCROLL) {
                pageView.refreshCurrentPage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the old direction and locale values so it can tell what changed. A change of book
     * direction rebuilds the indent and text sizes, because the indent is left out for RTL books.
     * Any direction or locale change rebuilds the paints. Nothing is repaginated here.
     */
    public void setBookInfo(ReadPageBookInfo bookInfo) {
        boolean oldBookRtl = bookRtl;
        boolean oldUiRtl = uiRtl;
        Locale oldBookLocale = bookLocale;
        Locale oldUiLocale = uiLocale;
        this.bookInfo = bookInfo;
        refreshLanguageState();
        boolean rtlChanged = (oldBookRtl != bookRtl);
        // Reads the old locales with equals, so this relies on refreshLanguageState having already
        // set them, which the constructor does through resetLayoutState.
        boolean localeChanged = (!oldBookLocale.equals(bookLocale) || oldUiRtl != uiRtl
                || !oldUiLocale.equals(uiLocale));
        if (rtlChanged) {
            updateIndentAndMode();
        }
        if (rtlChanged || localeChanged) {
            loadTypefaces();
        }
    }

    /**
     * Returns true only when the level changed and the battery is on screen (status bar hidden and
     * time and battery shown). In scroll mode it just invalidates; otherwise it re-renders the
     * page bitmaps when a current chapter exists, and then invalidates in either case.
     */
    public boolean setBatteryLevel(int level) {
        if (batteryLevel == level) return false;
        batteryLevel = level;
        if (readBookControl.getHideStatusBar() && readBookControl.getShowTimeBattery()) {
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.invalidate();
            } else if (getCurrentContainer().chapter != null) {
                refreshPageState();
            }
            pageView.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Moves the position by one page for scrollPage; 1 goes forward, -1 goes back, and any other
     * value does nothing. At the first or last page of the book nothing changes. Unlike onPageTurn
     * it does not notify or report; scrollPage does that once after its loop.
     */
    public final void turnPage(int direction) {
        if (direction != -1) {
            if (direction == 1) {
                // Reads the current chapter's page count, so this needs a chapter in slot 1;
                // scrollPage puts a placeholder there before calling.
                if (currentChapterPageIndex < getCurrentContainer().chapter.getPageCount() - 1) {
                    currentChapterPageIndex++;
                    return;
                }
                if (chapterIndex < bookInfo.getChapterCount() - 1) {
                    chapterIndex++;
                    // After the rotation the old next chapter is current and slot 2 holds the old
                    // previous one, which clearNextChapter then drops. Example: slots [3,4,5]
                    // become [4,5,3], chapter 3 is cleared, and loadNextChapter requests chapter
                    // 6.
                    shiftContainersForward();
                    clearNextChapter();
                    currentChapterPageIndex = 0;
                    // If the chapter that became current was never loaded, a placeholder is put in
                    // and loadCurrentChapter requests it. That call also requests the neighbours
                    // while the chapter is unfinished, so loadNextChapter is not called here.
                    if (getCurrentContainer().chapter == null) {
                        getCurrentContainer().chapter = new TxtChapter(chapterIndex);
                        loadCurrentChapter();
                        return;
                    }
                    loadNextChapter();
                }
            }
        } else {
            if (currentChapterPageIndex > 0) {
                currentChapterPageIndex--;
                return;
            }
            if (chapterIndex > 0) {
                chapterIndex--;
                // Slots [3,4,5] become [5,3,4]. The old next chapter ends up in slot 0, and
                // clearPrevChapter drops it before chapter 2 is requested.
                shiftContainersBackward();
                clearPrevChapter();
                if (getCurrentContainer().chapter == null) {
                    getCurrentContainer().chapter = new TxtChapter(chapterIndex);
                    currentChapterPageIndex = 0;
                    loadCurrentChapter();
                    return;
                }
                // Going back from page 0 lands on the last page of the previous chapter, which is
                // only known when that chapter is already paginated.
                currentChapterPageIndex = getCurrentContainer().chapter.getPageCount() - 1;
                loadPrevChapter();
            }
        }
    }

    /**
     * Two swaps rotate the list right by one: [p,c,n] becomes [n,p,c]. The old previous chapter
     * becomes current, and slot 0 holds the old next chapter, which the caller must clear.
     */
    public final void shiftContainersBackward() {
        Collections.swap(chapterContainers, 2, 1);
        Collections.swap(chapterContainers, 1, 0);
    }

    /**
     * Two swaps rotate the list left by one: [p,c,n] becomes [c,n,p]. The old next chapter becomes
     * current, and slot 2 holds the old previous chapter, which the caller must clear.
     */
    public final void shiftContainersForward() {
        Collections.swap(chapterContainers, 0, 1);
        Collections.swap(chapterContainers, 1, 2);
    }

    /**
     * Drops calls that come within 300 ms of the last accepted prev or next request, so a held key
     * or fast taps trigger at most one page animation per window.
     */
    public void requestPrevPage() {
        if (System.currentTimeMillis() - lastScrollTime > 300L) {
            pageView.showPrevPage();
            lastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Refuses while a page animation runs, at chapter 0 (where it calls onBookStart instead), and
     * when the previous slot is neither FINISH nor ERROR. It lands on page 0 of the previous
     * chapter, not its last page.
     */
    public boolean moveToPrevChapter() {
        if (pageView.isAnimating()) {
            return false;
        }
        if (chapterIndex <= 0) {
            callback.onBookStart();
            return false;
        }
        if (!isPrevChapterReady()) {
            return false;
        }
        chapterIndex--;
        currentChapterPageIndex = 0;
        // The rotation brings the ready previous chapter into slot 1. Slot 0 then holds the old
        // next chapter, which is cleared before the new previous chapter is requested.
        shiftContainersBackward();
        clearPrevChapter();
        loadPrevChapter();
        // openPage draws the new chapter because it is already FINISH. onPageTurn with NONE only
        // saves the position to bookInfo and reports it through onPageChanged.
        notifyChapterChanged();
        openPage(currentChapterPageIndex);
        onPageTurn(PageAnimation.Direction.NONE);
        return true;
    }

    /**
     * Ignored until the chapter list is prepared. Otherwise it jumps within the current chapter
     * without reloading anything.
     */
    public void skipToPage(int pageIndex) {
        if (!isChapterListPrepared) {
            return;
        }
        openPage(pageIndex);
    }

    public void requestNextPage() {
        if (System.currentTimeMillis() - lastScrollTime > 300L) {
            pageView.showNextPage();
            lastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Jumps to the first page of the next chapter, with the same guards as moveToPrevChapter mirrored
     * for the end of the book.
     */
    public boolean moveToNextChapter() {
        if (pageView.isAnimating()) {
            return false;
        }
        // With 10 chapters, chapter index 9 is the last, so 9 + 1 >= 10 ends the book here.
        if (chapterIndex + 1 >= bookInfo.getChapterCount()) {
            callback.onBookEnd();
            return false;
        }
        if (!isNextChapterReady()) {
            // onLoadStart is the hint shown while the next chapter is still being paginated; the
            // position stays where it is.
            callback.onLoadStart();
            return false;
        }
        chapterIndex++;
        currentChapterPageIndex = 0;
        shiftContainersForward();
        clearNextChapter();
        loadNextChapter();
        notifyChapterChanged();
        openPage(currentChapterPageIndex);
        onPageTurn(PageAnimation.Direction.NONE);
        return true;
    }

    /**
     * Sets an absolute position and throws away all three cached chapters, so everything is
     * paginated again with the current layout. Size, text size and mode changes go through here.
     * Layouts still in flight are dropped, so a late one made from the old state cannot fill a slot.
     */
    public void setPagePosition(int chapterIndex, int pageIndex) {
        if (coroutineScope != null) JobKt.cancelChildren(coroutineScope.getCoroutineContext(), null);
        this.chapterIndex = chapterIndex;
        this.currentChapterPageIndex = pageIndex;
        clearPrevChapter();
        clearCurrentChapter();
        clearNextChapter();
        // The popup entry is placed from tipLeft, tipRight and headerBaseline, so it is laid out
        // again after a size change.
        layoutPopupTaskEntry();
        openPage(pageIndex);
    }

    /**
     * Converts the sp settings to px and derives spacing as text size times line spacing over two,
     * with paragraph spacing scaled again by the paragraph factor. Example at 3 px per sp and 18
     * sp text: contentTextSize 54, and with line spacing 1.2 and paragraph factor 1.5,
     * contentLineSpacing = (int)(54*1.2/2) = 32 and contentParagraphSpacing = (int)(54*1.2*1.5/2)
     * = 48. chapterEndTextSize is 54 minus one sp, so 51.
     */
    public final void computeTextSizes() {
        DisplayUtil util = DisplayUtil.INSTANCE;
        titleTextSize = util.spToPx(context, readBookControl.getTitleTextSize());
        chapterEndTextSize = (contentTextSize = util.spToPx(context, readBookControl.getTextSize())) - oneSpPx;
        titleLineSpacing = (int) (titleTextSize * readBookControl.getLineSpacing() / 2.0F);
        contentLineSpacing = (int) (contentTextSize * readBookControl.getLineSpacing() / 2.0F);
        titleParagraphSpacing = (int) (titleTextSize * readBookControl.getLineSpacing()
                * readBookControl.getParagraphSpacing() / 2.0F);
        contentParagraphSpacing = (int) (contentTextSize * readBookControl.getLineSpacing()
                * readBookControl.getParagraphSpacing() / 2.0F);
    }

    /**
     * Needs titlePaint and contentPaint, which is why loadTypefaces calls it last. With the
     * example from computeTextSizes, contentLineHeight = 32 + 54 = 86 and contentParagraphHeight =
     * 48 + 54 = 102. titleParagraphHeight adds contentPaint's size rather than titlePaint's.
     */
    public final void computeLineRects() {
        titleLineHeight = titleLineSpacing + (int) titlePaint.getTextSize();
        titleParagraphHeight = titleParagraphSpacing + (int) contentPaint.getTextSize();
        contentLineHeight = contentLineSpacing + (int) contentPaint.getTextSize();
        contentParagraphHeight = contentParagraphSpacing + (int) contentPaint.getTextSize();
    }

    /**
     * Sizes first, then paints built at those sizes, then a full repagination at the same chapter
     * and page.
     */
    public void refreshTextSize() {
        computeTextSizes();
        loadTypefaces();
        setPagePosition(chapterIndex, currentChapterPageIndex);
    }

    /**
     * The page animation is set up before repaginating, with the margins from the last
     * onSizeChanged.
     */
    public void setPageMode(PageAnimation.Mode pageMode) {
        this.pageMode = pageMode;
        pageView.initPageAnimation(pageMode, contentMarginTop, contentMarginBottom);
        setPagePosition(chapterIndex, currentChapterPageIndex);
    }

    /**
     * A chapter that has already loaded keeps its content, so a late error cannot replace a
     * readable page. Otherwise slot 1 gets an ERROR chapter, whose message getEmptyStateText
     * shows, creating a placeholder first when the slot is empty.
     */
    public void onChapterError(String error) {
        if (getCurrentContainer().chapter == null) {
            getCurrentContainer().chapter = new TxtChapter(chapterIndex);
        }
        if (getCurrentContainer().chapter.getStatus() == TxtChapter.Status.FINISH) {
            return;
        }
        getCurrentContainer().chapter.setStatus(TxtChapter.Status.ERROR);
        getCurrentContainer().chapter.setErrorMessage(error);
        if (pageMode != PageAnimation.Mode.SCROLL) {
            refreshPageState();
        } else {
            pageView.refreshCurrentPage(0);
        }
        pageView.invalidate();
    }

    /**
     * Puts the current page's top at the top of the text area and clears the end-of-book stop.
     */
    public void resetScrollState() {
        scrollOffset = 0.0F;
        scrollLineIndex = 0;
        scrollAtEdge = false;
    }

    /**
     * In scroll mode a freshly loaded chapter starts again at the top of the current page. In page
     * modes the page bitmaps are re-rendered instead.
     */
    public final void refreshAfterLoad() {
        if (pageMode == PageAnimation.Mode.SCROLL) {
            resetScrollState();
            pageView.invalidate();
            return;
        }
        refreshPageState();
    }

    /**
     * Clears the content of the current chapter object but keeps it in slot 1, then requests the
     * current chapter again. Nothing else in the window is touched.
     */
    public void prepareCurrentChapter() {
        ChapterContainer current = getCurrentContainer();
        if (null != current) {
            TxtChapter chapter = current.chapter;
            if (null != chapter) {
                chapter.clearContent();
            }
            loadChapterAsync(current, chapterIndex);
        }
    }

    /**
     * Drops and requests both neighbours again, leaving the current chapter as it is.
     */
    public void prepareSurroundingChapters() {
        clearPrevChapter();
        clearNextChapter();
        loadPrevChapter();
        loadNextChapter();
    }

    /**
     * Empties all three slots and reopens the saved page without moving position. Unlike
     * setPagePosition it neither cancels pending loads nor lays out the popup entry.
     */
    public void prepareAllChapters() {
        clearPrevChapter();
        clearCurrentChapter();
        clearNextChapter();
        openPage(currentChapterPageIndex);
    }

    /**
     * Exceptions from clearContent are ignored, so the slot is set to null in every case. The same
     * holds for the other two clear methods.
     */
    public final void clearPrevChapter() {
        try {
            TxtChapter chapter = getPrevContainer().chapter;
            if (null != chapter) {
                chapter.clearContent();
            }
        } catch (Exception e) {
        }
        getPrevContainer().chapter = null;
    }

    public final void clearNextChapter() {
        try {
            TxtChapter chapter = getNextContainer().chapter;
            if (null != chapter) {
                chapter.clearContent();
            }
        } catch (Exception e) {
        }
        getNextContainer().chapter = null;
    }

    public final void clearCurrentChapter() {
        try {
            TxtChapter chapter = getCurrentContainer().chapter;
            if (null != chapter) {
                chapter.clearContent();
            }
        } catch (Exception e) {
        }
        getCurrentContainer().chapter = null;
    }

    /**
     * Rebuilds locales, indent, sizes and paints from the current settings, resets the animation
     * and repaginates at the same position.
     */
    public void restartLoad() {
        resetLayoutState();
        pageView.initPageAnimation(pageMode, contentMarginTop, contentMarginBottom);
        setPagePosition(chapterIndex, currentChapterPageIndex);
    }

    public void setLayoutDirectionFor(View view) {
        view.setLayoutDirection(pageView.getLayoutDirection());
    }

    /**
     * Shown only when the book is not on a targeted countdown and the popup info is valid;
     * otherwise the cached view is removed, so drawing and touch skip it. The view is measured
     * without constraints and laid out at its own size. In RTL its left edge is put at tipLeft,
     * otherwise its right edge at tipRight; example: tipRight 1040 and width 200 give x 840. It is
     * centred vertically on headerBaseline.
     */
    public final void layoutPopupTaskEntry() {
        if (!bookInfo.isCurrentTargetedCountDown() && bookInfo.getPopupTaskEntryInfo().isValid()) {
            ReadPagePopupTaskEntryInfoView view = bookInfo.getReadPagePopupTaskEntryInfoView();
            if (view == null) {
                view = new ReadPagePopupTaskEntryInfoView(context);
                bookInfo.setReadPagePopupTaskEntryInfoView(view);
            }
            setLayoutDirectionFor(view);
            view.setData(bookInfo);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            view.layout(0, 0, measuredWidth, measuredHeight);
            view.updateOffset(isBookRtl() ? tipLeft : tipRight - measuredWidth, headerBaseline - measuredHeight / 2);
            return;
        }
        bookInfo.setReadPagePopupTaskEntryInfoView(null);
    }

    /**
     * Derives every layout value from the view size and settings, sets up the animation, fills the
     * watermark positions, and always ends by repaginating through setPagePosition. tipPaint must
     * already exist because its font metrics size the tip band.
     */
    public void onSizeChanged(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        DisplayUtil util = DisplayUtil.INSTANCE;
        tipPaddingVertical = util.dpToPx(context, readBookControl.getTopTipMarginHeight());
        footerPaddingBottom = util.dpToPx(context, readBookControl.getBottomTipMarginHeight());
        tipLeft = util.dpToPx(context, readBookControl.getTipMarginLeft());
        // tipRight is the view width minus the right tip margin. Example: 1080 wide with a 40 px
        // margin gives tipRight 1040, and with tipLeft 40, tipWidth 1000.
        tipWidth = (tipRight = viewWidth - util.dpToPx(context, readBookControl.getTipMarginRight())) - tipLeft;
        Paint.FontMetrics fontMetrics = tipPaint.getFontMetrics();
        // The tip band is the font height (bottom minus top) plus vertical padding on both sides.
        // Example: padding 12 and font height 30 give 54. The header rule sits at the bottom of
        // that band and the footer rule the same height above the view bottom.
        headerLineY = tipHeight = tipPaddingVertical * 2 + (fontMetrics.bottom - fontMetrics.top);
        // Math.abs(top) is the distance from the top of the glyphs to the baseline, so the header
        // text starts just below the notch plus padding.
        headerBaseline = pageView.getNotchHeight() + tipPaddingVertical + Math.abs(fontMetrics.top);
        footerLineY = viewHeight - tipHeight;
        footerBaseline = viewHeight - fontMetrics.bottom - footerPaddingBottom;
        tipItemSpacing = util.dpToPx(context, 16.0F);
        // In full screen the body starts below the notch and the header band; otherwise only the
        // configured top margin applies. The bottom margin always includes the tip band, where the
        // footer text goes.
        contentMarginTop = isFullScreen
                ? pageView.getNotchHeight() + (int) tipHeight + util.dpToPx(context, readBookControl.getBodyMarginTop())
                : util.dpToPx(context, readBookControl.getBodyMarginTop());
        contentMarginBottom = (int) tipHeight + util.dpToPx(context, readBookControl.getBodyMarginBottom());
        contentMarginLeft = util.dpToPx(context, readBookControl.getBodyMarginLeft());
        contentMarginRight = util.dpToPx(context, readBookControl.getBodyMarginRight());
        titleTopSpacing = 0;
        titleBottomSpacing = util.dpToPx(context, 10.0F);
        contentWidth = viewWidth - contentMarginLeft - contentMarginRight;
        int availableHeight;
        int reservedHeight;
        // In full screen contentHeight is the view height minus both margins. Otherwise the status
        // bar height is also taken off. Example: height 2000, top margin 100, bottom margin 80
        // gives 1820 in full screen, and with a 60 px status bar 1760 otherwise.
        if (isFullScreen) {
            availableHeight = viewHeight - contentMarginTop;
            reservedHeight = contentMarginBottom;
        } else {
            availableHeight = viewHeight - contentMarginTop - contentMarginBottom;
            reservedHeight = pageView.getStatusBarHeight();
        }
        contentHeight = availableHeight - reservedHeight;
        pageView.initPageAnimation(pageMode, contentMarginTop, contentMarginBottom);
        // Each pair is a fraction of the view size. Example for 1080x2000: (-54,1200), (972,666),
        // (864,1500), (360,1750), (972,1900). drawWatermarkPage reads them two at a time.
        watermarkOffsets[0] = -w / 20;
        watermarkOffsets[1] = 3 * h / 5;
        watermarkOffsets[2] = 9 * w / 10;
        watermarkOffsets[3] = h / 3;
        watermarkOffsets[4] = 4 * w / 5;
        watermarkOffsets[5] = 3 * h / 4;
        watermarkOffsets[6] = w / 3;
        watermarkOffsets[7] = 7 * h / 8;
        watermarkOffsets[8] = 9 * w / 10;
        watermarkOffsets[9] = 19 * h / 20;
        setPagePosition(chapterIndex, currentChapterPageIndex);
    }

    /**
     * At chapter 0 there is no previous chapter, so the slot is only cleared. Otherwise a
     * placeholder keeps the slot non-null while loading, and a chapter that is already FINISH is
     * not requested again.
     */
    public void loadPrevChapter() {
        if (callback != null) {
            int prevIndex = chapterIndex - 1;
            if (prevIndex < 0) {
                clearPrevChapter();
                return;
            }
            if (getPrevContainer().chapter == null) {
                getPrevContainer().chapter = new TxtChapter(prevIndex);
            }
            if (getPrevContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
                loadChapterAsync(getPrevContainer(), prevIndex);
            }
        }
    }

    /**
     * Bounded by callback.getChapterCount(). Past the last chapter the next slot is cleared.
     * Otherwise it mirrors loadPrevChapter.
     */
    public void loadNextChapter() {
        Callback callback = this.callback;
        if (callback != null) {
            int nextIndex = chapterIndex + 1;
            if (nextIndex >= callback.getChapterCount()) {
                clearNextChapter();
                return;
            }
            if (getNextContainer().chapter == null) {
                getNextContainer().chapter = new TxtChapter(nextIndex);
            }
            if (getNextContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
                loadChapterAsync(getNextContainer(), nextIndex);
            }
        }
    }

    /**
     * The neighbours are requested only while the current chapter is unfinished. Once it is FINISH
     * this method does nothing.
     */
    public void loadCurrentChapter() {
        if (callback != null) {
            if (getCurrentContainer().chapter == null) {
                getCurrentContainer().chapter = new TxtChapter(chapterIndex);
            }
            if (getCurrentContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
                if (getCurrentContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
                    loadChapterAsync(getCurrentContainer(), chapterIndex);
                }
                loadPrevChapter();
                loadNextChapter();
            }
        }
    }

    /**
     * Hands three functions to CoroutineUtil on the loader's scope. The first builds the chapter
     * with ChapterProvider from the chapter info at index and the page view's prepared state. The
     * second passes a non-null result to onChapterReady, which places it by its own chapter index,
     * not by the container it was requested for. The third handles a failure.
     */
    public final void loadChapterAsync(final ChapterContainer container, final int index) {
        CoroutineUtil.INSTANCE.invokeFromJava(coroutineScope, new Function0<TxtChapter>() {
            @Override
            public TxtChapter invoke() {
                return new ChapterProvider(APageLoader.this)
                        .loadChapter(APageLoader.this.callback.getChapterInfo(index),
                                APageLoader.this.pageView.isPrepared());
            }
        }, new Function1<TxtChapter, Unit>() {
            @Override
            public Unit invoke(TxtChapter chapter) {
                if (chapter != null) {
                    APageLoader.setLoadedChapter(APageLoader.this, chapter);
                }
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // On failure a chapter that has already finished in this container is left alone.
                // Otherwise the container gets a new ERROR chapter with the load error text, and
                // the pages are refreshed so the message shows.
                TxtChapter chapter = container.chapter;
                if (chapter == null || chapter.getStatus() != TxtChapter.Status.FINISH) {
                    container.chapter = new TxtChapter(index);
                    container.chapter.setStatus(TxtChapter.Status.ERROR);
                    container.chapter.setErrorMessage(CDApplication.appContext.getString(
                            com.tormelin.app.ereader.R.string.load_error_msg, ""));
                    APageLoader.notifyRefreshAfterLoad(APageLoader.this);
                }
                return null;
            }
        });
    }

    /**
     * Called with NEXT or PREV after a page turn, and with NONE just to save and report the
     * position. Bounds are checked against the saved position, so a NEXT on the last page of the
     * book changes nothing. Exceptions, such as from an empty current slot, are printed and
     * swallowed.
     */
    public void onPageTurn(PageAnimation.Direction direction) {
        if (!isChapterListPrepared) {
            return;
        }
        try {
            switch (direction) {
                case NEXT:
                    if (currentChapterPageIndex < getCurrentContainer().chapter.getPageCount() - 1) {
                        currentChapterPageIndex++;
                    } else if (chapterIndex < bookInfo.getChapterCount() - 1) {
                        // Same rotation as turnPage: the old next chapter becomes current, and the
                        // old previous one, rotated into slot 2, is cleared before the new next
                        // chapter is requested.
                        chapterIndex++;
                        currentChapterPageIndex = 0;
                        shiftContainersForward();
                        if (getCurrentContainer().chapter == null
                                || getCurrentContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
                            loadCurrentChapter();
                        }
                        clearNextChapter();
                        loadNextChapter();
                        notifyChapterChanged();
                    }
                    if (pageMode != PageAnimation.Mode.SCROLL) {
                        // Outside scroll mode the page view at offset 1 is re-rendered from the
                        // new position.
                        pageView.refreshCurrentPage(1);
                    }
                    break;
                case PREV:
                    if (currentChapterPageIndex > 0) {
                        currentChapterPageIndex--;
                    } else if (chapterIndex > 0) {
                        chapterIndex--;
                        // The page index is read from slot 0 before the rotation, so it is the
                        // last page of the chapter about to become current. This needs that slot
                        // to hold a chapter.
                        currentChapterPageIndex = getPrevContainer().chapter.getPageCount() - 1;
                        shiftContainersBackward();
                        if (getCurrentContainer().chapter == null
                                || getCurrentContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
                            loadCurrentChapter();
                        }
                        clearPrevChapter();
                        loadPrevChapter();
                        notifyChapterChanged();
                    }
                    if (pageMode != PageAnimation.Mode.SCROLL) {
                        pageView.refreshCurrentPage(-1);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every direction, including NONE, so the saved position and the host stay in
            // step with the loader.
            bookInfo.setCurrentChapterIndex(chapterIndex);
            bookInfo.setCurrentChapterPageIndex(currentChapterPageIndex);
            callback.onPageChanged(chapterIndex, getCurrentPageIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the page index before any checks, so a call made before the page view is ready still
     * takes effect when drawing starts. A finished current chapter is drawn and reported at once.
     * A missing one gets a placeholder and continues down the checks: loading while the chapter
     * list is not ready, CATEGORY_EMPTY when the catalog has no chapters, and otherwise a load
     * request.
     */
    public void openPage(int pageIndex) {
        currentChapterPageIndex = pageIndex;
        if (!pageView.isPrepared()) {
            return;
        }
        if (getCurrentContainer().chapter == null) {
            getCurrentContainer().chapter = new TxtChapter(chapterIndex);
            refreshAfterLoad();
        } else if (getCurrentContainer().chapter.getStatus() == TxtChapter.Status.FINISH) {
            refreshAfterLoad();
            pageView.invalidate();
            onPageTurn(PageAnimation.Direction.NONE);
            return;
        }
        if (!isChapterListPrepared) {
            getCurrentContainer().chapter.setStatus(TxtChapter.Status.LOADING);
            refreshAfterLoad();
            pageView.invalidate();
            return;
        }
        if (callback.getChapterCount() <= 0) {
            getCurrentContainer().chapter.setStatus(TxtChapter.Status.CATEGORY_EMPTY);
            refreshAfterLoad();
            pageView.invalidate();
            return;
        }
        loadCurrentChapter();
        resetScrollState();
    }

    // true when the text does not end a paragraph
    public final boolean isNotParagraphEnd(String text) {
        // Example: "abc\n" gives false, "abc" gives true, and an empty or null text gives false.
        return text != null && text.length() != 0 && text.charAt(text.length() - 1) != '\n';
    }

    /**
     * An earlier page exists within a finished chapter, or the previous chapter is FINISH or
     * ERROR. ERROR counts so that the turn can show the error page.
     */
    public Boolean hasPrevPage() {
        if (getCurrentStatus() == TxtChapter.Status.FINISH && currentChapterPageIndex > 0) {
            return Boolean.TRUE;
        }
        if (chapterIndex > 0) {
            return getPrevContainer().chapter != null
                    && (getPrevContainer().chapter.getStatus() == TxtChapter.Status.FINISH
                    || getPrevContainer().chapter.getStatus() == TxtChapter.Status.ERROR);
        }
        return Boolean.FALSE;
    }

    /**
     * True for FINISH or ERROR in slot 0; a placeholder that is still loading does not count.
     */
    public Boolean isPrevChapterReady() {
        return getPrevContainer().chapter != null
                && (getPrevContainer().chapter.getStatus() == TxtChapter.Status.FINISH
                || getPrevContainer().chapter.getStatus() == TxtChapter.Status.ERROR);
    }

    /**
     * Has side effects: when the next chapter is not ready it calls onLoadStart, and at the end of
     * a finished last chapter it calls onBookEnd. Callers get these notices each time they ask.
     */
    public Boolean hasNextPage() {
        if (getCurrentStatus() == TxtChapter.Status.FINISH
                && currentChapterPageIndex < getCurrentContainer().chapter.getPageCount() - 1) {
            return Boolean.TRUE;
        }
        if (chapterIndex + 1 < bookInfo.getChapterCount()) {
            if (isNextChapterReady()) {
                return Boolean.TRUE;
            }
            callback.onLoadStart();
            return Boolean.FALSE;
        }
        // a turn past the last page of the book ends it
        if (getCurrentStatus() == TxtChapter.Status.FINISH) {
            callback.onBookEnd();
        }
        return Boolean.FALSE;
    }

    public Boolean isNextChapterReady() {
        return getNextContainer().chapter != null
                && (getNextContainer().chapter.getStatus() == TxtChapter.Status.FINISH
                || getNextContainer().chapter.getStatus() == TxtChapter.Status.ERROR);
    }

    /**
     * True for a paragraph that begins with two ideographic spaces and has more than three chars
     * in all; drawing uses it to shift character hit boxes right by the indent width.
     */
    public boolean startsWithIndent(String paragraphText) {
        return paragraphText.length() > 3 && paragraphText.charAt(0) == '　'
                && paragraphText.charAt(1) == '　';
    }

    public final boolean isBookRtl() {
        return bookRtl;
    }

    public final boolean isUiRtl() {
        return uiRtl;
    }

    public final void loadTypefaces() {
        Typeface typeface;
        try {
            String fontPath = readBookControl.getFontPath();
            if (!TextUtils.isEmpty(fontPath)) {
                if (fontPath.startsWith("assets://")) {
                    String assetPath = fontPath.substring(9);
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } else {
                    typeface = Typeface.createFromFile(fontPath);
                }
            } else {
                typeface = Typeface.DEFAULT;
            }
        } catch (Exception e) {
            readBookControl.setFontPath("");
            typeface = Typeface.DEFAULT;
        }

        tipPaint = new TextPaint();
        tipPaint.setColor(readBookControl.getTitleColor());
        tipPaint.setAlpha(191);
        tipPaint.setTextAlign(Paint.Align.LEFT);
        tipPaint.setTextSize(tipTextSize);
        tipPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        tipPaint.setAntiAlias(true);
        tipPaint.setSubpixelText(true);
        tipPaint.setTextLocale(bookLocale);
        // A copy of tipPaint that differs only in locale, used for numbers and other UI text in
        // the tips.
        tipUiPaint = new TextPaint(tipPaint);
        tipUiPaint.setTextLocale(uiLocale);

        batteryPaint = new TextPaint();
        batteryPaint.setColor(readBookControl.getTitleColor());
        batteryPaint.setAlpha(191);
        batteryPaint.setAntiAlias(true);
        batteryPaint.setDither(true);
        DisplayUtil util = DisplayUtil.INSTANCE;
        batteryPaint.setTextSize(tipTextSize - util.spToPx(context, 2.0F));
        batteryPaint.setTextLocale(uiLocale);

        titlePaint = new TextPaint();
        titlePaint.setColor(readBookControl.getTitleColor());
        titlePaint.setTextSize(titleTextSize);
        // Letter spacing is turned off for RTL books.
        titlePaint.setLetterSpacing(isBookRtl() ? 0.0F : readBookControl.getLetterSpacing());
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextLocale(bookLocale);

        contentPaint = new TextPaint();
        contentPaint.setColor(readBookControl.getTextColor());
        contentPaint.setTextSize(contentTextSize);
        contentPaint.setLetterSpacing(isBookRtl() ? 0.0F : readBookControl.getLetterSpacing());
        contentPaint.setTypeface(Typeface.create(typeface,
                readBookControl.getTextBold() ? Typeface.BOLD : Typeface.NORMAL));
        contentPaint.setAntiAlias(true);
        contentPaint.setTextLocale(bookLocale);

        // Copies contentPaint for status messages, with the UI locale and its own RTL rule for
        // letter spacing.
        messagePaint = new TextPaint(contentPaint);
        messagePaint.setTextLocale(uiLocale);
        messagePaint.setLetterSpacing(isUiRtl() ? 0.0F : readBookControl.getLetterSpacing());

        chapterEndPaint = new TextPaint();
        chapterEndPaint.setColor(readBookControl.getTitleColor());
        chapterEndPaint.setAlpha(191);
        chapterEndPaint.setTextSize(chapterEndTextSize);
        chapterEndPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        chapterEndPaint.setAntiAlias(true);
        chapterEndPaint.setSubpixelText(true);
        // Centred alignment lets drawLineText place the chapter end line at half the view width.
        // createStaticLayout copies the paint and forces LEFT, so the RTL path is not affected.
        chapterEndPaint.setTextAlign(Paint.Align.CENTER);
        chapterEndPaint.setTextLocale(uiLocale);
        // Line heights depend on the paint sizes just set, so they are recomputed whenever the
        // paints are rebuilt.
        computeLineRects();

        // watermarkPaint is created once in the constructor and only restyled here, so it keeps
        // the same object across rebuilds. Night mode uses a different low-alpha colour and a
        // slightly larger size.
        watermarkPaint.setAntiAlias(true);
        watermarkPaint.setTextLocale(bookLocale);
        if (readBookControl.isNightMode()) {
            watermarkPaint.setColor(Color.parseColor("#05ffffff"));
            watermarkPaint.setTextSize(util.spToPx(context, 15.0F));
        } else {
            watermarkPaint.setColor(Color.parseColor("#08000000"));
            watermarkPaint.setTextSize(util.spToPx(context, 14.0F));
        }
    }

    /**
     * Reads full screen, the time and battery flag and the page mode from the settings. The
     * paragraph indent, a run of full-width spaces as long as getIndent, is used only for LTR
     * books when the app is configured for Chinese. It ends by recomputing text sizes, because the
     * caller usually rebuilds paints next.
     */
    public final void updateIndentAndMode() {
        isFullScreen = readBookControl.getHideStatusBar();
        showTimeAndBattery = isFullScreen && readBookControl.getShowTimeBattery();
        pageMode = PageAnimation.Mode.getPageMode(readBookControl.getPageMode());
        if (!isBookRtl() && CDConfigs.INSTANCE.isChineseLanguage()) {
            StringUtil util = StringUtil.INSTANCE;
            indentString = util.repeat(util.toFullWidth(" "), readBookControl.getIndent());
        } else {
            indentString = "";
        }
        computeTextSizes();
    }

    /**
     * Language first, because the paints need the locales and the indent needs bookRtl. Sizes come
     * second, because loadTypefaces reads them.
     */
    public final void resetLayoutState() {
        refreshLanguageState();
        updateIndentAndMode();
        loadTypefaces();
    }

    /**
     * Looser than hasPrevPage: any earlier chapter allows the turn, even one that has not loaded
     * yet.
     */
    public boolean canTurnToPrev() {
        if (isChapterListNotPrepared()) {
            return false;
        }
        if (getCurrentStatus() == TxtChapter.Status.FINISH && currentChapterPageIndex > 0) {
            return true;
        }
        return chapterIndex > 0;
    }

    /**
     * pageOffset lets the caller ask about pages further ahead. Example: on page 3 of a 10-page
     * chapter, offset 5 gives 8 < 9 and true; offset 6 gives 9 < 9, which falls back to whether a
     * next chapter exists.
     */
    public boolean canTurnToNext(int pageOffset) {
        if (isChapterListNotPrepared()) {
            return false;
        }
        if (getCurrentStatus() == TxtChapter.Status.FINISH && currentChapterPageIndex + pageOffset
                < getCurrentContainer().chapter.getPageCount() - 1) {
            return true;
        }
        return chapterIndex + 1 < bookInfo.getChapterCount();
    }

    /**
     * Hands the touch to the current page's attached views in a fixed order: chapter end ad,
     * remove-ad, pay hint, book recommendation, text link, then the three recharge cards, and last
     * the popup task entry. The first view that consumes it wins. Without a current chapter or
     * page nothing is handled.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        event.getAction();
        if (getCurrentContainer().chapter == null) {
            return false;
        }
        TxtPage page = getCurrentContainer().chapter.getPage(currentChapterPageIndex);
        if (page == null) {
            return false;
        }
        ChapterEndAdTxtLine adLine = page.getAdLine();
        if (adLine != null && adLine.getChapterEndAdView() != null
                && adLine.getChapterEndAdView().dispatchTouch(x, y, event)) {
            return true;
        }
        ChapterEndRemoveAdTxtLine removeAdLine = page.getRemoveAdLine();
        if (removeAdLine != null && removeAdLine.getAdView() != null
                && removeAdLine.getAdView().dispatchTouch(x, y, event)) {
            return true;
        }
        ReadPagePayHintTxtLine payHintLine = page.getPayHintLine();
        if (payHintLine != null && payHintLine.getPayHintView() != null
                && payHintLine.getPayHintView().dispatchTouch(x, y, event)) {
            return true;
        }
        ChapterEndBookRecommendTxtLine bookRecommendLine = page.getBookRecommendLine();
        if (bookRecommendLine != null && bookRecommendLine.getBookRecommendView() != null
                && bookRecommendLine.getBookRecommendView().dispatchTouch(x, y, event)) {
            return true;
        }
        ChapterEndTextLinkRecommendTxtLine textLinkLine = page.getTextLinkRecommendLine();
        if (textLinkLine != null && textLinkLine.getTextLinkRecommendView() != null
                && textLinkLine.getTextLinkRecommendView().dispatchTouch(x, y, event)) {
            return true;
        }
        // The three recharge cards share one loop; a missing line or view is put in the array as
        // null and skipped.
        for (AdditionalTxtLineView card : new AdditionalTxtLineView[]{
                page.getRechargeCoinsBundleLine() != null ? page.getRechargeCoinsBundleLine().getRechargeCoinsBundleView() : null,
                page.getRechargeCoinItemLine() != null ? page.getRechargeCoinItemLine().getRechargeCoinItemView() : null,
                page.getRechargeSVIPLine() != null ? page.getRechargeSVIPLine().getRechargeSVIPView() : null}) {
            if (card != null && card.dispatchTouch(x, y, event)) {
                return true;
            }
        }
        return bookInfo.getReadPagePopupTaskEntryInfoView() != null
                && bookInfo.getReadPagePopupTaskEntryInfoView().dispatchTouch(x, y, event);
    }

    /**
     * For RTL books the height comes from the line's own StaticLayout (its first line's bottom
     * minus top) plus title spacing; otherwise from the precomputed heights. last selects
     * paragraph spacing, as after the final title line.
     */
    public final float lineHeightWithSpacing(TxtLine line, boolean last) {
        if (isBookRtl() && line.getLayout() != null) {
            return line.getLayout().getLineBottom(0) - line.getLayout().getLineTop(0)
                    + (last ? titleParagraphSpacing : titleLineSpacing);
        }
        if (last) {
            return titleParagraphHeight;
        }
        return titleLineHeight;
    }

    /**
     * Same rule as lineHeightWithSpacing with body spacing. Example in LTR: 86 px for a line
     * inside a paragraph and 102 px for a line that ends one.
     */
    public final float lineHeightWithPadding(TxtLine line, boolean paragraphEnd) {
        if (isBookRtl() && line.getLayout() != null) {
            return line.getLayout().getLineBottom(0) - line.getLayout().getLineTop(0)
                    + (paragraphEnd ? contentParagraphSpacing : contentLineSpacing);
        }
        if (paragraphEnd) {
            return contentParagraphHeight;
        }
        return contentLineHeight;
    }

    /**
     * Message drawn in place of page content for a chapter that is not FINISH. An ERROR chapter
     * shows its own message when there is one. Any other status gives an empty string.
     */
    public final String getEmptyStateText(TxtChapter txtChapter) {
        switch (txtChapter.getStatus()) {
            case LOADING:
                return CDApplication.appContext.getString(com.tormelin.app.ereader.R.string.loading);
            case ERROR:
                if (TextUtils.isEmpty(txtChapter.getErrorMessage())) {
                    return CDApplication.appContext.getString(com.tormelin.app.ereader.R.string.load_error);
                }
                return txtChapter.getErrorMessage();
            case EMPTY:
                return CDApplication.appContext.getString(com.tormelin.app.ereader.R.string.chapter_content_empty);
            case CATEGORY_EMPTY:
                return CDApplication.appContext.getString(com.tormelin.app.ereader.R.string.chapter_list_empty);
            default:
                return "";
        }
    }

    /**
     * The page before the current one: the previous page in this chapter, or the last page of the
     * chapter in slot 0. Returns null when that slot is empty; exceptions from the lookups are
     * swallowed and also give null.
     */
    @Nullable
    public TxtPage getPrevPage() {
        TxtPage page = null;
        try {
            if (currentChapterPageIndex > 0) {
                TxtChapter textChapter = getCurrentContainer().chapter;
                if (textChapter != null) {
                    page = textChapter.getPage(currentChapterPageIndex - 1);
                }
                return page;
            }
            TxtChapter textChapter = getPrevContainer().chapter;
            if (textChapter != null) {
                page = textChapter.getPage(textChapter.getPageCount() - 1);
            }
        } catch (Exception e) {
        }
        return page;
    }

    public final ChapterContainer getPrevContainer() {
        return chapterContainers.get(0);
    }

    /**
     * An empty slot is reported as LOADING, so callers need no null check.
     */
    public TxtChapter.Status getCurrentStatus() {
        if (getCurrentContainer().chapter != null) {
            return getCurrentContainer().chapter.getStatus();
        }
        return TxtChapter.Status.LOADING;
    }

    /**
     * Height of a page's lines as scrollPage advances through them. Example in LTR: 2 title lines
     * with titleLineHeight 80 and titleParagraphHeight 100 give 180, then each body line adds 86
     * or 102 depending on whether it ends with a newline. RTL books sum the measured layout height
     * of each line instead. A page without lines is 0.
     */
    public final float measurePageHeight(TxtPage page) {
        if (page.getLineStrings().isEmpty()) {
            return 0.0F;
        }
        float total = 0.0F;
        if (isBookRtl()) {
            for (int i = 0; i < page.getTitleLineCount(); i++) {
                total += lineHeightWithSpacing(page.getTxtLines().get(i),
                        i == page.getTitleLineCount() - 1);
            }
        } else if (page.getTitleLineCount() > 0) {
            total = 0.0F + (titleLineHeight * (page.getTitleLineCount() - 1) + titleParagraphHeight);
        }
        for (int i = page.getTitleLineCount(); i < page.getLineStringCount(); i++) {
            total += lineHeightWithPadding(page.getTxtLines().get(i),
                    page.getLineAt(i).endsWith("\n"));
        }
        return total;
    }

    /**
     * 0 unless the chapter is FINISH and pageIndex is in range; getChapterPageHeight treats 0 as
     * "cannot measure".
     */
    public final float measureChapterHeight(TxtChapter chapter, int pageIndex) {
        if (chapter != null && chapter.getStatus() == TxtChapter.Status.FINISH && pageIndex >= 0
                && pageIndex < chapter.getPageCount()) {
            return measurePageHeight(chapter.getPage(pageIndex));
        }
        return 0.0F;
    }

    /**
     * Same redraw as setBatteryLevel, without the change check or return value. Used for clock
     * updates.
     */
    public void refreshTimeAndBattery() {
        if (readBookControl.getHideStatusBar() && readBookControl.getShowTimeBattery()) {
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.invalidate();
            } else {
                refreshPageState();
            }
            pageView.invalidate();
        }
    }

    /**
     * Places a finished chapter by its index relative to the current chapter. Results for chapters
     * no longer next to the current one are dropped, for example when the reader has moved on
     * before the load finished. Neighbours only trigger a redraw.
     */
    public final void onChapterReady(TxtChapter chapter) {
        if (chapter.getChapterIndex() == chapterIndex - 1) {
            getPrevContainer().chapter = chapter;
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.invalidate();
                return;
            }
            pageView.refreshCurrentPage(-1);
            return;
        }
        if (chapter.getChapterIndex() == chapterIndex) {
            getCurrentContainer().chapter = chapter;
            // The saved page can lie past the end of a new pagination. Example: page 12 of a
            // chapter that now has 10 pages becomes page 9.
            if (currentChapterPageIndex >= chapter.getPageCount()) {
                currentChapterPageIndex = chapter.getPageCount() - 1;
            }
            refreshAfterLoad();
            notifyChapterChanged();
            onPageTurn(PageAnimation.Direction.NONE);
            return;
        }
        if (chapter.getChapterIndex() == chapterIndex + 1) {
            getNextContainer().chapter = chapter;
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageView.invalidate();
                return;
            }
            pageView.refreshCurrentPage(1);
        }
    }

    /**
     * Gives each char of an RTL line its box on the page and numbers the chars one after another
     * across lines. The return value is the last number used, which the caller passes into the
     * next line. Example: charIndex 20 and 5 chars give numbers 21 to 25 and a return of 25. A
     * line without a layout, or with no lines in it, is skipped.
     */
    public final int layoutCharPositions(TxtLine line, float currentLineY, int charIndex) {
        StaticLayout layout = line.getLayout();
        if (layout != null && layout.getLineCount() != 0) {
            int lineLength = layout.getText().length();
            // The layout's first baseline is placed at currentLineY, so its top sits that far
            // above.
            float lineTop = currentLineY - layout.getLineBaseline(0);
            line.setOffsetX(contentMarginLeft);
            line.setOffsetY(lineTop);
            line.setLayoutValid(true);
            List<TxtChar> chars = line.getChars();
            float[] bounds = line.getCharBounds();
            int boundsSize = chars.size() * 4;
            // Boxes are cached per line as four floats per char (left, top, right, bottom in
            // layout coordinates) and rebuilt only when the char count no longer matches. Later
            // draws just move them to page coordinates.
            boolean needRebuild = bounds == null || bounds.length != boundsSize;
            if (needRebuild) {
                bounds = new float[boundsSize];
                line.setCharBounds(bounds);
            }
            float lineRectTop = layout.getLineTop(0);
            float lineRectBottom = layout.getLineBottom(0);
            Path path = null;
            RectF boundsRect = null;
            for (int i = 0; i < chars.size(); i++) {
                TxtChar item = chars.get(i);
                int offset = i * 4;
                // The values from getLineIndex and getColumnIndex, clamped to the layout text
                // length, are the char's start and end offsets in the layout text.
                int start = Math.min(item.getLineIndex(), lineLength);
                int end = Math.min(item.getColumnIndex(), lineLength);
                if (needRebuild) {
                    if (path == null) {
                        path = new Path();
                        boundsRect = new RectF();
                    }
                    path.reset();
                    boundsRect.setEmpty();
                    // The selection path gives the exact span of the char, which can be split in
                    // mixed-direction text. An empty span falls back to a zero-width box at the
                    // start offset that covers the full line height.
                    if (start < end) {
                        layout.getSelectionPath(start, end, path);
                        path.computeBounds(boundsRect, true);
                    }
                    if (!boundsRect.isEmpty()) {
                        bounds[offset] = boundsRect.left;
                        bounds[offset + 1] = boundsRect.top;
                        bounds[offset + 2] = boundsRect.right;
                        bounds[offset + 3] = boundsRect.bottom;
                    } else {
                        float primary = layout.getPrimaryHorizontal(start);
                        bounds[offset] = primary;
                        bounds[offset + 1] = lineRectTop;
                        bounds[offset + 2] = primary;
                        bounds[offset + 3] = lineRectBottom;
                    }
                    // A char past the end of the text takes the line's paragraph direction.
                    item.setRtl(start < lineLength ? layout.isRtlCharAt(start)
                            : layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT);
                }
                float startX = contentMarginLeft + bounds[offset];
                float topY = lineTop + bounds[offset + 1];
                float endX = contentMarginLeft + bounds[offset + 2];
                float bottomY = lineTop + bounds[offset + 3];
                item.setWidth(Math.max(0.0F, endX - startX));
                item.getTopLeftPosition().set((int) startX, (int) topY);
                item.getTopRightPosition().set((int) endX, (int) topY);
                item.getBottomLeftPosition().set((int) startX, (int) bottomY);
                item.getBottomRightPosition().set((int) endX, (int) bottomY);
                charIndex++;
                item.setIndex(charIndex);
            }
            return charIndex;
        }
        return charIndex;
    }

    /**
     * The page after the current one: the next page in this chapter, or page 0 of the chapter in
     * slot 2 when the book has a next chapter. Exceptions, such as from an empty current slot, are
     * swallowed and give null.
     */
    @Nullable
    public TxtPage getNextPage() {
        TxtPage page = null;
        try {
            if (currentChapterPageIndex + 1 < getCurrentContainer().chapter.getPageCount()) {
                TxtChapter textChapter = getCurrentContainer().chapter;
                if (textChapter != null) {
                    page = textChapter.getPage(currentChapterPageIndex + 1);
                }
                return page;
            }
            if (chapterIndex + 1 < callback.getChapterCount()) {
                TxtChapter textChapter = getNextContainer().chapter;
                if (textChapter != null) {
                    page = textChapter.getPage(0);
                }
            }
        } catch (Exception e) {
        }
        return page;
    }

    public final ChapterContainer getNextContainer() {
        return chapterContainers.get(2);
    }

    // page height used while scrolling; the last page gets extra room for the chapter end text
    public final float getChapterPageHeight(TxtChapter chapter, int pageIndex) {
        // Example: a last page measuring 1500 px with contentParagraphHeight 102 becomes 1500 +
        // 3*102 + 60 = 1866. A single-page chapter is also raised to at least half of
        // contentHeight, so 666 against a contentHeight of 1820 becomes 910.
        float height = measureChapterHeight(chapter, pageIndex);
        if (height == 0.0F) {
            return height;
        }
        int lastPageIndex = chapter.getPageCount() - 1;
        if (pageIndex == lastPageIndex) {
            height += (float) (contentParagraphHeight * 3 + 60);
        }
        if (lastPageIndex <= 0) {
            int pageHeight = contentHeight;
            if (height < pageHeight / 2.0F) {
                return pageHeight / 2.0F;
            }
        }
        return height;
    }

    @Nullable
    public TxtPage getCurrentPage() {
        if (getCurrentContainer().chapter != null) {
            return getCurrentContainer().chapter.getPage(currentChapterPageIndex);
        }
        return null;
    }

    @Nullable
    public TxtChapter getCurrentChapter() {
        return getCurrentContainer().chapter;
    }

    public int getCurrentChapterPageIndex() {
        return currentChapterPageIndex;
    }

    public int getCurrentChapterIndex() {
        return chapterIndex;
    }

    public ChapterContainer getCurrentContainer() {
        return chapterContainers.get(1);
    }

    public int getCurrentPageIndex() {
        return currentChapterPageIndex;
    }

    /**
     * LTR text is drawn directly with tipPaint. RTL text goes through a one-line layout at least 1
     * px wide, moved so its baseline lands on y and its text runs within width from startX.
     */
    public final void drawTipText(Canvas canvas, String text, float startX, float width, float y) {
        if (!isBookRtl()) {
            canvas.drawText(text, startX, y, tipPaint);
            return;
        }
        int layoutWidth = Math.max(1, (int) width);
        Layout layout = ReaderTextLayout.createLineLayout(text, tipPaint, layoutWidth);
        canvas.save();
        canvas.translate(startX, y - layout.getLineBaseline(0));
        layout.draw(canvas);
        canvas.restore();
    }

    public final void drawTipTextFromLeft(Canvas canvas, String text, float width, float y) {
        drawTipText(canvas, text, tipLeft, width, y);
    }

    /**
     * A trailing newline is left out of drawing. A text that is only "\n" has nothing before it,
     * so it is passed to drawText whole.
     */
    public final void drawLineText(Canvas canvas, String text, float lineX, float y, Paint paint) {
        int length = text.length();
        if (text.endsWith("\n")) {
            int end = length - 1;
            if (end > 0) {
                canvas.drawText(text, 0, end, lineX, y, paint);
                return;
            }
        }
        canvas.drawText(text, lineX, y, paint);
    }

    /**
     * Draws each char on its own from the left content margin and advances by the char's stored
     * width rather than the paint's natural advance, so the char positions stored on the line
     * decide where each glyph lands.
     */
    public final void drawLineChars(Canvas canvas, TxtLine line, TextPaint paint, float y) {
        float x = contentMarginLeft;
        for (int i = 0; i < line.getChars().size(); i++) {
            TxtChar item = line.getChars().get(i);
            String text = item.getData();
            if (text == null) {
                text = "";
            }
            drawLineText(canvas, text, x, y, paint);
            x += item.getWidth();
        }
    }

    /**
     * Moves the layout so its first baseline sits at y and its left edge at the left content
     * margin.
     */
    public final void drawLineLayout(Canvas canvas, TxtLine line, float y) {
        StaticLayout layout = line.getLayout();
        if (layout != null && layout.getLineCount() != 0) {
            canvas.save();
            canvas.translate(contentMarginLeft, y - layout.getLineBaseline(0));
            layout.draw(canvas);
            canvas.restore();
        }
    }

    public final void drawTextLayout(Canvas canvas, String text, TextPaint paint,
                                     float lineX, float y, int width, Layout.Alignment align) {
        drawStaticLayout(canvas, createStaticLayout(text, paint, width, align), lineX, y);
    }

    public final void drawStaticLayout(Canvas canvas, StaticLayout layout, float lineX, float y) {
        if (layout.getLineCount() == 0) {
            return;
        }
        // Caller passes baseline(y). StaticLayout.draw expects top-of-line.
        canvas.save();
        canvas.translate(lineX, y - layout.getLineBaseline(0));
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Renders one page into a bitmap: offset 0 is the current page, a negative offset the page
     * before it, and a positive offset the page after it. When the neighbouring chapter is not
     * loaded, a temporary chapter carries a LOADING message; past the last chapter it carries an
     * ERROR "no next page" message. Background, watermark and tips go down first, then content.
     * Exceptions are printed and swallowed.
     */
    public synchronized void drawPageBitmap(Bitmap bitmap, int pageOffset) {
        try {
            if (getCurrentContainer().chapter == null) {
                getCurrentContainer().chapter = new TxtChapter(chapterIndex);
            }
            TxtChapter chapter;
            TxtPage page;
            if (pageOffset == 0) {
                chapter = getCurrentContainer().chapter;
                page = chapter.getPage(currentChapterPageIndex);
            } else if (pageOffset < 0) {
                if (currentChapterPageIndex > 0) {
                    chapter = getCurrentContainer().chapter;
                    page = chapter.getPage(currentChapterPageIndex - 1);
                } else if (getPrevContainer().chapter != null) {
                    chapter = getPrevContainer().chapter;
                    page = chapter.getPage(chapter.getPageCount() - 1);
                } else {
                    chapter = new TxtChapter(chapterIndex + 1);
                    chapter.setStatus(TxtChapter.Status.LOADING);
                    chapter.setErrorMessage(CDApplication.appContext.getString(
                            com.tormelin.app.ereader.R.string.chapter_not_load_finish));
                    page = null;
                }
            } else if (currentChapterPageIndex + 1 < getCurrentContainer().chapter.getPageCount()) {
                chapter = getCurrentContainer().chapter;
                page = chapter.getPage(currentChapterPageIndex + 1);
            } else if (chapterIndex + 1 >= callback.getChapterCount()) {
                chapter = new TxtChapter(chapterIndex + 1);
                chapter.setStatus(TxtChapter.Status.ERROR);
                chapter.setErrorMessage(CDApplication.appContext.getString(
                        com.tormelin.app.ereader.R.string.no_next_page));
                page = null;
            } else if (getNextContainer().chapter != null) {
                chapter = getNextContainer().chapter;
                page = chapter.getPage(0);
            } else {
                chapter = new TxtChapter(chapterIndex + 1);
                chapter.setStatus(TxtChapter.Status.LOADING);
                chapter.setErrorMessage(CDApplication.appContext.getString(
                        com.tormelin.app.ereader.R.string.chapter_not_load_finish));
                page = null;
            }
            if (bitmap != null) {
                drawWatermarkPage(bitmap, chapter, page);
            }
            drawPageContent(bitmap, chapter, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a status message with its block starting a third of the way down, moved up by offsetY
     * so scrolling moves it too. In LTR the text is broken into lines with a StaticLayout and each
     * line is centred by its measured width. Example: 2000 px high with 2 lines of 86 px gives
     * (2000 - 172) / 3 = 609.3. The RTL path draws a centred layout at the left content margin
     * instead.
     */
    public final void drawCenteredText(Canvas canvas, String text, float offsetY) {
        if (isUiRtl()) {
            Layout layout = ReaderTextLayout.createLayout(text, messagePaint, contentWidth,
                    Layout.Alignment.ALIGN_CENTER);
            float deltaY = (viewHeight - layout.getHeight()) / 3.0F - offsetY;
            canvas.save();
            canvas.translate(contentMarginLeft, deltaY);
            layout.draw(canvas);
            canvas.restore();
            return;
        }
        Layout layout = new StaticLayout(text, messagePaint, contentWidth, Layout.Alignment.ALIGN_NORMAL,
                0.0F, 0.0F, false);
        List<String> textLines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            textLines.add(text.substring(layout.getLineStart(i), layout.getLineEnd(i)));
        }
        float deltaY = (viewHeight - contentLineHeight * textLines.size()) / 3.0F - offsetY;
        for (String line : textLines) {
            float left = (viewWidth - messagePaint.measureText(line)) / 2.0F;
            drawLineText(canvas, line, left, deltaY, messagePaint);
            deltaY += (float) contentLineHeight;
        }
    }

    /**
     * Draws scroll mode for one move of offset px, clamped to plus or minus 100 per call. It
     * starts at the current page, which has moved up by scrollOffset, and keeps drawing following
     * pages and the next chapter until it passes one line below the text area. Along the way it
     * turns pages when the offset passes a page's height, and sets char boxes and scrollLineIndex.
     */
    public void scrollPage(Canvas canvas, float offset) {
        if (offset > 100.0F) offset = 100.0F;
        if (offset < -100.0F) offset = -100.0F;
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        Paint.FontMetrics textMetrics = contentPaint.getFontMetrics();
        float bottomLimit = contentHeight + contentLineHeight;
        if (getCurrentContainer().chapter == null) {
            getCurrentContainer().chapter = new TxtChapter(chapterIndex);
        }
        // Once scrollAtEdge is set, forward moves are ignored and only backward moves change the
        // offset.
        if (!scrollAtEdge || offset < 0.0F) {
            scrollOffset += offset;
            scrollAtEdge = false;
        }
        // At the very first page of the book the content cannot be pulled down past its top.
        if (scrollOffset < 0.0F && chapterIndex == 0 && currentChapterPageIndex == 0) {
            scrollOffset = 0.0F;
        }
        float chapterHeight = getChapterPageHeight(getCurrentContainer().chapter, currentChapterPageIndex);
        if (!(chapterHeight > 0.0F)) {
            chapterHeight = contentHeight;
        }
        boolean reachedBoundary = false;
        // Turns forward as long as the offset is more than the current page's height, taking off
        // the height of the page just left. Example: heights 1866 and an offset of 1900 give one
        // turn and a new offset of 34. At the end of the book turnPage does not move, so the same
        // page height is taken off until the offset fits.
        if (offset > 0.0F && scrollOffset > chapterHeight) {
            while (scrollOffset > chapterHeight) {
                turnPage(1);
                scrollOffset -= chapterHeight;
                chapterHeight = getChapterPageHeight(getCurrentContainer().chapter, currentChapterPageIndex);
                if (!(chapterHeight > 0.0F)) {
                    chapterHeight = contentHeight;
                }
                reachedBoundary = true;
            }
        } else if (offset < 0.0F && scrollOffset < 0.0F) {
            // Turns back while the offset is negative, adding the height of the page turned to.
            // Example: offset -40 on page 0, then a previous page of 1500 px, gives 1460.
            while (scrollOffset < 0.0F) {
                turnPage(-1);
                float h = getChapterPageHeight(getCurrentContainer().chapter, currentChapterPageIndex);
                if (!(h > 0.0F)) {
                    h = contentHeight;
                }
                scrollOffset += h;
                reachedBoundary = true;
            }
        }
        // Reporting happens once after all turns in this call rather than per page.
        if (reachedBoundary) {
            notifyChapterChanged();
            onPageTurn(PageAnimation.Direction.NONE);
        }
        // The first baseline sits one ascent below the top, shifted up by the scroll offset.
        // Math.abs folds the negative ascent into a positive y before the offset is taken off.
        float startY = Math.abs(contentPaint.ascent()) - scrollOffset;
        int chapIdx = chapterIndex;
        int pageIdx = currentChapterPageIndex;
        // An unfinished current chapter takes up one screen with its message. Drawing then
        // continues with page 0 of the next chapter.
        if (getCurrentContainer().chapter.getStatus() != TxtChapter.Status.FINISH) {
            drawCenteredText(canvas, getEmptyStateText(getCurrentContainer().chapter), scrollOffset);
            startY += (float) contentHeight;
            chapIdx++;
            pageIdx = 0;
        }
        scrollLineIndex = 0;
        // Lines whose baseline is above two line heights over the top are not drawn, but their
        // heights are still added so later lines keep their places.
        float lineTop = contentLineHeight * -2;
        boolean lastChapterEnd = false;
        boolean foundOffset = false;
        int charIndex = 0;
        // When the offset is smaller than one text size, the first line is still in view, so
        // scrollLineIndex stays 0.
        if (scrollOffset < contentPaint.getTextSize()) {
            scrollLineIndex = 0;
            foundOffset = true;
        }
        while (startY < bottomLimit) {
            TxtChapter chapter = (chapIdx == chapterIndex ? getCurrentContainer() : getNextContainer()).chapter;
            // Only the current and next slots are used, so drawing stops once it would need a
            // chapter two steps ahead.
            if (chapter == null || chapIdx - chapterIndex > 1) {
                break;
            }
            // An unfinished next chapter is shown as a screen-high message at the current y and
            // skipped.
            if (chapter.getStatus() != TxtChapter.Status.FINISH) {
                drawCenteredText(canvas, getEmptyStateText(chapter), 0.0F - startY);
                startY += (float) contentHeight;
                chapIdx++;
                pageIdx = 0;
                continue;
            }
            if (chapter.getPageCount() == 0) {
                break;
            }
            TxtPage page = chapter.getPage(pageIdx);
            if (page.getLineStrings().isEmpty() || startY > bottomLimit) {
                break;
            }
            float rowY = startY;
            for (int lineIdx = 0; lineIdx < page.getTitleLineCount() && !(rowY > bottomLimit); lineIdx++) {
                if (rowY > lineTop) {
                    String raw = page.getLineAt(lineIdx);
                    raw.length();
                    TxtLine line = page.getTxtLines().get(lineIdx);
                    if (isBookRtl()) {
                        charIndex = layoutCharPositions(canvas, line, rowY, charIndex);
                    } else {
                        drawLineText(canvas, raw, contentMarginLeft, rowY, titlePaint);
                    }
                    // For left-to-right titles, char hit-boxes start at the left content margin
                    // and run rightward by each char's stored width.
                    float left = contentMarginLeft;
                    float bottom = titlePaint.getFontMetrics().descent + rowY;
                    float charHeight = Math.abs(titleMetrics.ascent) + Math.abs(titleMetrics.descent);
                    if (!isBookRtl() && page.getTxtLines() != null) {
                        ArrayList<TxtChar> chars = line.getChars();
                        for (TxtChar item : chars) {
                            float right = left + item.getWidth();
                            Point tl = new Point();
                            item.setTopLeftPosition(tl);
                            int startX = tl.x = (int) left;
                            int topY = tl.y = (int) (bottom - charHeight);
                            Point bl = new Point();
                            item.setBottomLeftPosition(bl);
                            bl.x = startX;
                            int bottomY = bl.y = (int) bottom;
                            Point tr = new Point();
                            item.setTopRightPosition(tr);
                            int endX = tr.x = (int) right;
                            tr.y = topY;
                            Point br = new Point();
                            item.setBottomRightPosition(br);
                            br.x = endX;
                            br.y = bottomY;
                            charIndex++;
                            item.setIndex(charIndex);
                            left = right;
                        }
                    }
                }
                rowY += lineHeightWithSpacing(page.getTxtLines().get(lineIdx),
                        lineIdx == page.getTitleLineCount() - 1);
                // The first title line of the current chapter that ends below the title paragraph
                // height becomes the scroll line index, unless the index was already fixed.
                if (!foundOffset && chapIdx == chapterIndex && rowY > titleParagraphHeight) {
                    scrollLineIndex = lineIdx;
                    foundOffset = true;
                }
            }
            if (rowY > bottomLimit) {
                break;
            }
            for (int lineIdx = page.getTitleLineCount(); lineIdx < page.getLineStringCount(); lineIdx++) {
                String text = page.getLineAt(lineIdx);
                text.length();
                if (rowY > bottomLimit) {
                    break;
                }
                if (rowY > lineTop) {
                    TxtLine txtLine = page.getTxtLines().get(lineIdx);
                    if (isBookRtl()) {
                        charIndex = layoutCharPositions(canvas, txtLine, rowY, charIndex);
                    } else if (isNotParagraphEnd(text)) {
                        drawLineChars(canvas, page.getTxtLines().get(lineIdx), contentPaint, rowY);
                    } else {
                        drawLineText(canvas, text, contentMarginLeft, rowY, contentPaint);
                    }
                    float left = contentMarginLeft;
                    if (startsWithIndent(text)) {
                        left += Layout.getDesiredWidth(StringUtil.INSTANCE.toFullWidth("  "), contentPaint);
                    }
                    float bottom = contentPaint.getFontMetrics().descent + rowY;
                    float charHeight = Math.abs(textMetrics.ascent) + Math.abs(textMetrics.descent);
                    if (!isBookRtl() && page.getTxtLines() != null) {
                        ArrayList<TxtChar> chars = txtLine.getChars();
                        for (TxtChar item : chars) {
                            float right = left + item.getWidth();
                            Point tl = new Point();
                            item.setTopLeftPosition(tl);
                            int startX = tl.x = (int) left;
                            int topY = tl.y = (int) (bottom - charHeight);
                            Point bl = new Point();
                            item.setBottomLeftPosition(bl);
                            bl.x = startX;
                            int bottomY = bl.y = (int) bottom;
                            Point tr = new Point();
                            item.setTopRightPosition(tr);
                            int endX = tr.x = (int) right;
                            tr.y = topY;
                            Point br = new Point();
                            item.setBottomRightPosition(br);
                            br.x = endX;
                            br.y = bottomY;
                            charIndex++;
                            item.setIndex(charIndex);
                            left = right;
                        }
                    }
                }
                // Advances by the height rule used by measurePageHeight, so drawn positions match
                // the page heights used for turning.
                rowY += lineHeightWithPadding(page.getTxtLines().get(lineIdx), text.endsWith("\n"));
                if (!foundOffset && chapIdx == chapterIndex && rowY >= contentParagraphHeight) {
                    scrollLineIndex = lineIdx;
                    foundOffset = true;
                }
            }
            if (rowY > bottomLimit) {
                return;
            }
            // After a chapter's last page, a centred "chapter read" line is drawn one paragraph
            // below the text, or "all chapters read" for the last chapter. Two more paragraph
            // heights follow. This gives the 3 paragraphs counted in getChapterPageHeight.
            if (pageIdx == chapter.getPageCount() - 1) {
                String title;
                if (chapIdx == bookInfo.getChapterCount() - 1) {
                    // Only when the end of the book is on the current page does reaching it stop
                    // further forward scrolling.
                    lastChapterEnd = pageIdx == currentChapterPageIndex;
                    title = "⎯ ⎯" + CDApplication.appContext.getString(
                            com.tormelin.app.ereader.R.string.all_chapters_has_read) + "⎯ ⎯";
                } else {
                    title = "⎯ ⎯" + CDApplication.appContext.getString(
                            com.tormelin.app.ereader.R.string.this_chapter_has_read) + "⎯ ⎯";
                }
                float titleY = rowY + contentParagraphHeight;
                if (isUiRtl()) {
                    drawTextLayout(canvas, title, chapterEndPaint, contentMarginLeft, titleY, contentWidth,
                            Layout.Alignment.ALIGN_CENTER);
                } else {
                    drawLineText(canvas, title, viewWidth / 2.0F, titleY, chapterEndPaint);
                }
                rowY = titleY + contentParagraphHeight * 2;
            }
            if (rowY > bottomLimit) {
                return;
            }
            // A single-page chapter is padded to the height from getChapterPageHeight, so the next
            // chapter starts where the turn logic expects it.
            if (chapter.getPageCount() == 1) {
                float pageHeight = getChapterPageHeight(chapter, pageIdx);
                if (rowY - startY < pageHeight) {
                    rowY = startY + pageHeight;
                }
                if (rowY > bottomLimit) {
                    return;
                }
            }
            // The 60 px gap between chapters matches the 60 added to a last page in
            // getChapterPageHeight.
            if (pageIdx >= chapter.getPageCount() - 1) {
                chapIdx++;
                rowY += 60.0F;
                pageIdx = 0;
            } else {
                pageIdx++;
            }
            startY = rowY;
            // The end of the book is above the bottom of the text area, so forward scrolling stops
            // here until the reader moves back.
            if (lastChapterEnd && startY < contentHeight) {
                scrollAtEdge = true;
                return;
            }
        }
    }

    /**
     * Draws one page's titles and body lines onto a bitmap that already has its background, then
     * the views attached to the page. It records char corners and numbers for getCharAt. An
     * unfinished chapter gets its status message instead. In scroll mode the bitmap is cleared to
     * transparent first.
     */
    public final synchronized void drawPageContent(Bitmap bitmap, TxtChapter chapter, TxtPage currentPage) {
        if (bitmap == null) {
            return;
        }
        Canvas c = new Canvas(bitmap);
        if (pageMode == PageAnimation.Mode.SCROLL) {
            bitmap.eraseColor(0);
        }
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        Paint.FontMetrics textMetrics = contentPaint.getFontMetrics();
        if (chapter.getStatus() != TxtChapter.Status.FINISH) {
            drawCenteredText(c, getEmptyStateText(chapter), 0.0F);
        } else {
            // The first baseline sits one ascent below the top of the text area. In page modes the
            // top margin is added, and when the status bar is shown, its height too.
            float offsetY = Math.abs(textMetrics.ascent);
            if (pageMode != PageAnimation.Mode.SCROLL) {
                offsetY += (float) (readBookControl.getHideStatusBar() ? contentMarginTop
                        : pageView.getStatusBarHeight() + contentMarginTop);
            }
            int charCount = 0;
            for (int i = 0; i < currentPage.getTitleLineCount(); i++) {
                String str = currentPage.getLineAt(i);
                // Title lines pass through BookChapterManager.convertChinese before drawing; body
                // lines are drawn as stored.
                String text = BookChapterManager.INSTANCE.convertChinese(str);
                if (i == 0) {
                    offsetY += (float) titleTopSpacing;
                }
                TxtLine line = currentPage.getTxtLines().get(i);
                if (isBookRtl()) {
                    charCount = layoutCharPositions(c, line, offsetY, charCount);
                } else {
                    drawLineText(c, text, contentMarginLeft, offsetY, titlePaint);
                }
                float left = contentMarginLeft;
                float bottom = titlePaint.getFontMetrics().descent + offsetY;
                float charHeight = Math.abs(titleMetrics.ascent) + Math.abs(titleMetrics.descent);
                if (!isBookRtl() && currentPage.getTxtLines() != null) {
                    ArrayList<TxtChar> chars = line.getChars();
                    for (TxtChar item : chars) {
                        float right = left + item.getWidth();
                        Point tl = new Point();
                        item.setTopLeftPosition(tl);
                        int startX = tl.x = (int) left;
                        int topY = tl.y = (int) (bottom - charHeight);
                        Point bl = new Point();
                        item.setBottomLeftPosition(bl);
                        bl.x = startX;
                        int bottomY = bl.y = (int) bottom;
                        Point tr = new Point();
                        item.setTopRightPosition(tr);
                        int endX = tr.x = (int) right;
                        tr.y = topY;
                        Point br = new Point();
                        item.setBottomRightPosition(br);
                        br.x = endX;
                        br.y = bottomY;
                        charCount++;
                        item.setIndex(charCount);
                        left = right;
                    }
                }
                // The bottom title spacing and the paragraph-height step are both added after the
                // last title line.
                if (i == currentPage.getTitleLineCount() - 1) {
                    offsetY += (float) titleBottomSpacing;
                }
                if (i == currentPage.getTitleLineCount() - 1) {
                    offsetY += lineHeightWithSpacing(line, true);
                } else {
                    offsetY += lineHeightWithSpacing(line, false);
                }
            }
            for (int index = currentPage.getTitleLineCount(); index < currentPage.getLineStringCount(); index++) {
                String text = currentPage.getLineAt(index);
                if (text != null) {
                    TxtLine line = currentPage.getTxtLines().get(index);
                    if (isBookRtl()) {
                        charCount = layoutCharPositions(c, line, offsetY, charCount);
                    } else if (isNotParagraphEnd(text)) {
                        drawLineChars(c, currentPage.getTxtLines().get(index), contentPaint, offsetY);
                    } else {
                        drawLineText(c, text, contentMarginLeft, offsetY, contentPaint);
                    }
                    float left = contentMarginLeft;
                    // Indented LTR paragraphs have their char boxes moved right by the width of
                    // two full-width spaces, so hit testing skips the indent.
                    if (startsWithIndent(text)) {
                        left += Layout.getDesiredWidth(StringUtil.INSTANCE.toFullWidth("  "), contentPaint);
                    }
                    float bottom = contentPaint.getFontMetrics().descent + offsetY;
                    float charHeight = Math.abs(textMetrics.ascent) + Math.abs(textMetrics.descent);
                    if (!isBookRtl() && currentPage.getTxtLines() != null) {
                        ArrayList<TxtChar> chars = line.getChars();
                        for (TxtChar item : chars) {
                            float right = left + item.getWidth();
                            Point tl = new Point();
                            item.setTopLeftPosition(tl);
                            int startX = tl.x = (int) left;
                            int topY = tl.y = (int) (bottom - charHeight);
                            Point bl = new Point();
                            item.setBottomLeftPosition(bl);
                            bl.x = startX;
                            int bottomY = bl.y = (int) bottom;
                            Point tr = new Point();
                            item.setTopRightPosition(tr);
                            int endX = tr.x = (int) right;
                            tr.y = topY;
                            Point br = new Point();
                            item.setBottomRightPosition(br);
                            br.x = endX;
                            br.y = bottomY;
                            charCount++;
                            item.setIndex(charCount);
                            left = right;
                        }
                    }
                    if (text.endsWith("\n")) {
                        offsetY += lineHeightWithPadding(line, true);
                    } else {
                        offsetY += lineHeightWithPadding(line, false);
                    }
                }
            }
            // Set when any attached view's updateOffset reports true. If it is still true after
            // all views are drawn, callback.requestRefresh is called once.
            Boolean hasNew = Boolean.FALSE;
            ReadPagePayHintTxtLine payHintLine = currentPage.getPayHintLine();
            if (payHintLine != null) {
                ReadPagePayHintBaseView baseView = payHintLine.getPayHintView();
                if (baseView != null) {
                    int width = baseView.getMeasuredWidth();
                    int height = baseView.getMeasuredHeight();
                    // The pay hint is fixed to the bottom of the text area, just above the bottom
                    // margin, rather than following the text.
                    float top = viewHeight - contentMarginBottom - height;
                    hasNew = baseView.updateOffset(0.0F, top);
                    baseView.layout(0, 0, width, height);
                    c.save();
                    c.translate(0.0F, top);
                    // onPageShow and onPageHide bracket each draw; the same pair is used for every
                    // attached view below.
                    baseView.onPageShow();
                    baseView.draw(c);
                    baseView.onPageHide();
                    c.restore();
                }
            }
            // The remaining views are stacked below the text in a fixed order. Each one is drawn
            // at the current y, truncated to a whole px, and moves y down by its measured height.
            ChapterEndBookRecommendTxtLine bookRecommendTxtLine = currentPage.getBookRecommendLine();
            if (bookRecommendTxtLine != null) {
                ReadPageChapterEndBookRecommendView view = bookRecommendTxtLine.getBookRecommendView();
                if (view != null) {
                    int h = view.getMeasuredHeight();
                    view.layout(0, 0, view.getMeasuredWidth(), h);
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndTextLinkRecommendTxtLine chapterEndTextLinkRecommendTxtLine =
                    currentPage.getTextLinkRecommendLine();
            if (chapterEndTextLinkRecommendTxtLine != null) {
                ReadPageChapterEndTextLinkRecommendView view =
                        chapterEndTextLinkRecommendTxtLine.getTextLinkRecommendView();
                if (view != null) {
                    int h = view.getMeasuredHeight();
                    view.layout(0, 0, view.getMeasuredWidth(), h);
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndRechargeCoinsBundleTxtLine rechargeCoinsBundleLine =
                    currentPage.getRechargeCoinsBundleLine();
            if (rechargeCoinsBundleLine != null) {
                ReadPageChapterEndRechargeCoinsBundleView view =
                        rechargeCoinsBundleLine.getRechargeCoinsBundleView();
                if (view != null) {
                    int h = view.getMeasuredHeight();
                    view.layout(0, 0, view.getMeasuredWidth(), h);
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndRechargeCoinItemTxtLine rechargeCoinItemLine = currentPage.getRechargeCoinItemLine();
            if (rechargeCoinItemLine != null) {
                ReadPageChapterEndRechargeCoinItemView view = rechargeCoinItemLine.getRechargeCoinItemView();
                if (view != null) {
                    int h = view.getMeasuredHeight();
                    view.layout(0, 0, view.getMeasuredWidth(), h);
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndRechargeSVIPTxtLine rechargeSVIPLine = currentPage.getRechargeSVIPLine();
            if (rechargeSVIPLine != null) {
                ReadPageChapterEndRechargeSVIPView view = rechargeSVIPLine.getRechargeSVIPView();
                if (view != null) {
                    int h = view.getMeasuredHeight();
                    view.layout(0, 0, view.getMeasuredWidth(), h);
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndAdFlagLine adFlagLine = currentPage.getAdFlagLine();
            if (adFlagLine != null) {
                ReadPageChapterEndFlagView view = adFlagLine.getFlagView();
                if (view != null) {
                    // The flag view is drawn at its current layout and is not laid out again here,
                    // unlike the other views.
                    view.getMeasuredWidth();
                    int h = view.getMeasuredHeight();
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndAdTxtLine adLine = currentPage.getAdLine();
            if (adLine != null) {
                ReadPageChapterEndAdView view = adLine.getChapterEndAdView();
                if (view != null) {
                    int h = view.getMeasuredHeight();
                    view.layout(0, 0, view.getMeasuredWidth(), h);
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                    offsetY += (float) h;
                }
            }
            ChapterEndRemoveAdTxtLine removeAdLine = currentPage.getRemoveAdLine();
            if (removeAdLine != null) {
                ReadPageChapterEndRemoveAdView view = removeAdLine.getAdView();
                if (null != view) {
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    float top = (int) offsetY;
                    hasNew = view.updateOffset(0.0F, top) || hasNew;
                    c.save();
                    c.translate(0.0F, top);
                    view.onPageShow();
                    view.draw(c);
                    view.onPageHide();
                    c.restore();
                }
            }

            ReadPagePopupTaskEntryInfoView popupTaskEntryInfo = bookInfo.getReadPagePopupTaskEntryInfoView();
            if (popupTaskEntryInfo != null) {
                c.save();
                c.translate(popupTaskEntryInfo.getOffsetX(), popupTaskEntryInfo.getOffsetY());
                // The icon that arrived since the last draw (it posts readPageInvalidate) is shown.
                popupTaskEntryInfo.updateIcon();
                popupTaskEntryInfo.draw(c);
                c.restore();
            }

            if (hasNew) {
                callback.requestRefresh();
            }
        }
    }

    /**
     * Redraws only the tips and battery over the current page, for example after a clock tick. It
     * puts a placeholder in an empty current slot first.
     */
    public void drawCurrentPage(Canvas c) {
        if (getCurrentContainer().chapter == null) {
            getCurrentContainer().chapter = new TxtChapter(chapterIndex);
        }
        drawFooter(c, getCurrentContainer().chapter,
                getCurrentContainer().chapter.getPage(currentChapterPageIndex));
    }

    /**
     * Fills the bitmap with the background image, scaled to the bitmap size, or with the
     * background colour when there is no usable image or drawing it throws. It then stamps the
     * chapter's watermark text and draws the tips with drawFooter.
     */
    public final synchronized void drawWatermarkPage(Bitmap bitmap, TxtChapter chapter, TxtPage currentPage) {
        if (bitmap == null) {
            return;
        }
        Canvas c = new Canvas(bitmap);
        StaticLayout layout = null;
        try {
            if (readBookControl.hasBitmapBackground()) {
                Bitmap bg = readBookControl.getBackgroundBitmap();
                if (bg != null && !bg.isRecycled()) {
                    c.drawBitmap(bg, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                } else {
                    c.drawColor(readBookControl.getBackgroundColor());
                }
            } else {
                c.drawColor(readBookControl.getBackgroundColor());
            }
        } catch (Exception e) {
            c.drawColor(readBookControl.getBackgroundColor());
        }

        try {
            ReadPageChapterInfo chapterInfo = bookInfo.getChapterByChapterIndex(chapter.getChapterIndex());
            // A watermark is drawn only on a finished page without a pay hint, and only when the
            // chapter's watermark entry has non-empty text.
            if (chapterInfo != null && chapter.getStatus() == TxtChapter.Status.FINISH
                    && currentPage != null && currentPage.getPayHintLine() == null) {
                ReadPageWatermark watermark = (ReadPageWatermark) bookInfo.getWatermarkMap()
                        .get(chapterInfo.getChapter().getId());
                if (watermark != null && !TextUtils.isEmpty(watermark.getImgWatermarkStr())) {
                    // When the chapter shows a footer ad, every stamp moves up by the ad height.
                    int deltaY = chapter.isFooterAd() ? ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT() : 0;
                    String display = watermark.getImgWatermarkStr();
                    if (isBookRtl()) {
                        int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(display, watermarkPaint)));
                        layout = createStaticLayout(display, watermarkPaint, width, Layout.Alignment.ALIGN_NORMAL);
                    }
                    // Five stamps, each at its pair from watermarkOffsets and turned 30 degrees
                    // counterclockwise. RTL books draw one layout built once at the text's desired
                    // width; LTR books use drawText.
                    for (int i = 0; i < 5; i++) {
                        c.save();
                        c.translate(watermarkOffsets[i * 2], watermarkOffsets[i * 2 + 1] - deltaY);
                        c.rotate(-30.0F);
                        if (layout != null) {
                            drawStaticLayout(c, layout, 0.0F, 0.0F);
                        } else {
                            c.drawText(display, 0.0F, 0.0F, watermarkPaint);
                        }
                        c.restore();
                    }
                }
            }
        } catch (Exception e) {
        }
        drawFooter(c, chapter, currentPage);
    }

    /**
     * Draws the tip text and the optional battery and clock. In full screen the title goes in the
     * header, and the page count and progress go in the footer. Otherwise the title, count and
     * progress all share the footer line. A footer ad moves the footer baseline and rule up by the
     * ad height. Tip text is drawn only when the catalog has chapters.
     */
    public final synchronized void drawFooter(Canvas c, TxtChapter chapter, TxtPage currentPage) {
        if (c == null) {
            return;
        }
        float baseline;
        if (chapter.isFooterAd()) {
            baseline = footerBaseline - ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT();
        } else {
            baseline = footerBaseline;
        }
        float lineY = chapter.isFooterAd() ? footerLineY - ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT()
                : footerLineY;
        if (callback.getChapterCount() > 0) {
            String bookName = bookInfo.getName();
            // Page 0 (or no page) shows the book name. Later pages show the chapter name from the
            // catalog, or an empty string when the index is past the catalog.
            String chapterTitle = currentPage != null && currentPage.getPageIndex() > 0
                    ? chapter.getChapterIndex() < callback.getChapterCount()
                    ? callback.getChapterInfo(chapter.getChapterIndex()).getChapter().getChapterName() : ""
                    : bookName;
            chapterTitle = BookChapterManager.INSTANCE.convertChinese(chapterTitle);
            // Example: page index 4 of a 12-page chapter gives "5/12". Locale.US keeps the digits
            // ASCII. Unfinished chapters show neither this nor the progress text.
            String chapterProgress = chapter.getStatus() == TxtChapter.Status.FINISH && null != currentPage
                    ? String.format(Locale.US, "%d/%d", currentPage.getPageIndex() + 1, chapter.getPageCount())
                    : "";
            String summary = chapter.getStatus() == TxtChapter.Status.FINISH && null != currentPage
                    ? currentPage.getProgress() : "";

            if (isFullScreen) {
                if (getCurrentStatus() != TxtChapter.Status.FINISH) {
                    if (isChapterListPrepared) {
                        drawTipTextFromLeft(c, TextUtils.ellipsize(chapterTitle, tipPaint, tipWidth,
                                TextUtils.TruncateAt.END).toString(), tipWidth, headerBaseline);
                    }
                } else {
                    drawTipTextFromLeft(c, TextUtils.ellipsize(chapterTitle, tipPaint, tipWidth,
                            TextUtils.TruncateAt.END).toString(), tipWidth, headerBaseline);
                    if (readBookControl.getShowTipLine()) {
                        c.drawRect(tipLeft, headerLineY, tipRight, headerLineY + 2.0F, tipPaint);
                    }
                    if (readBookControl.getShowTipLine()) {
                        c.drawRect(tipLeft, lineY + 2.0F, tipRight, lineY, tipPaint);
                    }
                    // RTL puts the count at the right edge and the progress to its left with
                    // tipTextSpacing between; LTR mirrors this from tipLeft.
                    if (isUiRtl()) {
                        float start = tipRight - tipUiPaint.measureText(chapterProgress);
                        c.drawText(chapterProgress, start, baseline, tipUiPaint);
                        c.drawText(summary, start - tipTextSpacing - tipUiPaint.measureText(summary),
                                baseline, tipUiPaint);
                    } else {
                        c.drawText(chapterProgress, tipLeft, baseline, tipUiPaint);
                        c.drawText(summary, tipLeft + tipUiPaint.measureText(chapterProgress) + tipTextSpacing,
                                baseline, tipUiPaint);
                    }
                }
            } else {
                if (chapter.getStatus() != TxtChapter.Status.FINISH) {
                    if (isChapterListPrepared) {
                        drawTipTextFromLeft(c, TextUtils.ellipsize(chapterTitle, tipPaint, tipWidth,
                                TextUtils.TruncateAt.END).toString(), tipWidth, footerBaseline);
                    }
                } else if (isUiRtl()) {
                    float summaryStart = tipLeft;
                    c.drawText(summary, summaryStart, baseline, tipUiPaint);
                    float progressStart = summaryStart + tipUiPaint.measureText(summary) + tipItemSpacing;
                    c.drawText(chapterProgress, progressStart, baseline, tipUiPaint);
                    float nameStart = progressStart + tipUiPaint.measureText(chapterProgress) + tipItemSpacing;
                    float nameWidth = tipRight - nameStart;
                    drawTipText(c, TextUtils.ellipsize(chapterTitle, tipPaint, nameWidth,
                            TextUtils.TruncateAt.END).toString(), nameStart, nameWidth, baseline);
                } else {
                    // LTR works right to left: progress at tipRight, the count before it, and the
                    // title from tipLeft, ellipsized to end a spacing before the count.
                    float end = tipRight - tipUiPaint.measureText(summary);
                    c.drawText(summary, end, baseline, tipUiPaint);
                    end = end - tipItemSpacing - tipUiPaint.measureText(chapterProgress);
                    c.drawText(chapterProgress, end, baseline, tipUiPaint);
                    c.drawText(TextUtils.ellipsize(chapterTitle, tipPaint, end - tipItemSpacing,
                            TextUtils.TruncateAt.END).toString(), tipLeft, baseline, tipPaint);
                }
                if (readBookControl.getShowTipLine()) {
                    c.drawRect(tipLeft, lineY, tipRight, lineY + 2.0F, tipPaint);
                }
            }
        }
        // Battery icon: a filled head at the outer edge, tipRight in LTR and tipLeft in RTL, an
        // outlined body beside it, the level centred in the body, and the 24-hour clock on the far
        // side. All of it is centred in the footer band and moved up 2 px.
        if (isFullScreen && showTimeAndBattery) {
            int batteryX;
            if (isUiRtl()) {
                batteryX = (int) tipLeft;
            } else {
                batteryX = (int) tipRight - batteryHeadWidth;
            }
            float headCenterY = (tipHeight - batteryHeadHeight) / 2.0F + lineY;
            float shiftY = 2;
            float headTop = headCenterY - shiftY;
            RectF headRect = new RectF(batteryX, headTop, batteryHeadWidth + batteryX, batteryHeadHeight + headTop);
            batteryPaint.setStyle(Paint.Style.FILL);
            c.drawRoundRect(headRect, oneDpPx, oneDpPx, batteryPaint);
            int capX;
            if (isUiRtl()) {
                capX = batteryX + batteryHeadWidth + oneDpPx;
            } else {
                capX = batteryX - oneDpPx - batteryBodyWidth;
            }
            float capY = (tipHeight - batteryBodyHeight) / 2.0F + lineY - shiftY;
            float capLeft = capX;
            RectF capRect = new RectF(capLeft, capY, batteryBodyWidth + capX, batteryBodyHeight + capY);
            batteryPaint.setStyle(Paint.Style.STROKE);
            batteryPaint.setStrokeWidth(2.0F);
            c.drawRoundRect(capRect, oneDpPx * 2, oneDpPx * 2, batteryPaint);
            batteryPaint.setStyle(Paint.Style.FILL);
            String level = String.valueOf(batteryLevel);
            c.drawText(level, (batteryBodyWidth - batteryPaint.measureText(level)) / 2.0F + capLeft,
                    baseline - shiftY, batteryPaint);
            // The clock uses Locale.US so digits and the colon stay the same whatever the device
            // locale.
            String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            float textLength = tipUiPaint.measureText(time);
            c.drawText(time,
                    isUiRtl() ? capX + batteryBodyWidth + tipTextSpacing
                            : capLeft - tipTextSpacing - textLength, baseline, tipUiPaint);
        }
    }

    /**
     * Draws the RTL line's layout, then sets its char boxes at the same baseline.
     */
    public final int layoutCharPositions(Canvas c, TxtLine line, float currentLineY, int charIndex) {
        drawLineLayout(c, line, currentLineY);
        return layoutCharPositions(line, currentLineY, charIndex);
    }

    /**
     * 获取指定位置的字符对象
     *
     * @param x 相对于view的x位置
     * @param y 相对于view的y位置
     */
    public TxtChar getCharAt(float x, float y) {
        TxtPage page = getCurrentContainer().chapter.getPage(currentChapterPageIndex);
        if (page == null) {
            return null;
        }
        ArrayList<TxtLine> lines = page.getTxtLines();
        if (lines == null) {
            return null;
        }
        // Lines are searched in order. A char whose bottom is above y skips the rest of its line,
        // so the first line reaching below y with a char spanning x wins. Only the bottom corners
        // are used.
        for (TxtLine line : lines) {
            ArrayList<TxtChar> chars = line.getChars();
            if (chars == null) {
                continue;
            }
            for (TxtChar txtChar : chars) {
                Point bottomLeft = txtChar.getBottomLeftPosition();
                Point bottomRight = txtChar.getBottomRightPosition();
                if (bottomLeft != null && y > bottomLeft.y) {
                    break;
                }
                if (null != bottomLeft && null != bottomRight && x >= bottomLeft.x && x <= bottomRight.x) {
                    return txtChar;
                }
            }
        }
        return null;
    }

    /**
     * The paint is copied so that forcing LEFT alignment does not change the caller's paint;
     * chapterEndPaint, for one, stays CENTER for its LTR path. The layout alignment sets the
     * placement instead.
     */
    public final StaticLayout createStaticLayout(String text, TextPaint paint, int width, Layout.Alignment align) {
        TextPaint layoutPaint = new TextPaint(paint);
        layoutPaint.setTextAlign(Paint.Align.LEFT);
        return ReaderTextLayout.createLayout(ReaderTextLayout.toPlainText(text), layoutPaint, width, align);
    }

    /**
     * Cancels and drops the scope so pending loads end, marks the loader closed and not prepared,
     * and clears all three slots.
     */
    public void closeBook() {
        CoroutineScope scope = coroutineScope;
        if (scope != null) {
            CoroutineUtil.INSTANCE.cancelFromJava(scope);
            coroutineScope = null;
        }
        isChapterListPrepared = false;
        isClosed = true;
        clearPrevChapter();
        clearCurrentChapter();
        clearNextChapter();
    }

    /**
     * Reports the current chapter index, then the current chapter's page count, which is 0 while
     * its slot is empty.
     */
    public final void notifyChapterChanged() {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onChapterChanged(chapterIndex);
            this.callback.onPageCountChanged(getCurrentContainer().chapter != null
                    ? getCurrentContainer().chapter.getPageCount() : 0);
        }
    }

    public final boolean isChapterListNotPrepared() {
        return !isChapterListPrepared;
    }

    /**
     * Implemented by subclasses.
     */
    public abstract void startLoad();

    public abstract boolean isChapterLoaded(ReadPageChapterInfo chapterInfo);

    public abstract String readChapterContent(ReadPageChapterInfo chapterInfo) throws Exception;

    /**
     * Hooks into the reading screen that supply the catalog and receive position and state
     * changes.
     */
    public interface Callback {

        /**
         * Receives the position after every onPageTurn, including NONE.
         */
        void onPageChanged(int chapterIndex, int pageIndex);

        void onChaptersLoaded(ArrayList<ReadPageChapterInfo> infoList);

        /**
         * 获取指定位置的目录
         */
        ReadPageChapterInfo getChapterInfo(int pos);

        void onPageCountChanged(int pageCount);

        void requestRefresh();

        void onBookStart();

        /**
         * 获取目录总数
         */
        int getChapterCount();

        void onBookEnd();

        void onChapterChanged(int chapterIndex);

        void onChapterData(int index, Chapter chapter);

        void setChapterPreviewContentByChapterIndex(int chapterIndex, Chapter chapter);

        void onLoadStart();

        void onLoadEnd();
    }

    /**
     * Holder for one slot. The shift methods move whole holders between slots. Clearing a slot
     * nulls its field, and the failure handler in loadChapterAsync writes into the holder it
     * captured when the load was requested.
     */
    public static class ChapterContainer {
        public TxtChapter chapter;
    }
}
