/*
 * Turns a chapter's raw text into pages of measured lines and then adds end-of-chapter blocks,
 * sizing everything from the dimensions, paints, spacing and book settings held by the shared
 * APageLoader. loadChapter reads the content through the loader and passes it to layoutChapter.
 * layoutChapter may insert a watermark, wraps each paragraph with StaticLayout, records a width
 * for each character so lines can be justified, and closes a page whenever the remaining height
 * runs out. After the text, recommendation, recharge, ad and remove-ad views are measured in a
 * fixed order and placed on the last page or on new pages. Finally updatePageProgress stamps every
 * page with a book-wide percentage, and addCharOffset and addLineOffset keep running totals on the
 * TxtChapter.
 */
package com.tormelin.ereader.readerengine.page;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.app.ereader.R;
import com.tormelin.ereader.ads.GoogleUMPManager;
import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.CDConfigs;
import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.core.util.StringUtil;
import com.tormelin.ereader.model.ChapterEndTagChargeInfo;
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo;
import com.tormelin.ereader.model.ReadPageWatermark;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo;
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
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBaseView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintCView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintDView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintRechargeBuyNowView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintTxtLine;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintView;

import java.text.BreakIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Keeps no state of its own besides the loader. Each layout call builds a new TxtChapter, so its
 * result depends on the arguments and on the loader's settings at call time.
 */
class ChapterProvider {
    /**
     * Supplies content width and height, paints, spacing, indent, book info and the Android
     * context. layoutChapter reads these on every call, so a change such as a new font size only
     * takes effect on the next layout.
     */
    public APageLoader pageLoader;

    public ChapterProvider(APageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    /**
     * True only for a non-free chapter in a book that has a paid chapter-end ad. With an interval
     * N of zero or less, every such chapter qualifies. Otherwise a chapter qualifies when
     * (chapterIndex - initChapterIndex) % (N + 1) is 0. With N = 2 and an initial index of 5, that
     * gives chapters 5, 8 and 11. Because Java's % keeps the sign, chapters before the initial
     * index also match at the same spacing, for example index 2.
     */
    public final boolean shouldShowPaidChapterEndAd(ReadPageBookInfo bookInfo, ReadPageChapterInfo chapterInfo) {
        return !chapterInfo.isFree() && bookInfo.hasPaidChapterEndAd() && (bookInfo.getShowAdEveryPaidChapterNum() <= 0 || (chapterInfo.getChapterIndex() - bookInfo.getInitChapterIndex()) % (bookInfo.getShowAdEveryPaidChapterNum() + 1) == 0);
    }

    /**
     * Same interval rule as the paid case, but for free chapters, using the book's free-chapter ad
     * flag and its free interval.
     */
    public final boolean shouldShowFreeChapterEndAd(ReadPageBookInfo bookInfo, ReadPageChapterInfo chapterInfo) {
        return chapterInfo.isFree() && bookInfo.hasFreeChapterEndAd() && (bookInfo.getShowAdEveryFreeChapterNum() <= 0 || (chapterInfo.getChapterIndex() - bookInfo.getInitChapterIndex()) % (bookInfo.getShowAdEveryFreeChapterNum() + 1) == 0);
    }

    /**
     * Builds every page of one chapter from its text. The result has status FINISH when at least
     * one page exists, and ERROR with a message otherwise. Besides returning pages, it changes the
     * recommend type stored in chapterInfo's push page.
     */
    public final TxtChapter layoutChapter(ReadPageChapterInfo chapterInfo, @NonNull String bookContent) {
        // The chapter is keyed by its index. Pages, character offsets and paragraph offsets are
        // appended to it as layout proceeds.
        TxtChapter currentPageList = new TxtChapter(chapterInfo.getChapterIndex());
        // Splitting on "\n" drops the line breaks, so each element is one paragraph. Blank
        // elements are kept here for the watermark count and skipped later during layout.
        String[] arrParagraph = bookContent.split("\n");
        // lines and txtLines gather the current page's text and measured lines. They are copied
        // into a TxtPage and cleared each time a page closes.
        ArrayList<String> lines = new ArrayList();
        ArrayList<TxtLine> txtLines = new ArrayList();
        ReadPageBookInfo bookInfo = pageLoader.bookInfo;
        // A preview page changes several steps: no watermark, no footer or chapter-end ads, a
        // pay-hint view reserved at the bottom, and text that stops after the first full page.
        boolean isPreviewPage = chapterInfo.getPreviewPage() != null;

        // 设置水印
        try {
            // The watermark is found by chapter id in the book's map. Any exception anywhere in
            // this block is caught and ignored, and layout continues with the paragraphs as they
            // are.
            ReadPageWatermark watermark = (ReadPageWatermark) bookInfo.getWatermarkMap().get(chapterInfo.getChapter().getId());
            // Only chapters with more than three paragraphs and a non-empty watermark text get a
            // watermark.
            if (!isPreviewPage && arrParagraph.length > 3 && watermark != null && watermark.getWordWatermark() != null && !TextUtils.isEmpty(watermark.getWordWatermark().getWords())) {

                String words = watermark.getWordWatermark().getWords();

                // Counts non-blank paragraphs, leaving out the last array element, to decide
                // whether the chapter is long enough.
                int realLines = 0;
                for (int i = 0; i < arrParagraph.length - 1; i++) {
                    String strParagraph = arrParagraph[i];
                    strParagraph = strParagraph.replace("\r", "").replace("\n", "");
                    if (strParagraph.trim().length() > 0) {
                        realLines++;
                    }
                }

                int expectAddLine;
                Random random;
                // end stays at Integer.MAX_VALUE when there are too few lines. The backward scan
                // below then starts below its bound and never runs, so no watermark is added.
                int end = Integer.MAX_VALUE;
                // Position 0 always targets the second non-blank paragraph counted from the end,
                // and needs at least two counted lines.
                if (watermark.getWordWatermark().getPos() == 0) {
                    if (realLines >= 2) {
                        end = 0;
                    }

                    expectAddLine = 2;
                } else {
                    if (realLines >= 4) {
                        end = 0;
                    }

                    random = new Random();
                    // Any other position picks a random target among the non-blank paragraphs
                    // counted from the end. With 10 counted lines, nextInt(7) + 2 gives a target
                    // from 2 to 8. Math.max keeps the bound at 1 or more.
                    expectAddLine = random.nextInt(Math.max(1, realLines - 3)) + 2;
                }

                // Walks backward and decrements expectAddLine at each non-blank paragraph. The
                // paragraph where it reaches zero receives the words, and the loop stops.
                for (int i = arrParagraph.length - 1; i >= end; i--) {
                    String strParagraph = arrParagraph[i];
                    if (strParagraph.replace("\r", "").replace("\n", "").trim().length() > 0 && --expectAddLine == 0) {
                        int index = strParagraph.lastIndexOf("\r\n");
                        if (index == -1) {
                            index = strParagraph.lastIndexOf("\n");
                        }

                        // When a line-break sequence is found, the words go just before it;
                        // otherwise they are appended to the end of the paragraph.
                        if (index != -1) {
                            arrParagraph[i] = strParagraph.substring(0, index) + words + strParagraph.substring(index);
                        } else {
                            arrParagraph[i] = strParagraph + words;
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {}

        // This consent flag gates both the footer ad and the chapter-end ad blocks below.
        boolean isFooterAdAvailable = GoogleUMPManager.INSTANCE.getAdsAllowed();
        int contentEnd;
        // A footer ad takes its fixed height off every page of the chapter, previews excepted, and
        // the chapter records that it has one.
        if (isFooterAdAvailable && bookInfo.hasFooterAd() && !isPreviewPage) {
            contentEnd = this.pageLoader.contentHeight - ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT();
            currentPageList.setHasFooterAd(true);
        } else {
            contentEnd = this.pageLoader.contentHeight;
            currentPageList.setHasFooterAd(false);
        }

        // Decides whether a chapter-end ad is shown. The result also controls which recommend type
        // is set and whether blocks that don't fit move to a new page or are dropped.
        boolean showAd = isFooterAdAvailable && !isPreviewPage && (shouldShowFreeChapterEndAd(bookInfo, chapterInfo) || shouldShowPaidChapterEndAd(bookInfo, chapterInfo));
        int headerHeight = this.pageLoader.contentHeight;
        // realContentEnd is the height left on the page being filled. contentEnd is what each new
        // page starts with.
        int realContentEnd = contentEnd;
        // 构造自定义高度控件
        ReadPagePayHintTxtLine lastPayHintTxtLine = null;
        // For a preview, a pay-hint view is built and measured first, so its height is reserved on
        // the first page.
        if (isPreviewPage) {
            ReadPagePayHintBaseView feeView;
            // Choice order: recharge-buy-now (unless the user closed it), then UI type 1 with a
            // half-screen item, then shop page style 2, then style 1, then the default view.
            if (chapterInfo.getPreviewPage().getPreviewInfo().getRechargeBuyNowInfo() != null && !this.pageLoader.bookInfo.getCloseRechargeBuyNowInfoManual()) {
                feeView = new ReadPagePayHintRechargeBuyNowView(this.pageLoader.context);
            } else if (chapterInfo.getPreviewPage().getUiType() == 1 && chapterInfo.getPreviewPage().getHalfScreenItem() != null) {
                feeView = new ReadPagePayHintCView(this.pageLoader.context);
            } else {
                ChapterPreviewNewShopInfo newShopPreview = chapterInfo.getPreviewPage().getPreviewInfo().getNewShopInfo();
                if (newShopPreview != null && newShopPreview.getPageStyle() == 2) {
                    feeView = new ReadPagePayHintDView(this.pageLoader.context);
                } else if (newShopPreview != null && newShopPreview.getPageStyle() == 1) {
                    feeView = new ReadPagePayHintBView(this.pageLoader.context);
                } else {
                    feeView = new ReadPagePayHintView(this.pageLoader.context);
                }
            }

            this.pageLoader.setLayoutDirectionFor(feeView);
            feeView.bind(this.pageLoader.bookInfo, chapterInfo);
            // 1073741824 is View.MeasureSpec.EXACTLY and 0 is UNSPECIFIED, so the view is measured
            // at exactly the content width with free height.
            feeView.measure(View.MeasureSpec.makeMeasureSpec(this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
            feeView.getMeasuredWidth();
            int feeHeight = feeView.getMeasuredHeight();
            lastPayHintTxtLine = new ReadPagePayHintTxtLine();
            lastPayHintTxtLine.setPayHintView(feeView);
            // Only the first page loses this height. After a page break the remaining height
            // resets to contentEnd.
            realContentEnd = contentEnd - feeHeight;
        }

        // When titles are shown, the chapter name is laid out first as its own paragraph, using
        // the title paint and spacing.
        boolean isTitle = this.pageLoader.readBookControl.getShowTitle();
        String paragraph = null;

        if (isTitle) {
            paragraph = chapterInfo.getChapter().getChapterName().trim() + "\n";
        }

        // Both settings depend on the book id. The locale is used for character iteration in
        // either layout mode.
        boolean useBabelLayout = ReaderTextLayout.isLayoutEnabled(this.pageLoader.bookInfo.getId());
        Locale babelLocale = ReaderTextLayout.getLocale(this.pageLoader.bookInfo.getId());

        int i = 0;
        // Counts title lines on the current page. It is saved to the page and reset at each page
        // break.
        int titleLinesDrawByLayout = 0;
        // Set to 1 once the pay hint is attached to a closed page, which ends the paragraph loop.
        int lastPayHintTxtLineNotAdd = 0;

        // Including isTitle lets the title run even when there are no paragraphs. isTitle is
        // cleared at the end of the first pass, so the loop then runs over the array.
        while (isTitle || i < arrParagraph.length) {
            // i is only 0 alongside isTitle on the first pass, so the title gaps are taken off
            // once.
            if (i == 0 && isTitle) {
                // Runs once, before the title, to reserve the spacing above and below the title
                // on the first page.
                realContentEnd = realContentEnd - this.pageLoader.titleTopSpacing - this.pageLoader.titleBottomSpacing;
            }

            // Every whitespace character becomes a space before trimming, so tabs and similar
            // characters are never drawn. Paragraphs that are empty after this are skipped without
            // any offset.
            if (!isTitle) {
                paragraph = arrParagraph[i];
                paragraph = paragraph.replaceAll("\\s", " ");
                paragraph = paragraph.trim();
                ++i;
                if (paragraph.equals("")) {
                    continue;
                }

                // The loader's indent goes before the paragraph, and the trailing "\n" marks its
                // last line so that line is not justified.
                paragraph = ChapterProvider.this.pageLoader.indentString + paragraph + "\n";
            }

            // Records a running total of paragraph lengths, counting the indent, the newline and
            // the title.
            addLineOffset(currentPageList, paragraph.length());
            TextPaint paint = isTitle ? ChapterProvider.this.pageLoader.titlePaint : ChapterProvider.this.pageLoader.contentPaint;
            StaticLayout linesLayout = null;
            // In this mode the paragraph is laid out once, and its lines are read in turn through
            // currentLayoutLineIndex.
            if (useBabelLayout) {
                int width = ChapterProvider.this.pageLoader.contentWidth;
                linesLayout = ReaderTextLayout.createStaticLayout(paragraph, paint, width);
            }
            int currentLayoutLineIndex = 0;

            while (paragraph.length() > 0) {
                if (!useBabelLayout) {
                    int width = ChapterProvider.this.pageLoader.contentWidth;
                    // Otherwise a new StaticLayout is built over the remaining text on each pass,
                    // and only its first line is taken.
                    linesLayout = new StaticLayout(paragraph, paint, width, Layout.Alignment.ALIGN_NORMAL, 0.0F, 0.0F, false);
                }

                // Line height is the layout line's top-to-bottom span in this mode, or the paint's
                // text size otherwise. It is subtracted before the fit test.
                float p = useBabelLayout ? (float) (linesLayout.getLineBottom(currentLayoutLineIndex) - linesLayout.getLineTop(currentLayoutLineIndex)) : paint.getTextSize();
                realContentEnd = (int) ((float) realContentEnd - p);
                // When the page is full, the line just measured is not consumed. The paragraph and
                // line index stay unchanged, so the same line is measured again at the top of the
                // new page.
                if (realContentEnd <= 0) {
                    // 当前页已满，保存为一页
                    TxtPage txtPage = new TxtPage(currentPageList.getPages().size());
                    txtPage.setChapterName(chapterInfo.getChapter().getChapterName());
                    txtPage.setTitleLineCount(titleLinesDrawByLayout);
                    txtPage.addLineStrings(lines);
                    txtPage.addTxtLines(txtLines);
                    currentPageList.addPage(txtPage);
                    // Stores the cumulative character count up to the end of this page.
                    addCharOffset(currentPageList, txtPage.joinedText().length());
                    // In a preview, the pay hint goes on this first full page and the flag is set,
                    // so text layout stops after this page.
                    if (isPreviewPage && lastPayHintTxtLine != null) {
                        txtPage.setPayHintLine(lastPayHintTxtLine);
                        lastPayHintTxtLineNotAdd = 1;
                    }

                    lines.clear();
                    txtLines.clear();
                    // A new page starts at contentEnd. The title gaps and the pay-hint height are
                    // not taken off again.
                    realContentEnd = contentEnd;
                    titleLinesDrawByLayout = 0;
                    // In a preview, the line loop stops here. The check after the loop then ends
                    // the paragraph loop too.
                    if (isPreviewPage) {
                        break;
                    }
                } else {
                    int breakLines;
                    if (useBabelLayout) {
                        // In this mode the line length is its end minus its start inside the
                        // paragraph-wide layout. In the other mode, the first line's end is
                        // already a length, because the layout starts at the remaining text.
                        breakLines = linesLayout.getLineEnd(currentLayoutLineIndex) - linesLayout.getLineStart(currentLayoutLineIndex);
                    } else {
                        breakLines = linesLayout.getLineEnd(0);
                    }

                    // The last line of a paragraph keeps its trailing "\n", which is used below to
                    // tell it apart from wrapped lines.
                    String line = paragraph.substring(0, breakLines);

                    // Removes trailing spaces left by wrapping. A "\n" at the end stops the loop,
                    // so last lines are left as they are.
                    while (line.charAt(line.length() - 1) == ' ') {
                        line = line.substring(0, line.length() - 1);
                    }

                    // A line made only of the newline is not stored and uses no height, but it is
                    // still consumed below.
                    if (!line.equals("\n")) {
                        lines.add(line);
                        // The last line of a paragraph ends with the newline and is not
                        // justified.
                        boolean breakLine = !line.endsWith("\n");
                        float paragraphLevelSpace = 0.0F;
                        // Only body lines that wrap are justified. Titles and the last line of
                        // each paragraph keep their natural width.
                        if (!isTitle && line.length() > 0 && breakLine) {
                            float desiredWidth = ChapterProvider.this.pageLoader.contentPaint.measureText(line);
                            int space = 0;
                            if (!useBabelLayout && CDConfigs.INSTANCE.isChineseLanguage()) {
                                if (ChapterProvider.this.pageLoader.startsWithIndent(line)) {
                                    // For Chinese text, the gap is spread between characters.
                                    // Lines that start with the indent subtract the indent length
                                    // from the gap count. For example, a width of 1000, a measured 940
                                    // and 30 characters give 60 / 29, about 2.07 px per gap.
                                    space = line.length() - 1 - ChapterProvider.this.pageLoader.readBookControl.getIndent();
                                } else {
                                    space = line.length() - 1;
                                }

                                int width = ChapterProvider.this.pageLoader.contentWidth;
                                paragraphLevelSpace = (float) width - desiredWidth;
                                paragraphLevelSpace /= (float) space;
                            } else {
                                // Outside Chinese-without-Babel mode, the gap goes only to spaces.
                                // For example, a width of 1000, a measured 970 and 6 spaces give 5
                                // px extra per space. A line with no spaces gets none.
                                for (int charIndex = 0; charIndex < line.length(); ++charIndex) {
                                    if (line.charAt(charIndex) == ' ') {
                                        ++space;
                                    }
                                }

                                if (space == 0) {
                                    paragraphLevelSpace = 0.0F;
                                } else {
                                    int width = ChapterProvider.this.pageLoader.contentWidth;
                                    paragraphLevelSpace = (float) width - desiredWidth;
                                    paragraphLevelSpace /= (float) space;
                                }
                            }

                            // A line measured wider than the content width gets no spacing instead
                            // of negative spacing.
                            if (paragraphLevelSpace < 0.0F) {
                                paragraphLevelSpace = 0.0F;
                            }
                        }

                        TxtLine txtLine = new TxtLine();
                        if (useBabelLayout) {
                            // The extra spacing is passed into the per-line spannable, so the
                            // drawn layout matches the widths recorded below.
                            float layoutExtra = isTitle || line.endsWith("\n") ? 0.0F : paragraphLevelSpace;
                            int width = ChapterProvider.this.pageLoader.contentWidth;
                            StaticLayout lineLayout = ReaderTextLayout.createStaticLayout(
                                    ReaderTextLayout.buildSpannable(line, paint, layoutExtra),
                                    paint,
                                    width);
                            // 两端对齐后换行时改用普通排版，不再追加间距
                            if (lineLayout.getLineCount() > 1 && paragraphLevelSpace > 0.0F) {
                                lineLayout = ReaderTextLayout.createStaticLayout(
                                        ReaderTextLayout.buildPlain(line),
                                        paint,
                                        width);
                                // Setting the gap to zero keeps the character widths below in line
                                // with the plain layout now used.
                                paragraphLevelSpace = 0.0F;
                            }

                            txtLine.setLayout(lineLayout);
                        }

                        // A character instance steps over user-perceived characters, so combined
                        // marks and surrogate pairs stay within one TxtChar.
                        BreakIterator iterator = BreakIterator.getCharacterInstance(babelLocale);
                        iterator.setText(line);
                        int endIndex = iterator.last();
                        int beginIndex = iterator.first();
                        int previousIndex = beginIndex;

                        // Each step covers the text from the previous boundary to the next one.
                        // The loop ends when next() returns BreakIterator.DONE, which is -1.
                        for (int index = iterator.next(); index != -1; index = iterator.next()) {
                            String charStr = line.substring(previousIndex, index);
                            float charWidth;
                            if (isTitle) {
                                charWidth = ChapterProvider.this.pageLoader.titlePaint.measureText(charStr);
                            } else {
                                charWidth = ChapterProvider.this.pageLoader.contentPaint.measureText(charStr);
                                if (!useBabelLayout && CDConfigs.INSTANCE.isChineseLanguage()) {
                                    // An ideographic space gets no extra gap. Where index - 1
                                    // equals the first or last boundary, the cluster gets half the
                                    // gap; other clusters get the full gap.
                                    if (!StringUtil.INSTANCE.getIdeographicSpace().equals(charStr)) {
                                        int charSpace = index - 1;
                                        charWidth = charSpace == beginIndex || charSpace == endIndex ? charWidth + paragraphLevelSpace / 2.0F : charWidth + paragraphLevelSpace;
                                    }
                                } else if (" ".equals(charStr)) {
                                    // In space-based justification, only space characters are
                                    // widened.
                                    charWidth += paragraphLevelSpace;
                                }
                            }

                            TxtChar txtChar = new TxtChar();
                            txtChar.setData(charStr);
                            txtChar.setWidth(charWidth);
                            if (useBabelLayout) {
                                // In this mode the TxtChar stores the start and end offsets of its
                                // cluster within the line.
                                txtChar.setLineIndex(previousIndex);
                                txtChar.setColumnIndex(index);
                            }
                            txtChar.setIndex(66);
                            txtLine.addChar(txtChar);
                            previousIndex = index;
                        }

                        txtLines.add(txtLine);
                        // Title lines are counted for the page and use the title line spacing.
                        // Body lines use the content line spacing.
                        if (isTitle) {
                            ++titleLinesDrawByLayout;
                            realContentEnd -= ChapterProvider.this.pageLoader.titleLineSpacing;
                        } else {
                            realContentEnd -= ChapterProvider.this.pageLoader.contentLineSpacing;
                        }
                    }

                    // Consumes the laid-out text. The inner loop ends when the paragraph,
                    // including its "\n", is used up.
                    paragraph = paragraph.substring(breakLines);
                    if (useBabelLayout) {
                        ++currentLayoutLineIndex;
                    }
                }
            }

            // A preview stops text layout once its first page is closed.
            if (lastPayHintTxtLineNotAdd != 0) {
                break;
            }

            if (!isTitle) {
                if (lines.size() != 0) {
                    // Paragraph spacing takes the place of the last line's spacing. With line
                    // spacing 10 and paragraph spacing 25, the net drop is 15 more. It is skipped
                    // when the current page holds no lines yet, so a new page starts without a
                    // gap.
                    realContentEnd = realContentEnd - ChapterProvider.this.pageLoader.contentParagraphSpacing + ChapterProvider.this.pageLoader.contentLineSpacing;
                }
            } else {
                realContentEnd = realContentEnd - ChapterProvider.this.pageLoader.titleParagraphSpacing + ChapterProvider.this.pageLoader.titleLineSpacing;
            }

            // From here on the loop reads paragraphs from the array.
            isTitle = false;
        }

        // Closes the final partly filled page. For a preview that already broke, lines were
        // cleared, so no second page is made.
        if (lines.size() != 0) {
            TxtPage txtPage2 = new TxtPage(currentPageList.getPages().size());
            txtPage2.setChapterName(chapterInfo.getChapter().getChapterName());
            txtPage2.setTitleLineCount(titleLinesDrawByLayout);
            txtPage2.addLineStrings(lines);
            txtPage2.addTxtLines(txtLines);
            currentPageList.addPage(txtPage2);
            addCharOffset(currentPageList, txtPage2.joinedText().length());
            lines.clear();
            txtLines.clear();
            // A preview whose text fits on one page gets the pay hint here, on its only page.
            if (isPreviewPage && lastPayHintTxtLine != null && lastPayHintTxtLineNotAdd == 0 && currentPageList.getPageCount() == 1) {
                txtPage2.setPayHintLine(lastPayHintTxtLine);
            }
        }

        // The remove-ad block needs ad consent, a non-preview page and valid remove-ad info. It
        // also affects how the blocks before it behave when they don't fit.
        boolean showRemoveAd = isFooterAdAvailable && !isPreviewPage && bookInfo.getChapterEndRemoveAdInfo().isValid();

        // End-of-chapter blocks attach to the last page. It is fetched again after each block
        // because a block may add a new page.
        TxtPage txtPage = currentPageList.getPage(currentPageList.getPageCount() - 1);

        // A book recommendation is shown only when no chapter-end ad is planned.
        if (!isPreviewPage && chapterInfo.getChapterEndPushPage() != null && chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null && chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().isBookRecommend() && !showAd) {
            ReadPageChapterEndBookRecommendView bookRecommendView = new ReadPageChapterEndBookRecommendView(ChapterProvider.this.pageLoader.context);
            ChapterProvider.this.pageLoader.setLayoutDirectionFor(bookRecommendView);
            // The type is set from showRemoveAd before bind, so the view is bound with it.
            if (chapterInfo.getChapterEndPushPage() != null && chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null) {
                if (showRemoveAd) {
                    chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(3);
                } else {
                    chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(0);
                }
            }

            bookRecommendView.bind(ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
            bookRecommendView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
            ChapterEndBookRecommendTxtLine bookRecommendTxtLine = new ChapterEndBookRecommendTxtLine();
            bookRecommendTxtLine.setBookRecommendView(bookRecommendView);
            int viewHeight = bookRecommendView.getMeasuredHeight();
            // A block fits only when strictly more height remains than it needs. It then takes
            // that height from the page.
            if (realContentEnd > viewHeight) {
                realContentEnd -= viewHeight;
                txtPage.setBookRecommendLine(bookRecommendTxtLine);
            } else if (showRemoveAd) {
                realContentEnd = contentEnd - viewHeight;
                TxtPage txtPage1 = new TxtPage(currentPageList.getPages().size());
                txtPage1.setChapterName(chapterInfo.getChapter().getChapterName());
                txtPage1.setTitleLineCount(0);
                txtPage1.addLineStrings(new ArrayList<>());
                txtPage1.addTxtLines(new ArrayList<>());
                txtPage1.setBookRecommendLine(bookRecommendTxtLine);
                currentPageList.addPage(txtPage1);
                addCharOffset(currentPageList, txtPage1.joinedText().length());
            } else {
                txtPage.setBookRecommendLine(null);
            }
        } else {
            txtPage.setBookRecommendLine(null);
        }

        // Fetched again in case the recommendation added a page.
        txtPage = currentPageList.getPage(currentPageList.getPageCount() - 1);

        boolean textLinkBSpecial;
        // Any recommend info that is not a book recommendation is shown as a text-link block,
        // whatever showAd is.
        if (!isPreviewPage && chapterInfo.getChapterEndPushPage() != null && chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null && !chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().isBookRecommend()) {
            textLinkBSpecial = true;
        } else {
            textLinkBSpecial = false;
        }

        if (textLinkBSpecial) {
            ReadPageChapterEndTextLinkRecommendView textLinkRecommendView = new ReadPageChapterEndTextLinkRecommendView(ChapterProvider.this.pageLoader.context);
            ChapterProvider.this.pageLoader.setLayoutDirectionFor(textLinkRecommendView);
            if (chapterInfo.getChapterEndPushPage() != null && chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null) {
                // The type follows the planned blocks: the ad takes precedence over remove-ad, and
                // the default applies when neither is planned.
                if (showAd) {
                    chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(2);
                } else if (showRemoveAd) {
                    chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(3);
                } else {
                    chapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(0);
                }
            }

            textLinkRecommendView.bind(ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
            textLinkRecommendView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
            ChapterEndTextLinkRecommendTxtLine textLinkRecommendTxtLine = new ChapterEndTextLinkRecommendTxtLine();
            textLinkRecommendTxtLine.setTextLinkRecommendView(textLinkRecommendView);
            int viewHeight = textLinkRecommendView.getMeasuredHeight();
            if (realContentEnd > viewHeight) {
                realContentEnd -= viewHeight;
                txtPage.setTextLinkRecommendLine(textLinkRecommendTxtLine);
            } else if (!showAd && !showRemoveAd) {
                txtPage.setTextLinkRecommendLine(null);
            } else {
                realContentEnd = contentEnd - viewHeight;
                TxtPage txtPage1 = new TxtPage(currentPageList.getPages().size());
                txtPage1.setChapterName(chapterInfo.getChapter().getChapterName());
                txtPage1.setTitleLineCount(0);
                txtPage1.addLineStrings(new ArrayList<>());
                txtPage1.addTxtLines(new ArrayList<>());
                txtPage1.setTextLinkRecommendLine(textLinkRecommendTxtLine);
                currentPageList.addPage(txtPage1);
                addCharOffset(currentPageList, txtPage1.joinedText().length());
            }
        } else {
            txtPage.setTextLinkRecommendLine(null);
        }

        // Records whether a recharge block was placed. Together with textLinkBSpecial, it decides
        // whether the ad flag is shown.
        boolean specialStatus = false;
        // At most one recharge block is built, checked in order: coins bundle card, then coin shop
        // item, then SVIP item. Each follows the same fit, drop or new-page rule as the text link.
        if (chapterInfo.getChapterEndPushPage() != null && chapterInfo.getChapterEndPushPage().getChapterEndTagChargeInfo() != null && chapterInfo.getChapterEndPushPage().getChapterEndTagChargeInfo().isEffective()) {
            ChapterEndTagChargeInfo chapterEndTagChargeInfo = chapterInfo.getChapterEndPushPage().getChapterEndTagChargeInfo();

            if (chapterEndTagChargeInfo.getCardInfo() != null) {
                ReadPageChapterEndRechargeCoinsBundleView rechargeCoinsBundleView = new ReadPageChapterEndRechargeCoinsBundleView(ChapterProvider.this.pageLoader.context);
                ChapterProvider.this.pageLoader.setLayoutDirectionFor(rechargeCoinsBundleView);
                rechargeCoinsBundleView.bind(ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
                rechargeCoinsBundleView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                // Unlike the recommend blocks, recharge blocks are measured before their line
                // object is made, and the line is created only where it is placed.
                int viewHeight = rechargeCoinsBundleView.getMeasuredHeight();
                if (realContentEnd > viewHeight) {
                    realContentEnd -= viewHeight;
                    ChapterEndRechargeCoinsBundleTxtLine rechargeCoinsBundleTxtLine = new ChapterEndRechargeCoinsBundleTxtLine();
                    rechargeCoinsBundleTxtLine.setRechargeCoinsBundleView(rechargeCoinsBundleView);
                    txtPage.setRechargeCoinsBundleLine(rechargeCoinsBundleTxtLine);
                    specialStatus = true;
                } else if (!showRemoveAd && !showAd) {
                    txtPage.setRechargeCoinsBundleLine(null);
                    specialStatus = false;
                } else {
                    realContentEnd = contentEnd - viewHeight;
                    txtPage.setRechargeCoinsBundleLine(null);
                    TxtPage tempPage = new TxtPage(currentPageList.getPages().size());
                    tempPage.setChapterName(chapterInfo.getChapter().getChapterName());
                    tempPage.setTitleLineCount(0);
                    tempPage.addLineStrings(new ArrayList<>());
                    tempPage.addTxtLines(new ArrayList<>());
                    ChapterEndRechargeCoinsBundleTxtLine rechargeCoinsBundleTxtLine = new ChapterEndRechargeCoinsBundleTxtLine();
                    rechargeCoinsBundleTxtLine.setRechargeCoinsBundleView(rechargeCoinsBundleView);
                    tempPage.setRechargeCoinsBundleLine(rechargeCoinsBundleTxtLine);
                    currentPageList.addPage(tempPage);
                    addCharOffset(currentPageList, tempPage.joinedText().length());
                    specialStatus = true;
                }
            } else if (chapterEndTagChargeInfo.getCoinShopItem() != null) {
                ReadPageChapterEndRechargeCoinItemView rechargeCoinItemView = new ReadPageChapterEndRechargeCoinItemView(ChapterProvider.this.pageLoader.context);
                ChapterProvider.this.pageLoader.setLayoutDirectionFor(rechargeCoinItemView);
                rechargeCoinItemView.bind(ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
                rechargeCoinItemView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                int viewHeight = rechargeCoinItemView.getMeasuredHeight();
                if (realContentEnd > viewHeight) {
                    realContentEnd -= viewHeight;
                    ChapterEndRechargeCoinItemTxtLine rechargeCoinItemTxtLine = new ChapterEndRechargeCoinItemTxtLine();
                    rechargeCoinItemTxtLine.setRechargeCoinItemView(rechargeCoinItemView);
                    txtPage.setRechargeCoinItemLine(rechargeCoinItemTxtLine);
                    specialStatus = true;
                } else if (!showRemoveAd && !showAd) {
                    txtPage.setRechargeCoinItemLine(null);
                    specialStatus = false;
                } else {
                    realContentEnd = contentEnd - viewHeight;
                    txtPage.setRechargeCoinItemLine(null);
                    TxtPage tempPage = new TxtPage(currentPageList.getPages().size());
                    tempPage.setChapterName(chapterInfo.getChapter().getChapterName());
                    tempPage.setTitleLineCount(0);
                    tempPage.addLineStrings(new ArrayList<>());
                    tempPage.addTxtLines(new ArrayList<>());
                    ChapterEndRechargeCoinItemTxtLine rechargeCoinItemTxtLine = new ChapterEndRechargeCoinItemTxtLine();
                    rechargeCoinItemTxtLine.setRechargeCoinItemView(rechargeCoinItemView);
                    tempPage.setRechargeCoinItemLine(rechargeCoinItemTxtLine);
                    currentPageList.addPage(tempPage);
                    addCharOffset(currentPageList, tempPage.joinedText().length());
                    specialStatus = true;
                }
            } else if (chapterEndTagChargeInfo.getSvipItem() != null) {
                ReadPageChapterEndRechargeSVIPView rechargeSVIPView = new ReadPageChapterEndRechargeSVIPView(ChapterProvider.this.pageLoader.context);
                ChapterProvider.this.pageLoader.setLayoutDirectionFor(rechargeSVIPView);
                rechargeSVIPView.bindData(ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
                rechargeSVIPView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                int viewHeight = rechargeSVIPView.getMeasuredHeight();
                if (realContentEnd > viewHeight) {
                    realContentEnd -= viewHeight;
                    ChapterEndRechargeSVIPTxtLine rechargeSVIPTxtLine = new ChapterEndRechargeSVIPTxtLine();
                    rechargeSVIPTxtLine.setRechargeSVIPView(rechargeSVIPView);
                    txtPage.setRechargeSVIPLine(rechargeSVIPTxtLine);
                    specialStatus = true;
                } else if (!showRemoveAd && !showAd) {
                    txtPage.setRechargeSVIPLine(null);
                    specialStatus = false;
                } else {
                    realContentEnd = contentEnd - viewHeight;
                    txtPage.setRechargeSVIPLine(null);
                    TxtPage tempPage = new TxtPage(currentPageList.getPages().size());
                    tempPage.setChapterName(chapterInfo.getChapter().getChapterName());
                    tempPage.setTitleLineCount(0);
                    tempPage.addLineStrings(new ArrayList<>());
                    tempPage.addTxtLines(new ArrayList<>());
                    ChapterEndRechargeSVIPTxtLine rechargeSVIPTxtLine = new ChapterEndRechargeSVIPTxtLine();
                    rechargeSVIPTxtLine.setRechargeSVIPView(rechargeSVIPView);
                    tempPage.setRechargeSVIPLine(rechargeSVIPTxtLine);
                    currentPageList.addPage(tempPage);
                    addCharOffset(currentPageList, tempPage.joinedText().length());
                    specialStatus = true;
                }
            }
        }

        // Fetched again because a recharge block may have added a page.
        txtPage = currentPageList.getPage(currentPageList.getPageCount() - 1);
        if (showAd) {
            // The flag is left out whenever a text-link block was planned, even one that was
            // dropped, and whenever a recharge block was placed.
            if (!textLinkBSpecial && !specialStatus) {
                ReadPageChapterEndFlagView flagView = new ReadPageChapterEndFlagView(ChapterProvider.this.pageLoader.context);
                ChapterProvider.this.pageLoader.setLayoutDirectionFor(flagView);
                flagView.bind(ChapterProvider.this.pageLoader.context, ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
                flagView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                ChapterEndAdFlagLine flagLine = new ChapterEndAdFlagLine();
                flagLine.setFlagView(flagView);
                // Here the height is subtracted before the test, so the flag stays when exactly
                // zero would remain only if the result is above 0. The same holds for the ad
                // below.
                realContentEnd -= flagView.getMeasuredHeight();
                if (realContentEnd <= 0) {
                    txtPage.setAdFlagLine(null);
                    TxtPage tempPage = new TxtPage(currentPageList.getPages().size());
                    tempPage.setChapterName(chapterInfo.getChapter().getChapterName());
                    tempPage.setTitleLineCount(0);
                    tempPage.addLineStrings(new ArrayList<>());
                    tempPage.addTxtLines(new ArrayList<>());
                    tempPage.setAdFlagLine(flagLine);
                    currentPageList.addPage(tempPage);
                    addCharOffset(currentPageList, tempPage.joinedText().length());
                    // The new page's height restarts at contentEnd for the ad view that follows.
                    realContentEnd = contentEnd;
                } else {
                    txtPage.setAdFlagLine(flagLine);
                }
            }

            txtPage = currentPageList.getPage(currentPageList.getPageCount() - 1);
            ReadPageChapterEndAdView adView = new ReadPageChapterEndAdView(ChapterProvider.this.pageLoader.context);
            ChapterProvider.this.pageLoader.setLayoutDirectionFor(adView);
            adView.bind(ChapterProvider.this.pageLoader.context, ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
            // The ad view is measured at exactly the ad template height, not its content height,
            // so its reserved space is fixed.
            adView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(ChapterEndAdTxtLine.Companion.getTemplateViewHeight(), 1073741824));
            ChapterEndAdTxtLine adTxtLine = new ChapterEndAdTxtLine();
            adTxtLine.setChapterEndAdView(adView);
            realContentEnd -= adView.getMeasuredHeight();
            if (realContentEnd <= 0) {
                txtPage.setAdLine(null);
                TxtPage tempPage = new TxtPage(currentPageList.getPages().size());
                tempPage.setChapterName(chapterInfo.getChapter().getChapterName());
                tempPage.setTitleLineCount(0);
                tempPage.addLineStrings(new ArrayList<>());
                tempPage.addTxtLines(new ArrayList<>());
                tempPage.setAdLine(adTxtLine);
                currentPageList.addPage(tempPage);
                addCharOffset(currentPageList, tempPage.joinedText().length());
                realContentEnd = contentEnd;
            } else {
                txtPage.setAdLine(adTxtLine);
            }
        } else {
            txtPage.setAdLine(null);
        }

        txtPage = currentPageList.getPage(currentPageList.getPageCount() - 1);
        // The remove-ad block comes last. Its fit test does not update realContentEnd, because
        // nothing is placed after it.
        if (showRemoveAd) {
            ReadPageChapterEndRemoveAdView removeAdView = new ReadPageChapterEndRemoveAdView(ChapterProvider.this.pageLoader.context);
            ChapterProvider.this.pageLoader.setLayoutDirectionFor(removeAdView);
            removeAdView.bind(ChapterProvider.this.pageLoader.bookInfo, chapterInfo);
            removeAdView.measure(View.MeasureSpec.makeMeasureSpec(ChapterProvider.this.pageLoader.contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
            ChapterEndRemoveAdTxtLine removeAdTxtLine = new ChapterEndRemoveAdTxtLine();
            removeAdTxtLine.setAdView(removeAdView);
            if (realContentEnd - removeAdView.getMeasuredHeight() <= 0) {
                txtPage.setRemoveAdLine(null);
                TxtPage tempPage = new TxtPage(currentPageList.getPages().size());
                tempPage.setChapterName(chapterInfo.getChapter().getChapterName());
                tempPage.setTitleLineCount(0);
                tempPage.addLineStrings(new ArrayList<>());
                tempPage.addTxtLines(new ArrayList<>());
                tempPage.setRemoveAdLine(removeAdTxtLine);
                currentPageList.addPage(tempPage);
                addCharOffset(currentPageList, tempPage.joinedText().length());
            } else {
                txtPage.setRemoveAdLine(removeAdTxtLine);
            }
        } else {
            txtPage.setRemoveAdLine(null);
        }

        // No pages can result only when the text and the title produce no lines and the steps
        // above add no page.
        if (currentPageList.getPageCount() > 0) {
            currentPageList.setStatus(TxtChapter.Status.FINISH);
        } else {
            currentPageList.setStatus(TxtChapter.Status.ERROR);
            currentPageList.setErrorMessage(CDApplication.Companion.getAppContext().getString(R.string.chapter_page_list_error));
        }

        // Progress is filled in after all pages exist, because each page's share depends on the
        // final page count.
        updatePageProgress(currentPageList);
        return currentPageList;
    }

    /**
     * Returns a bare TxtChapter with only its index when the flag is false or the loader reports
     * the chapter as not loaded. Callers must treat that as not laid out.
     */
    public TxtChapter loadChapter(ReadPageChapterInfo chapterInfo, boolean checkLoadedChapterNeedToBeRetain) {
        TxtChapter txtChapter = new TxtChapter(chapterInfo.getChapterIndex());
        if (checkLoadedChapterNeedToBeRetain && this.pageLoader.isChapterLoaded(chapterInfo)) {
            String bookContent;
            try {
                // Read failures are reported, then turned into an ERROR chapter instead of being
                // thrown.
                bookContent = this.pageLoader.readChapterContent(chapterInfo);
            } catch (Exception e) {
                try {
                    // Reports the failure with the book id, chapter id (empty when there is no
                    // chapter object) and index. Errors in reporting are ignored, so the ERROR
                    // result is still returned.
                    String chapterId = chapterInfo.getChapter() != null ? chapterInfo.getChapter().getId() : "";
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("bizBookId", chapterInfo.getBookId());
                    properties.put("bizChapterId", chapterId);
                    properties.put("bizChapterIndex", chapterInfo.getChapterIndex());
                    SensorsDataHelper.INSTANCE.trackEvent("ChapterParseError", Log.getStackTraceString(e), chapterInfo.toString(), "", "", properties);
                } catch (Exception exxxxxxxxxx) {
                }

                txtChapter.setStatus(TxtChapter.Status.ERROR);
                txtChapter.setErrorMessage(CDApplication.Companion.getApplication().getString(R.string.load_chapter_content_error));
                return txtChapter;
            }

            // Missing content gets its own message, different from a read failure.
            if (bookContent == null) {
                txtChapter.setStatus(TxtChapter.Status.ERROR);
                txtChapter.setErrorMessage(CDApplication.Companion.getApplication().getString(R.string.chapter_content_not_exist));
                return txtChapter;
            } else {
                return this.layoutChapter(chapterInfo, bookContent);
            }
        } else {
            return txtChapter;
        }
    }

    /**
     * Each page's progress is the finished chapters' share plus this page's part of one chapter.
     * Any exception is ignored and leaves pages as they were.
     */
    public final void updatePageProgress(TxtChapter currentChapter) {
        int pageTotal = currentChapter.getPageCount();
        if (pageTotal > 0) {
            try {
                int chapterSum = this.pageLoader.bookInfo.getChapterCount();
                int chapterIndex = currentChapter.getChapterIndex();
                // US symbols always give a "." separator, which the "100.0%" comparison below
                // relies on.
                NumberFormat format = new DecimalFormat("0.0%", DecimalFormatSymbols.getInstance(Locale.US));

                for (int pageIndex = 0; pageIndex < pageTotal; ++pageIndex) {
                    TxtPage page = currentChapter.getPage(pageIndex);
                    if (page != null) {
                        String progress;
                        // A book with no chapter count shows "0.0%" on every page instead of
                        // dividing by zero.
                        if (chapterSum == 0) {
                            progress = "0.0%";
                        } else if (chapterSum != 0 || pageTotal != 0 || chapterIndex != 0) {
                            if (pageTotal == 0) {
                                progress = format.format((float) (chapterIndex + 1) / (float) chapterSum);
                            } else {
                                // chapterIndex/chapterSum + (pageIndex + 1)/(pageTotal ×
                                // chapterSum). With 100 chapters, chapter index 9 and page 2 of 5,
                                // that is 0.09 + 0.004, formatted as "9.4%".
                                progress = format.format(1.0F * (float) chapterIndex / (float) chapterSum + 1.0F / (float) chapterSum * (float) (page.getPageIndex() + 1) / (float) pageTotal);
                                // Rounding can show 100% before the end. With 2000 chapters,
                                // chapter index 1999 and page 1 of 10, the value 0.99955 formats
                                // as "100.0%", so it is shown as "99.9%". Only the last page of
                                // the last chapter keeps 100%.
                                if (progress.equals("100.0%") && (chapterIndex + 1 != chapterSum || page.getPageIndex() + 1 != pageTotal)) {
                                    progress = "99.9%";
                                }
                            }
                        } else {
                            progress = "0.0%";
                        }

                        page.setProgress(progress);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Appends a running total. Pages of 120 and 95 characters give offsets [120, 215], so each
     * entry is where that page ends in the chapter's text.
     */
    public final void addCharOffset(TxtChapter currentPageList, int charsNumber) {
        if (currentPageList.getCharOffsets().isEmpty()) {
            currentPageList.appendCharOffset(charsNumber);
        } else {
            currentPageList.appendCharOffset(currentPageList.getCharOffsets().get(currentPageList.getCharOffsets().size() - 1) + charsNumber);
        }

    }

    /**
     * Appends a running total of paragraph lengths in the same way. Paragraphs of 40 and 25
     * characters give [40, 65].
     */
    public final void addLineOffset(TxtChapter currentPageList, int linesNumber) {
        if (currentPageList.getLineOffsets().isEmpty()) {
            currentPageList.appendLineOffset(linesNumber);
        } else {
            currentPageList.appendLineOffset(currentPageList.getLineOffsets().get(currentPageList.getLineOffsets().size() - 1) + linesNumber);
        }

    }
}
