/*
 * Splits one chapter's text into pages for the reader and attaches any end-of-chapter blocks.
 * splitChapterPages runs the steps in order. It optionally inserts a word watermark, lays out the
 * title and paragraphs line by line against a shrinking height budget, and builds per-character
 * widths for justification. It then places recommendation, recharge, flag, ad and remove-ad views
 * on the last page, or on new empty pages when they don't fit. loadChapter fetches the content and
 * reports failures before handing off to splitChapterPages. The result ends with progress strings
 * on every page and cumulative page and line offsets on the TxtChapter.
 */
package com.tormelin.ereader.readerengine.page;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.ereader.core.R;
import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.CDConfigs;
import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager;
import com.tormelin.ereader.core.util.StringUtil;
import com.tormelin.ereader.model.ChapterEndTagChargeInfo;
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo;
import com.tormelin.ereader.model.ReadPageWatermark;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo;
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
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintRechargeBuyNowView;
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintView;
import com.tormelin.ereader.readerengine.page.additionalpage.PayHintPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndTextLinkRecommendPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRemoveAdPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeSvipPage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinsBundlePage;
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinItemPage;
import com.tormelin.ereader.ads.GoogleUMPManager;

import java.text.BreakIterator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Builds chapter pages and line breaks
 */
public class ChapterPageBuilder {

    /**
     * Shared renderer that supplies everything layout needs: page and content sizes, paints,
     * spacing values, indent, page config, book info and the Android context. Each build reads it;
     * nothing here writes to it.
     */
    public BookPageRenderer reader;

    /**
     * Keeps the given renderer in reader. Every method that follows reads its sizes and paints
     * through this field.
     */
    public ChapterPageBuilder(BookPageRenderer reader) {
        this.reader = reader;
    }

    /**
     * Whether a paid chapter shows the chapter end ad; an interval of 0 or less means every paid chapter shows it
     *
     * @return true if the paid chapter shows the chapter end ad
     */
    public final boolean shouldShowPaidChapterEndAd(ReadPageBookInfo bookInfo, ReadPageChapterInfo info) {
        // Only paid chapters of a book with a paid chapter-end ad qualify. The interval below is
        // counted from the book's initial chapter index.
        if (!info.isFree() && bookInfo.hasPaidChapterEndAd()) {
            if (bookInfo.getShowAdEveryPaidChapterNum() > 0) {
                int chapterIndex = info.getChapterIndex();
                int initChapterIndex = bookInfo.getInitChapterIndex();

                // Every (N+1)th chapter, counted from the initial chapter, shows the ad. For
                // example, with N = 2 and initChapterIndex = 5, chapters 5, 8 and 11 give
                // differences 0, 3 and 6, and 3 divides each one. Chapters 6 and 7 leave
                // remainders 1 and 2.
                return (chapterIndex - initChapterIndex) % (bookInfo.getShowAdEveryPaidChapterNum() + 1) == 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Whether a free chapter shows the chapter end ad; an interval of 0 or less means every free chapter shows it
     *
     * @return true if the free chapter shows the chapter end ad
     */
    public final boolean shouldShowFreeChapterEndAd(ReadPageBookInfo bookInfo, ReadPageChapterInfo info) {
        // Mirrors the paid-chapter rule, but uses the free-chapter flag and the free-chapter
        // interval.
        if (info.isFree() && bookInfo.hasFreeChapterEndAd()) {
            if (bookInfo.getShowAdEveryFreeChapterNum() > 0) {

                int chapterIndex = info.getChapterIndex();
                int initChapterIndex = bookInfo.getInitChapterIndex();

                // Same modulo test as the paid case. For example, with N = 1, the ad appears on
                // every second chapter starting at initChapterIndex.
                return (chapterIndex - initChapterIndex) % (bookInfo.getShowAdEveryFreeChapterNum() + 1) == 0;
            }
            return true;

        }
        return false;
    }


    /**
     * Segment into pages
     *
     * @param chapContent Chapter text
     */
    public final TxtChapter splitChapterPages(ReadPageChapterInfo readPageChapterInfo, @NonNull String chapContent) {
        // The chapter is keyed by chapter index, and pages and offsets are appended to it as
        // layout proceeds.
        TxtChapter txtChapter = new TxtChapter(readPageChapterInfo.getChapterIndex());
        // A "\r" left at the end of a paragraph is not removed here. It turns into a space and is
        // trimmed later, when each paragraph is normalised.
        String[] paragraphs = chapContent.split("\n");


        ArrayList<String> pageLineTexts = new ArrayList<>();
        ArrayList<ShowLine> pageLines = new ArrayList<>();

        ReadPageBookInfo bookInfo = reader.bookInfo;
        // A chapter with a preview page is shown behind a paywall. Its text stops after the first
        // page, and several later steps check this flag.
        boolean isPreview = readPageChapterInfo.getPreviewPage() != null;

        //Word watermark processing
        try {
            // Any exception in this watermark step is caught below and ignored. In that case
            // pagination carries on with the paragraphs as they are.
            String chapterId = readPageChapterInfo.getChapter().getId();

            ReadPageWatermark watermark = bookInfo.getWatermarkMap().get(chapterId);

            // A watermark is only placed in non-preview chapters that split into more than three
            // lines and have non-empty watermark words.
            if (!isPreview
                    && paragraphs.length > 3
                    && watermark != null
                    && watermark.getWordWatermark() != null
                    && !TextUtils.isEmpty(watermark.getWordWatermark().getWords())) {
                //Word watermark
                String words = watermark.getWordWatermark().getWords();

                int paragraphLength = 0;

                // Counts the non-blank paragraphs, leaving out the final split element. This count
                // limits which positions the watermark may pick.
                for (int i = 0; i < paragraphs.length - 1; i++) {
                    String paragraphline = paragraphs[i].replace("\r", "")
                            .replace("\n", "").trim();
                    if (paragraphline.length() > 0) {
                        paragraphLength++;
                    }
                }

                int counter = 0;
                int start = 0;

                // Position 0 always targets the second non-blank paragraph counted from the end.
                // When fewer than two are counted, start becomes Integer.MAX_VALUE, so the
                // backward loop never runs and nothing is inserted.
                if (watermark.getWordWatermark().getPos() == 0) {
                    counter = 2;
                    start = paragraphLength >= 2 ? 0 : Integer.MAX_VALUE;
                } else {
                    start = paragraphLength >= 4 ? 0 : Integer.MAX_VALUE;
                    // For any other position, the target is random. For example, with 6 counted
                    // paragraphs, nextInt(3) + 2 picks 2, 3 or 4 non-blank paragraphs back from
                    // the end. Fewer than four counted paragraphs skip insertion through start.
                    counter = new Random().nextInt(Math.max(1, paragraphLength - 3)) + 2; //Between 2 and paragraphLength - 2
                }

                // Walks backward and decrements counter only on non-blank paragraphs. The
                // paragraph where it reaches zero receives the words, and the loop stops right
                // after.
                for (int i = paragraphs.length - 1; i >= start; i--) {
                    String paragraphline = paragraphs[i];

                    if (paragraphs[i].replace("\r", "")
                            .replace("\n", "").trim().length() > 0) {
                        counter--;
                        if (counter == 0) {
                            int index = paragraphline.lastIndexOf("\r\n");
                            if (index == -1) {
                                index = paragraphline.lastIndexOf("\n");
                            }
                            if (index != -1) {
                                // Places the words before a found line break so the break stays at
                                // the end. Otherwise the words are appended to the paragraph.
                                paragraphs[i] = paragraphline.substring(0, index) + words + paragraphline.substring(index);
                            } else {
                                paragraphs[i] = paragraphline + words;
                            }

                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


        //Reserve the footer ad height
        int pageContentHeight;
        // This single ads-allowed flag gates the footer reserve, the chapter-end ad and the
        // remove-ad entry.
        boolean isShowFooter = GoogleUMPManager.INSTANCE.getAdsAllowed();
        if (isShowFooter
                && bookInfo.hasFooterAd()
                && !isPreview) {
            txtChapter.setHasFooterAd(true);
            // The footer strip is taken from every page's usable height. For example, a page
            // height of 1800 with a footer height of 150 leaves 1650 for content.
            pageContentHeight = reader.pageHeight - ReadPageBookInfo.Companion.getFOOTER_AD_HEIGHT();
        } else {
            txtChapter.setHasFooterAd(false);
            pageContentHeight = reader.pageHeight;
        }
        // restHeight is the vertical space left on the page currently being filled. It is reset at
        // each page break and then reused after the text to fit the end-of-chapter blocks.
        int restHeight = pageContentHeight;

        //Chapter end ad for free or paid chapters
        boolean hasEndingAd =
                isShowFooter &&
                        !isPreview &&
                        (shouldShowFreeChapterEndAd(bookInfo, readPageChapterInfo)
                                || shouldShowPaidChapterEndAd(bookInfo, readPageChapterInfo));


        PayHintPage payHintPage = null;
        int contentWidth = reader.contentWidth;
        if (isPreview) {
            //Generate different paywall based on type
            ReadPagePayHintBaseView view;


            // Chooses the paywall view in priority order. A recharge-buy-now view comes first,
            // unless the user closed it. Next is the C view for UI type 1 with a half-screen item,
            // then the B view for new-shop page style 1, and finally the default view.
            if (readPageChapterInfo.getPreviewPage().getPreviewInfo().getRechargeBuyNowInfo() != null &&
                    !bookInfo.getCloseRechargeBuyNowInfoManual()) {

                view = new ReadPagePayHintRechargeBuyNowView(reader.context);

            } else if (readPageChapterInfo.getPreviewPage().getUiType() == 1
                    && readPageChapterInfo.getPreviewPage().getHalfScreenItem() != null) {

                view = new ReadPagePayHintCView(reader.context);

            } else {
                ChapterPreviewNewShopInfo newShopInfo = readPageChapterInfo.getPreviewPage().getPreviewInfo().getNewShopInfo();
                if (newShopInfo != null && newShopInfo.getPageStyle() == 1) {
                    view = new ReadPagePayHintBView(reader.context);
                } else {
                    view = new ReadPagePayHintView(reader.context);
                }
            }

            view.setView(bookInfo, readPageChapterInfo);
            // Measures at the exact page width with unconstrained height, so the measured height
            // is the view's natural height.
            view.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            payHintPage = new PayHintPage();
            payHintPage.setView(view);
            // The paywall's height is reserved on the first page only. Preview chapters never lay
            // out past that page.
            restHeight = restHeight - height;
        }

        // When titles are shown, the first pass through the main loop lays out the chapter name,
        // which ends in "\n", using the title paint.
        boolean isTitle = reader.pageConfig.isShowTitle();
        int lineCount = 0;

        String paragraph = null;
        if (isTitle) {
            paragraph = readPageChapterInfo.getChapter().getChapterName().trim() + "\n";
        }

        int i = 0;
        boolean insertPayHint = false;

        // The loop runs once for the title, if there is one, and then once per split paragraph. i
        // only advances on body paragraphs.
        while (isTitle || i < paragraphs.length) {
            if (i == 0 && isTitle) {
                // Page top spacing
                restHeight = restHeight - reader.titleMarginTop - reader.titleMarginBottom;
            }
            if (!isTitle) {
                // Every whitespace character, including "\r" and tabs, becomes a plain space
                // before trimming. Blank paragraphs are then skipped entirely and get no line
                // offset.
                paragraph = paragraphs[i++].replaceAll("\\s", " ").trim(); //Replace whitespace characters with spaces
                if (paragraph.equals(""))
                    continue;
                // The indent and a closing newline are added so that the layout's last line
                // carries the paragraph end.
                paragraph = reader.indent + paragraph + "\n";
            }

            // Records the running total of paragraph lengths, indent and newline included. The
            // title is counted as the first entry.
            addLineOffset(txtChapter, paragraph.length()); //Add offset for each segment

            while (paragraph.length() > 0) {
                if (isTitle) {
                    // Each line reserves its text size before it is laid out. If that pushes the
                    // budget to zero or below, the line moves to the next page.
                    restHeight -= reader.titlePaint.getTextSize();
                } else {
                    restHeight -= reader.textPaint.getTextSize();
                }

                // If the rest is not enough for one page, wrap and add the few lines to the next page
                if (restHeight <= 0) {
                    // Current page is full, save it
                    ReadPage readPage = new ReadPage(txtChapter.getPages().size());
                    readPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                    // lineCount only counts title lines on this page, and that number is what gets
                    // stored here.
                    readPage.setPageIndex(lineCount);
                    readPage.setLineTexts(pageLineTexts);
                    readPage.setLines(pageLines);
                    txtChapter.addPage(readPage);
                    // Page offsets accumulate the length of each page's text. They must be added
                    // in the same order as the pages.
                    addPageOffset(txtChapter, readPage.getPageLineText().length());

                    // In a preview, the first full page carries the paywall page object. The flag
                    // then ends the outer loop once this paragraph's inner loop exits.
                    if (isPreview && payHintPage != null) {
                        readPage.setBookId(payHintPage);
                        insertPayHint = true; // Successfully processed
                    }

                    // Page ends
                    pageLineTexts.clear();
                    pageLines.clear();

                    // A preview drops the rest of the text after its first page. The break leaves
                    // the inner loop so the insertPayHint check can end the outer one.
                    if (isPreview) {
                        restHeight = pageContentHeight;
                        lineCount = 0;
                        break;
                    }

                    lineCount = 0;
                    restHeight = pageContentHeight;
                    // continue re-runs the same unconsumed paragraph remainder against the fresh
                    // page budget, so the line that didn't fit becomes the first line of the new
                    // page.
                    continue;
                }

                float textSize;
                Layout tempLayout;
                if (isTitle) {
                    // Lays out the whole remaining paragraph at content width, but only the first
                    // line's break position is used. The remainder is laid out again on the next
                    // pass.
                    tempLayout = new StaticLayout(paragraph, reader.titlePaint, reader.contentWidth, Layout.Alignment.ALIGN_NORMAL, 0, 0f, false);
                } else {
                    tempLayout = new StaticLayout(paragraph, reader.textPaint, reader.contentWidth, Layout.Alignment.ALIGN_NORMAL, 0, 0f, false); // Deprecated
                }

                // nextIndex is where the first visual line ends in the paragraph. It is also how
                // much text this pass consumes.
                int nextIndex = tempLayout.getLineEnd(0);

                String line = paragraph.substring(0, nextIndex);

                // Trailing spaces are dropped so that justification below measures only the
                // visible text of the line.
                while (line.charAt(line.length() - 1) == ' ') {
                    line = line.substring(0, line.length() - 1);
                }

                // A line holding only the paragraph's closing newline is consumed without adding a
                // line. The text-size deduction made for it still stands.
                if (!line.equals("\n")) {
                    pageLineTexts.add(line);

                    float afterTextSize = 0f;

                    // Title lines and empty lines keep afterTextSize at 0, so only body text is
                    // justified.
                    if (!isTitle && line.length() > 0) {
                        textSize = reader.textPaint.measureText(line);

                        if (CDConfigs.INSTANCE.isChineseLanguage()) {
                            int length;
                            if (reader.endsWithPunctuation(line)) {
                                // In Chinese mode the slack is spread over the gaps between
                                // characters. A line ending in punctuation also gives up the
                                // configured space width. For example, 31 characters without end
                                // punctuation give 30 gaps.
                                length = line.length() - 1 - reader.pageConfig.getSpaceWidth();
                            } else {
                                length = line.length() - 1;
                            }
                            // Extra width per character. For example, a 1000 px content width with
                            // 940 px of measured text over 30 gaps gives 2 px each.
                            afterTextSize = (reader.contentWidth - textSize) / length;
                        } else {
                            //Use space for justification
                            int count = 0;
                            for (int j = 0; j < line.length(); j++) {
                                if (line.charAt(j) == ' ')
                                    count++;
                            }
                            if (count == 0) {
                                afterTextSize = 0f;
                            } else {
                                // Otherwise the slack goes into the spaces only. For example, 60
                                // px of slack over 4 spaces adds 15 px to each space.
                                afterTextSize = (reader.contentWidth - textSize) / count;
                            }
                        }

                        // The width is clamped at 0 when the measured text is wider than the
                        // content width, so characters are never narrowed.
                        if (afterTextSize < 0) {
                            afterTextSize = 0;
                        }
                    }

                    ShowLine showLine = new ShowLine();

                    // Splits the line into user-perceived characters for the target locale, so a
                    // character made of several code units is measured and stored as one ShowChar.
                    BreakIterator iterator = BreakIterator.getCharacterInstance(CDLanguageBizManager.INSTANCE.getLangIdTargetLocale());
                    iterator.setText(line);
                    int end = iterator.last();
                    int preIndex = iterator.first();

                    int startIndex = preIndex;
                    int endIndex = iterator.next();
                    while (endIndex != BreakIterator.DONE) {
                        String aChar = line.substring(startIndex, endIndex);

                        float charWidth = 0;
                        if (isTitle) {
                            charWidth = reader.titlePaint.measureText(aChar);
                        } else {
                            charWidth = reader.textPaint.measureText(aChar);

                            if (CDConfigs.INSTANCE.isChineseLanguage()) {
                                // Full-width spaces receive no extra width. Other characters get
                                // the per-character slack, and the checks against preIndex and end
                                // give half of it to those boundary positions.
                                if (!StringUtil.INSTANCE.getFULL_SPACE_STR().equals(aChar)) {
                                    if (endIndex - 1 == preIndex || endIndex - 1 == end) {
                                        charWidth += afterTextSize / 2;
                                    } else {
                                        charWidth += afterTextSize;
                                    }
                                }
                            } else {
                                // Non-Chinese justification only widens space characters.
                                if (" ".equals(aChar)) {
                                    charWidth = charWidth + afterTextSize;
                                }
                            }
                        }
                        ShowChar showCharTemp = new ShowChar();
                        showCharTemp.setData(aChar);
                        showCharTemp.setWidth(charWidth);
                        showCharTemp.setIndex(66);
                        // Each ShowChar carries its own final drawn width, justification included,
                        // so drawing can advance by these widths alone.
                        showLine.addChar(showCharTemp);

                        //Move to the next character boundary
                        startIndex = endIndex;
                        endIndex = iterator.next();
                    }


                    // ShowLine entries stay parallel to pageLineTexts. Both lists are handed to
                    // the page together and cleared together.
                    pageLines.add(showLine);

                    // Line spacing and paragraph spacing
                    if (isTitle) {
                        // Title lines use title line spacing and are the only lines that increase
                        // lineCount.
                        lineCount++;
                        restHeight -= reader.titleLineSpacing;
                    } else {
                        restHeight -= reader.lineSpacing;
                    }
                }

                // Removes the consumed first line from the paragraph. The inner loop ends once the
                // paragraph, newline included, has been used up.
                paragraph = paragraph.substring(nextIndex);
            }

            // The paywall page has been placed, so no further paragraphs are laid out.
            if (insertPayHint) {
                break;
            }


            if (!isTitle && pageLineTexts.size() != 0) {
                // Swaps the last line's line spacing for paragraph spacing. For example, with a
                // line spacing of 10 and a paragraph spacing of 25, a net 15 extra is taken. This
                // is skipped at the top of a fresh page.
                restHeight = restHeight - reader.paragraphSpacing + reader.lineSpacing;
            }
            if (isTitle) {
                // After the title, title paragraph spacing applies the same way, and later passes
                // read body paragraphs.
                restHeight = restHeight - reader.titleParagraphSpacing + reader.titleLineSpacing;
                isTitle = false;
            }
        }

        // Last fragment
        if (pageLineTexts.size() != 0) {
            // Saves the partly filled final page. restHeight keeps what is left on it, so the
            // end-of-chapter blocks can try to fit below the text.
            ReadPage readPage = new ReadPage(txtChapter.getPages().size());
            readPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
            readPage.setPageIndex(lineCount);
            readPage.setLineTexts(pageLineTexts);
            readPage.setLines(pageLines);
            txtChapter.addPage(readPage);
            addPageOffset(txtChapter, readPage.getPageLineText().length());
            pageLineTexts.clear();
            pageLines.clear();

            // The paywall is attached here only when no page break happened and this is the
            // chapter's only page.
            if (isPreview && payHintPage != null && !insertPayHint && txtChapter.getPageCount() == 1) {
                readPage.setBookId(payHintPage);
            }
        }


        //Chapter end remove-ad entry
        boolean hasRemoveAdEntry = isShowFooter && !isPreview
                && bookInfo.getChapterEndRemoveAdInfo().isValid();


        // Blocks go onto the current last page. The remove-ad entry requires ads allowed, a
        // non-preview chapter and valid remove-ad info from the book.
        ReadPage endingAdReadPage = txtChapter.getPage(txtChapter.getPageCount() - 1);

        //Chapter end book recommendation, only when there is no chapter end ad
        boolean hasChapterEndBookRecommend = !isPreview
                && readPageChapterInfo.getChapterEndPushPage() != null
                && readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null
                && readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().isBookRecommend()
                && !hasEndingAd;
        // Book recommendation is excluded whenever a chapter-end ad will be shown. The slot is
        // cleared explicitly when it is not used.
        if (!hasChapterEndBookRecommend) {
            endingAdReadPage.setBookRecommendPage(null);// Remove this block of content
        } else {
            ReadPageChapterEndBookRecommendView chapterEndBookRecommendView = new ReadPageChapterEndBookRecommendView(reader.context);

            // 0 Only chapter end recommend exists, 3 both remove ad and recommend exist
            if (readPageChapterInfo.getChapterEndPushPage() != null
                    && readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null) {
                if (hasRemoveAdEntry) {
                    readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(3);
                } else {
                    readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(0);
                }
            }

            // setType has already written to the shared chapter info, so the view reads the chosen
            // type during setView.
            chapterEndBookRecommendView.setView(bookInfo, readPageChapterInfo);
            chapterEndBookRecommendView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndBookRecommendPage page = new com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndBookRecommendPage();
            page.setView(chapterEndBookRecommendView);
            int height = chapterEndBookRecommendView.getMeasuredHeight();
            // The recommendation must fit strictly within the remaining height. A view of exactly
            // the leftover height goes to the spill path.
            if (restHeight > height) {
                // Still has space for chapter end recommend
                restHeight -= height;

                endingAdReadPage.setBookRecommendPage(page);

            } else {
                // No space, a remove-ad entry follows, so use a new page
                if (hasRemoveAdEntry) {
                    // The spill page becomes the new last page, and the budget restarts from a
                    // full page minus this view's height.
                    restHeight = pageContentHeight - height;// Use new page, so transform to new page height
                    ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                    adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                    adReadPage.setPageIndex(0);
                    adReadPage.setLineTexts(new ArrayList<>());
                    adReadPage.setLines(new ArrayList<>());

                    adReadPage.setBookRecommendPage(page);

                    txtChapter.addPage(adReadPage);
                    addPageOffset(txtChapter, adReadPage.getPageLineText().length());
                } else {
                    // No remove-ad entry, hide the chapter recommend
                    endingAdReadPage.setBookRecommendPage(null);// Remove current block content
                }
            }
        }

        // Refetched because the recommendation step may have appended a new last page.
        endingAdReadPage = txtChapter.getPage(txtChapter.getPageCount() - 1);
        //Text link recommendation
        boolean hasChapterEndTextLinkRecommend = !isPreview
                && readPageChapterInfo.getChapterEndPushPage() != null
                && readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null
                && !readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().isBookRecommend();


        // The text link is used when the recommendation info is not a book recommendation. Unlike
        // the book recommendation, it can coexist with a chapter-end ad.
        if (!hasChapterEndTextLinkRecommend) {
            endingAdReadPage.setTextLinkRecommendPage(null);
        } else {
            //text link
            ReadPageChapterEndTextLinkRecommendView chapterEndTextLinkRecommendView = new ReadPageChapterEndTextLinkRecommendView(reader.context);

            // 0 Only chapter end recommend exists, 2 both chapter end ad and recommend exist, 3 both remove ad and recommend exist
            if (readPageChapterInfo.getChapterEndPushPage() != null
                    && readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo() != null) {
                if (hasEndingAd) {
                    readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(2);
                } else if (hasRemoveAdEntry) {
                    readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(3);
                } else {
                    readPageChapterInfo.getChapterEndPushPage().getChapterEndRecommendInfo().setType(0);
                }
            }

            chapterEndTextLinkRecommendView.setView(bookInfo, readPageChapterInfo);
            chapterEndTextLinkRecommendView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ChapterEndTextLinkRecommendPage page = new ChapterEndTextLinkRecommendPage();
            page.setView(chapterEndTextLinkRecommendView);
            int height = chapterEndTextLinkRecommendView.getMeasuredHeight();
            // Same fit test as the book recommendation: strict comparison against the current
            // budget.
            if (restHeight > height) {
                // Still has space for text recommendation
                restHeight -= height;

                endingAdReadPage.setTextLinkRecommendPage(page);
            } else {
                // No space: use a new page if a chapter end ad or remove-ad entry follows
                if (hasEndingAd || hasRemoveAdEntry) {
                    // A spill page is only created when an ad or remove-ad block will follow on
                    // it. Otherwise the text link is dropped.
                    restHeight = pageContentHeight - height;// Use new page, so transform to new page height
                    ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                    adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                    adReadPage.setPageIndex(0);
                    adReadPage.setLineTexts(new ArrayList<>());
                    adReadPage.setLines(new ArrayList<>());

                    adReadPage.setTextLinkRecommendPage(page);

                    txtChapter.addPage(adReadPage);
                    addPageOffset(txtChapter, adReadPage.getPageLineText().length());

                } else {
                    // Otherwise drop it
                    endingAdReadPage.setTextLinkRecommendPage(null);
                }
            }

        }

        // Fetched again because the text link step may have appended a page.
        endingAdReadPage = txtChapter.getPage(txtChapter.getPageCount() - 1);
        //Chapter end recharge offer section
        boolean hasChargePage = false;
        // The recharge offer is not gated on preview or ads. It needs only effective tag-charge
        // info.
        boolean hasChapterEndTagCharge = readPageChapterInfo.getChapterEndPushPage() != null
                && readPageChapterInfo.getChapterEndPushPage().getChapterEndTagChargeInfo() != null
                && readPageChapterInfo.getChapterEndPushPage().getChapterEndTagChargeInfo().isEffective();
        if (hasChapterEndTagCharge) {
            ChapterEndTagChargeInfo chapterEndTagChargeInfo = readPageChapterInfo.getChapterEndPushPage().getChapterEndTagChargeInfo();
            // Only one offer is shown, checked in the order coins bundle, coin item, SVIP. The
            // first non-null one wins.
            if (chapterEndTagChargeInfo.getCardInfo() != null) {
                //Coin pack
                ReadPageChapterEndRechargeCoinsBundleView chapterEndBookRecommendView = new ReadPageChapterEndRechargeCoinsBundleView(reader.context);
                chapterEndBookRecommendView.setView(bookInfo, readPageChapterInfo);
                chapterEndBookRecommendView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int height = chapterEndBookRecommendView.getMeasuredHeight();
                // A placed offer sets hasChargePage, which later suppresses the chapter-end flag
                // view.
                if (restHeight > height) {
                    // Still has space
                    restHeight -= height;
                    ChapterEndRechargeCoinsBundlePage page = new ChapterEndRechargeCoinsBundlePage();
                    page.setView(chapterEndBookRecommendView);

                    endingAdReadPage.setCoinsBundlePage(page);
                    hasChargePage = true;

                } else {
                    // No space, need new page
                    if (hasRemoveAdEntry || hasEndingAd) {
                        // Use new page
                        restHeight = pageContentHeight - height;
                        // The slot on the old last page is cleared before the offer moves to a new
                        // page.
                        endingAdReadPage.setCoinsBundlePage(null);
                        ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                        adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                        adReadPage.setPageIndex(0);
                        adReadPage.setLineTexts(new ArrayList<>());
                        adReadPage.setLines(new ArrayList<>());

                        ChapterEndRechargeCoinsBundlePage page = new ChapterEndRechargeCoinsBundlePage();
                        page.setView(chapterEndBookRecommendView);
                        adReadPage.setCoinsBundlePage(page);

                        txtChapter.addPage(adReadPage);
                        addPageOffset(txtChapter, adReadPage.getPageLineText().length());
                        hasChargePage = true;
                    } else {
                        // No space and nothing else follows, drop it
                        endingAdReadPage.setCoinsBundlePage(null);
                    }
                }
            } else if (chapterEndTagChargeInfo.getCoinShopItem() != null) {
                //Coin
                ReadPageChapterEndRechargeCoinItemView chapterEndBookRecommendView = new ReadPageChapterEndRechargeCoinItemView(reader.context);
                chapterEndBookRecommendView.setView(bookInfo, readPageChapterInfo);
                chapterEndBookRecommendView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int height = chapterEndBookRecommendView.getMeasuredHeight();
                if (restHeight > height) {
                    // Still has space
                    restHeight -= height;
                    ChapterEndRechargeCoinItemPage page = new ChapterEndRechargeCoinItemPage();
                    page.setView(chapterEndBookRecommendView);

                    endingAdReadPage.setCoinItemPage(page);
                    hasChargePage = true;

                } else {
                    // No space, need new page
                    if (hasRemoveAdEntry || hasEndingAd) {
                        // Use new page
                        restHeight = pageContentHeight - height;
                        // Same spill rule as the coins bundle: a new page only if a chapter-end ad
                        // or remove-ad entry follows.
                        endingAdReadPage.setCoinItemPage(null);
                        ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                        adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                        adReadPage.setPageIndex(0);
                        adReadPage.setLineTexts(new ArrayList<>());
                        adReadPage.setLines(new ArrayList<>());

                        ChapterEndRechargeCoinItemPage page = new ChapterEndRechargeCoinItemPage();
                        page.setView(chapterEndBookRecommendView);
                        adReadPage.setCoinItemPage(page);

                        txtChapter.addPage(adReadPage);
                        addPageOffset(txtChapter, adReadPage.getPageLineText().length());
                        hasChargePage = true;
                    } else {
                        // No space and nothing else follows, drop it
                        endingAdReadPage.setCoinItemPage(null);
                    }
                }

            } else if (chapterEndTagChargeInfo.getSvipItem() != null) {
                ReadPageChapterEndRechargeSVIPView chapterEndBookRecommendView = new ReadPageChapterEndRechargeSVIPView(reader.context);
                chapterEndBookRecommendView.setView(bookInfo, readPageChapterInfo);
                chapterEndBookRecommendView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int height = chapterEndBookRecommendView.getMeasuredHeight();
                if (restHeight > height) {
                    // Still has space
                    restHeight -= height;
                    ChapterEndRechargeSvipPage page = new ChapterEndRechargeSvipPage();
                    page.setView(chapterEndBookRecommendView);

                    endingAdReadPage.setSvipPage(page);
                    hasChargePage = true;

                } else {
                    // No space, need new page
                    if (hasRemoveAdEntry || hasEndingAd) {
                        // Use new page
                        restHeight = pageContentHeight - height;
                        // Same spill handling for the SVIP offer.
                        endingAdReadPage.setSvipPage(null);
                        ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                        adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                        adReadPage.setPageIndex(0);
                        adReadPage.setLineTexts(new ArrayList<>());
                        adReadPage.setLines(new ArrayList<>());

                        ChapterEndRechargeSvipPage page = new ChapterEndRechargeSvipPage();
                        page.setView(chapterEndBookRecommendView);
                        adReadPage.setSvipPage(page);

                        txtChapter.addPage(adReadPage);
                        addPageOffset(txtChapter, adReadPage.getPageLineText().length());
                        hasChargePage = true;
                    } else {
                        // No space and nothing else follows, drop it
                        endingAdReadPage.setSvipPage(null);
                    }
                }
            }
        }


        //Price locked/free chapter ad
        endingAdReadPage = txtChapter.getPage(txtChapter.getPageCount() - 1);
        // With no chapter-end ad, the ad slot on the last page is cleared in the else branch.
        if (hasEndingAd) {
            //Flag only when no text link recommendation or recharge offer was placed
            if (!hasChapterEndTextLinkRecommend && !hasChargePage) {
                // The flag view is only built when neither a text link nor a recharge offer was
                // placed.
                ReadPageChapterEndFlagView flagView = new ReadPageChapterEndFlagView(reader.context);
                flagView.setView(reader.context, bookInfo, readPageChapterInfo);
                flagView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                com.tormelin.ereader.readerengine.page.additionalpage.AdditionalPage flagPage = new com.tormelin.ereader.readerengine.page.additionalpage.AdditionalPage();
                flagPage.setView(flagView);

                // The flag and the blocks after it use a less-than-or-equal-to-zero test after
                // subtracting, unlike the strict fit test used above.
                restHeight = restHeight - flagView.getMeasuredHeight();

                //flag exceeds a page, create new page
                if (restHeight <= 0) {
                    // The flag moves to a new page and the budget resets to a full page. The
                    // flag's height is not taken from the new page.
                    restHeight = pageContentHeight;
                    endingAdReadPage.setFlagPage(null);
                    ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                    adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                    adReadPage.setPageIndex(0);
                    adReadPage.setLineTexts(new ArrayList<>());
                    adReadPage.setLines(new ArrayList<>());

                    adReadPage.setFlagPage(flagPage);

                    txtChapter.addPage(adReadPage);
                    addPageOffset(txtChapter, adReadPage.getPageLineText().length());

                } else {
                    //flag within a page, add to current page
                    endingAdReadPage.setFlagPage(flagPage);
                }
            }

            endingAdReadPage = txtChapter.getPage(txtChapter.getPageCount() - 1);

            //Chapter end ad
            com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdPage adPage;
            ReadPageChapterEndAdView adView = new ReadPageChapterEndAdView(reader.context);
            adView.setView(reader.context, bookInfo, readPageChapterInfo);
            // The ad view is measured at a fixed, exact height taken from ChapterEndAdPage, so its
            // size does not depend on its content.
            adView.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdPage.Companion.getAdHeight(), View.MeasureSpec.EXACTLY));

            adPage = new com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdPage();
            adPage.setView(adView);
            // The ad is placed after the flag. It goes on the same page when the remaining budget
            // stays positive, and otherwise on a new page.
            restHeight = restHeight - adView.getMeasuredHeight();


            if (restHeight <= 0) {
                restHeight = pageContentHeight;
                endingAdReadPage.setAdPage(null);
                ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                adReadPage.setPageIndex(0);
                adReadPage.setLineTexts(new ArrayList<>());
                adReadPage.setLines(new ArrayList<>());

                adReadPage.setAdPage(adPage);

                txtChapter.addPage(adReadPage);
                addPageOffset(txtChapter, adReadPage.getPageLineText().length());

            } else {
                endingAdReadPage.setAdPage(adPage);
            }

        } else {
            endingAdReadPage.setAdPage(null);
        }


        //remove ad
        endingAdReadPage = txtChapter.getPage(txtChapter.getPageCount() - 1);
        // The remove-ad entry is always the last block. Its slot is cleared when the entry is not
        // allowed.
        if (hasRemoveAdEntry) {
            ReadPageChapterEndRemoveAdView view = new ReadPageChapterEndRemoveAdView(reader.context);
            view.setView(bookInfo, readPageChapterInfo);
            view.measure(View.MeasureSpec.makeMeasureSpec(reader.pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            ChapterEndRemoveAdPage page = new ChapterEndRemoveAdPage();
            page.setView(view);

            restHeight = restHeight - view.getMeasuredHeight();

            // On overflow, the entry moves to its own new page. restHeight is not read after this
            // point.
            if (restHeight <= 0) {
                endingAdReadPage.setRemoveAdPage(null);
                ReadPage adReadPage = new ReadPage(txtChapter.getPages().size());
                adReadPage.setChapterId(readPageChapterInfo.getChapter().getChapterName());
                adReadPage.setPageIndex(0);
                adReadPage.setLineTexts(new ArrayList<>());
                adReadPage.setLines(new ArrayList<>());

                adReadPage.setRemoveAdPage(page);

                txtChapter.addPage(adReadPage);
                addPageOffset(txtChapter, adReadPage.getPageLineText().length());
            } else {
                endingAdReadPage.setRemoveAdPage(page);
            }
        } else {
            endingAdReadPage.setRemoveAdPage(null);
        }


        // A chapter with no pages, such as empty text with no title, is marked as an error with a
        // localized message.
        if (txtChapter.getPageCount() > 0) {
            txtChapter.setStatus(TxtChapter.Status.FINISH);
        } else {
            txtChapter.setStatus(TxtChapter.Status.ERROR);
            txtChapter.setErrorMessage(CDApplication.Companion.getCONTEXT().getString(R.string.chapter_page_list_error));
        }

        // Pre-calculate current page progress, do not perform complex calculations later
        updateChapterProgress(txtChapter);

        return txtChapter;
    }

    /**
     * Loads and splits chapter content into pages
     */
    public TxtChapter loadChapter(ReadPageChapterInfo tempChapterId, boolean isNeedParseConten) {
        // The returned chapter starts empty. It only gets pages when parsing is requested and the
        // renderer reports that loading is needed.
        TxtChapter txtChapter = new TxtChapter(tempChapterId.getChapterIndex());

        if (isNeedParseConten && reader.needsLoad(tempChapterId)) {

            String chapContent = null;
            try {
                chapContent = reader.loadChapterContent(tempChapterId);
            } catch (Exception e) {
                // A load failure is reported to analytics with the book id, the chapter id (empty
                // when the chapter is null) and the index. A failure while reporting is ignored.
                try {
                    String chapterId = "";
                    if (tempChapterId.getChapter() != null)
                        chapterId = tempChapterId.getChapter().getId();
                    HashMap<String, Object> others = new HashMap<>();
                    others.put("bizBookId", tempChapterId.getBookId());
                    others.put("bizChapterId", chapterId);
                    others.put("bizChapterIndex", tempChapterId.getChapterIndex());

                    SensorsDataHelper.INSTANCE.reportAppClientBiz("ChapterParseError", Log.getStackTraceString(e),
                            tempChapterId.toString(), "", "", others);
                } catch (Exception exception) {
                }

                // Any load exception ends with an error status and the load-error message instead
                // of being rethrown.
                txtChapter.setStatus(TxtChapter.Status.ERROR);
                txtChapter.setErrorMessage(CDApplication.Companion.getRESOURCE_CONTEXT().getString(R.string.load_chapter_content_error));
                return txtChapter;
            }


            // Null content gets a different message from a thrown error, so the two failures can
            // be told apart.
            if (chapContent == null) {
                txtChapter.setStatus(TxtChapter.Status.ERROR);
                txtChapter.setErrorMessage(CDApplication.Companion.getRESOURCE_CONTEXT().getString(R.string.chapter_content_not_exist));
                return txtChapter;
            }

            // Successful content goes straight to pagination, which sets the final status and page
            // progress.
            return splitChapterPages(tempChapterId, chapContent);

        }

        // The chapter is returned with no pages and no status set here.
        return txtChapter;

    }

    /**
     * Writes a whole-book progress string onto every page, computed from the chapter index, the
     * book's chapter count and the page position.
     */
    public final void updateChapterProgress(TxtChapter txtChapter) {
        int pageCount = txtChapter.getPageCount();
        // Empty chapters are left untouched. Any exception during formatting is caught and ignored
        // below.
        if (pageCount <= 0) {
            return;
        }

        try {
            int chapterCount = reader.bookInfo.getChapterCount();
            int chapterIndex = txtChapter.getChapterIndex();

            String progress = "0.0%";
            // One decimal place of percent. For example, 0.35 formats as "35.0%".
            NumberFormat nf = new DecimalFormat("0.0%");

            for (int i = 0; i < pageCount; i++) {
                ReadPage page = txtChapter.getPage(i);
                if (page != null) {
                    if (chapterCount == 0 || (pageCount == 0 && chapterIndex == 0)) {
                        progress = "0.0%";
                    } else if (pageCount == 0) {
                        // Chapter count greater than 0, but current chapter is empty chapter
                        progress = nf.format((chapterIndex + 1f) / chapterCount);
                    } else {
                        // Progress is (chapterIndex + (i + 1) / pageCount) / chapterCount. For
                        // example, with 10 chapters, chapter index 3, 4 pages and page i = 1, this
                        // gives 0.3 + 0.1 × 2 / 4 = 0.35, shown as "35.0%". A chapter count of 0
                        // gives "0.0%".
                        progress = nf.format((chapterIndex * 1f) / chapterCount + (1f / chapterCount) * (i + 1) / pageCount);
                        // Rounding can reach 100.0% early. For example, with 2000 chapters,
                        // chapter index 1999, 2 pages and i = 0, the value 0.99975 shows "100.0%"
                        // and is capped at "99.9%". Only the last page of the last chapter keeps
                        // "100.0%".
                        if (progress.equals("100.0%")
                                && ((chapterIndex + 1 != chapterCount) || (i + 1 != pageCount))) {
                            progress = "99.9%";
                        }
                    }
                    page.setPageProgress(progress);
                }
            }

        } catch (Exception e) {
        }


    }

    /**
     * Stores running totals, not per-page lengths. For example, page text lengths of 120 and 80
     * give offsets 120 and 200.
     */
    public final void addPageOffset(TxtChapter txtChapter, int length) {
        if (txtChapter.getPageOffsets().isEmpty()) {
            txtChapter.addPageOffset(length);
        } else {
            txtChapter.addPageOffset(txtChapter.getPageOffsets().get(txtChapter.getPageOffsets().size() - 1) + length);
        }
    }

    /**
     * Same running total for paragraph lengths. For example, paragraphs of 50 and 30 characters
     * give line offsets 50 and 80.
     */
    public final void addLineOffset(TxtChapter txtChapter, int length) {
        if (txtChapter.getLineOffsets().isEmpty()) {
            txtChapter.addLineOffset(length);
        } else {
            txtChapter.addLineOffset(txtChapter.getLineOffsets().get(txtChapter.getLineOffsets().size() - 1) + length);
        }
    }

}
