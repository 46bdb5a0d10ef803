/*
 * Runs paged book searches and lookups for a search screen, turns the results into adapter items
 * with the matched keyword highlighted, and publishes everything through LiveData. Repository
 * calls run in coroutines, and results are posted from background threads. `search` keeps the last
 * successful keyword and page in `keyword` and `pageIndex`, which decide whether a non-reset call
 * loads the next page or starts again at page 1. `clearSearch` resets that state. Hint, hot-list,
 * history and read-intention requests are independent one-shot loads that share only `channel` and
 * the repository.
 */
package com.tormelin.ereader.viewmodel

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import androidx.lifecycle.MutableLiveData

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.HotSearchBook
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.model.SearchHintItem
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.repository.SearchRepository
import com.tormelin.ereader.repository.biz.ReadBookDataManager

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class SearchViewModel : BaseViewModel() {
    companion object;

    private val repository by lazy { SearchRepository() }

    val historyLiveData by lazy { MutableLiveData<ArrayList<String>>() }

    val hotBookLiveData by lazy { MutableLiveData<ArrayList<HotSearchBook>>() }

    val searchResultLiveData by lazy { MutableLiveData<ArrayList<SearchResultAdapterItem>>() }

    val hintLiveData by lazy { MutableLiveData<ArrayList<SearchHintItem>>() }

    val readIntentionLiveData by lazy { MutableUnPeekLiveData<ReadIntentionData>() }


    /**
     * The last keyword and page that loaded successfully. They change only on a Success result, so
     * a failed or cancelled request leaves paging where it was.
     */
    private var keyword = ""
    private var pageIndex = 1
    /** The request in flight: the next one cancels it, so an earlier keyword's page never lands. */
    private var searchJob: Job? = null

    /**
     * Sent with every search, hint and hot-list request. It stays empty until the caller assigns
     * it.
     */
    var channel = ""


    /**
     * Resumes at the saved chapter and page if a read record exists for the book, otherwise at
     * chapter 0, page 0. The result is posted on readIntentionLiveData.
     */
    fun startRead(bookId: String, bookName: String) {
        launchOnIO {
            val readDb = ReadBookDataManager.getReadRecordFromDB(bookId)
            val readIntentData = if (readDb != null) {
                ReadIntentionData(
                    bookId,
                    bookName,
                    readDb.chapterIndex,
                    readDb.chapterPageIndex
                )
            } else ReadIntentionData(bookId, bookName, 0, 0)

            readIntentionLiveData.postValue(readIntentData)
        }
    }


    /**
     * A blank keyword is ignored entirely: nothing is cancelled and nothing is posted. Page choice
     * example, with the last success being "Dune" page 2: search("dune", false) loads page 3,
     * because the match ignores case; search("Dune", true) loads page 1; search("Frank", false)
     * loads page 1.
     */
    fun search(searchKeyword: String, reset: Boolean, isVipArea: Boolean) {
        if (searchKeyword.isNotBlank()) {
            searchJob?.cancel()
            searchJob = launch {
                // The page is worked out in a local and is only committed to pageIndex once the
                // request succeeds.
                var nextPageIndex = pageIndex
                if (reset) {
                    nextPageIndex = 1
                } else {
                    if (searchKeyword.equals(keyword, true)) {
                        nextPageIndex += 1
                    } else {
                        nextPageIndex = 1
                    }
                }

                withContext(Dispatchers.IO) {
                    val vip = if (isVipArea) "1" else "0"
                    val searchBookResult =
                        repository.searchBook(searchKeyword, nextPageIndex, 20, vip, channel)
                    // Throws if this job was cancelled while the request ran, so a stale response
                    // can neither overwrite keyword and pageIndex nor post its list.
                    ensureActive()
                    when (searchBookResult) {
                        is RequestResult.Success -> {
                            pageIndex = nextPageIndex
                            keyword = searchKeyword

                            // If resultInfo is null, an empty list is posted, the same as on
                            // Error, so the observer cannot tell "no data" from failure.
                            if (searchBookResult.value?.resultInfo != null) {
                                val recommendSection =
                                    searchBookResult.value.resultInfo.recommendSection
                                val resultSection =
                                    searchBookResult.value.resultInfo.resultSection

                                val list = arrayListOf<SearchResultAdapterItem>()

                                // Section rows appear only on page 1, and each post carries only
                                // the current page's rows. The results title (type 2) is added
                                // only when the recommendation list is non-empty and the result
                                // list is also non-empty, so without recommendations there is no
                                // results title either.
                                if (pageIndex == 1) {
                                    if (recommendSection.bookList != null && recommendSection.bookList.isNotEmpty()) {
                                        //热门推荐标题
                                        list.add(
                                            SearchResultAdapterItem(
                                                2,
                                                "",
                                                recommendSection.name,
                                                recommendSection.iconUrl
                                            )
                                        )

                                        //热门推荐
                                        list.add(
                                            SearchResultAdapterItem(
                                                3,
                                                recommendSection.bookList,
                                                "",
                                                ""
                                            )
                                        )

                                        //搜索结果标题
                                        if (resultSection.bookList != null && resultSection.bookList.isNotEmpty()) {
                                            list.add(
                                                SearchResultAdapterItem(
                                                    2,
                                                    "",
                                                    resultSection.name,
                                                    resultSection.iconUrl
                                                )
                                            )
                                        }
                                    }
                                }

                                //搜索结果
                                resultSection.bookList.forEach { book ->
                                    book.spannedAuthorName =
                                        highlightKeyword(book.author, searchKeyword)
                                    // Each book gets highlighted copies of its author, name,
                                    // introduction and every tag name, all built from the raw
                                    // searchKeyword.
                                    book.spannedBookName = highlightKeyword(book.name, searchKeyword)
                                    book.spannedIntroduce =
                                        highlightKeyword(book.introduce, searchKeyword)
                                    book.tagList.forEach { tagInfo ->
                                        tagInfo.spannedName = highlightKeyword(tagInfo.name, searchKeyword)
                                    }
                                    // Result books become type 1 rows, after the section rows of
                                    // page 1.
                                    list.add(
                                        SearchResultAdapterItem(
                                            1,
                                            book,
                                            "",
                                            ""
                                        )
                                    )
                                }

                                // postValue is used because this block runs on Dispatchers.IO.
                                searchResultLiveData.postValue(list)
                            } else {
                                searchResultLiveData.postValue(arrayListOf())
                            }

                        }
                        is RequestResult.Error -> {
                            searchResultLiveData.postValue(arrayListOf())
                        }
                    }
                }
            }
        }
    }


    /**
     * Uses the value setter, so it must be called on the main thread. After this, the next
     * non-reset search starts at page 1 whatever its keyword.
     */
    fun clearSearch() {
        keyword = ""
        pageIndex = 1
        searchResultLiveData.value = arrayListOf()
    }


    /**
     * Sets the value directly, so it must be called on the main thread.
     */
    fun clearHintList() {
        hintLiveData.value = arrayListOf()
    }


    /**
     * 拼接全词匹配的正则，字符之间可夹带 ' 或 -
     */
    private fun buildWordPattern(word: String): Pattern {
        // Spaces are removed, each character is appended as is, and runs of the class ['|\-] may
        // sit between characters. The whole pattern is wrapped in word boundaries and matches
        // without regard to case. Example: "dont" becomes \bd['|\-]*o['|\-]*n['|\-]*t\b, which
        // matches "don't" and "Do-nt" but not "donts". Keyword characters are not escaped, so they
        // act as regex syntax.
        val patternBuilder = StringBuilder()
        val texts = word.replace(" ", "")

        patternBuilder.append("\\b")
        for (i in 0 until texts.length) {
            patternBuilder.append(texts[i])

            if (i < texts.length - 1) {
                patternBuilder.append("['|\\-]*")
            }
        }
        patternBuilder.append("\\b")

        return Pattern.compile(patternBuilder.toString(), Pattern.CASE_INSENSITIVE)
    }

    /**
     * 模糊检索
     */
    private fun buildFuzzyPattern(word: String): Pattern {
        // Unlike buildWordPattern, this keeps no word boundaries and also allows whitespace runs
        // before, between and after the characters. Example: "ab" matches " a - b " inside a
        // longer word. Because of the outer runs, a match and its highlight can include the
        // separators around it.
        val patternBuilder = StringBuilder()
        patternBuilder.append("[\\s|'|\\-]*") //忽略所有空格符
        for (i in 0 until word.length) {
            patternBuilder.append(word[i])

            if (i < word.length - 1) {
                patternBuilder.append("[\\s|'|\\-]*")
            }
        }
        patternBuilder.append("[\\s|'|\\-]*")

        return Pattern.compile(patternBuilder.toString(), Pattern.CASE_INSENSITIVE)
    }


    /**
     * Tries stages in order and stops at the first that finds anything. The stages are: an exact
     * substring; the trimmed keyword as a regex; then, for Chinese, each keyword character on its
     * own; otherwise the word pattern, the fuzzy pattern, and finally the same two per split
     * segment. Any exception, such as a keyword that is not a valid regex, returns the original
     * text without spans.
     */
    private fun highlightKeyword(oriStr: CharSequence, keyword: String): CharSequence {
        return try {
            val stripKeyword = keyword.trim()

            if (stripKeyword.isNotBlank()) {
                val span = SpannableString(oriStr)

                //全字检索
                var startIndex = span.indexOf(keyword)
                if (startIndex != -1) {
                    doHighlight(span, startIndex, startIndex + keyword.length)
                } else {
                    //关键字检索
                    var find = false
                    // The trimmed keyword is compiled as a regex that respects case, and every
                    // match is highlighted.
                    val regex = Pattern.compile(stripKeyword)
                    val matcher = regex.matcher(span)
                    while (matcher.find()) {
                        find = true
                        doHighlight(span, matcher.start(), matcher.end())
                    }

                    //字符检索
                    if (!find) {
                        if (CDConfigs.isChineseLanguage()) {
                            // Builds a character class from the keyword, so each of its characters
                            // is highlighted wherever it occurs. Example: "三体" highlights every 三
                            // and every 体, even when they are not adjacent.
                            val inRegex = "[$stripKeyword]"
                            val inPattern = Pattern.compile(inRegex)
                            val inMather = inPattern.matcher(span)
                            while (inMather.find()) {
                                doHighlight(span, inMather.start(), inMather.end())
                            }
                        } else {
                            //匹配不同语言的全词匹配并高亮
                            val wordPattern = buildWordPattern(stripKeyword)
                            val wordMatcher = wordPattern.matcher(span)
                            while (wordMatcher.find()) {
                                find = true
                                doHighlight(span, wordMatcher.start(), wordMatcher.end())
                            }
                            //模糊匹配并高亮
                            if (!find) {
                                val fuzzyPattern = buildFuzzyPattern(stripKeyword)
                                val fuzzyMatcher = fuzzyPattern.matcher(span)
                                while (fuzzyMatcher.find()) {
                                    find = true
                                    doHighlight(span, fuzzyMatcher.start(), fuzzyMatcher.end())
                                }

                                //可能有多个关键字, 拆分后搜索
                                if (!find) {
                                    // Splits on any character other than ASCII letters, digits,
                                    // underscore and parentheses. Example: "harry-potter 7" gives
                                    // ["harry", "potter", "7"]. A keyword with no such separator
                                    // gives one segment, and nothing further is tried.
                                    val segListDelRegex =
                                        Regex("[^(A-Za-z0-9_)]")  // 定义正则表达式
                                    val segListDel =
                                        stripKeyword.split(segListDelRegex)// 使用正则表达式分割字符串
                                    if (segListDel.size > 1) {
                                        //词汇全词匹配突出显示
                                        for (seg in segListDel) {
                                            // Consecutive separators produce empty segments: "a
                                            // b" splits to ["a", "", "b"]. These are skipped so
                                            // that no empty pattern is built.
                                            if (seg.isBlank()) continue
                                            val segWordPattern = buildWordPattern(seg)
                                            val segWordMatcher = segWordPattern.matcher(span)
                                            while (segWordMatcher.find()) {
                                                find = true
                                                doHighlight(
                                                    span,
                                                    segWordMatcher.start(),
                                                    segWordMatcher.end()
                                                )
                                            }
                                        }

                                        //词汇逐字匹配并突出显示
                                        if (!find) {
                                            // Fuzzy matching per segment runs only if no segment
                                            // matched as a whole word, and it highlights matches
                                            // from every segment.
                                            for (seg in segListDel) {
                                                if (seg.isBlank()) continue

                                                val segFuzzyPattern = buildFuzzyPattern(seg)
                                                val segFuzzyMatcher = segFuzzyPattern.matcher(span)
                                                while (segFuzzyMatcher.find()) {
                                                    doHighlight(
                                                        span,
                                                        segFuzzyMatcher.start(),
                                                        segFuzzyMatcher.end()
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // The span is returned even when no stage matched, in which case it simply carries
                // no spans.
                span
            } else oriStr
        } catch (e: Exception) {
            oriStr
        }
    }

    /**
     * Adds two spans over the same range: a colour span, and a RelativeSizeSpan at 1.0, which
     * leaves the size unchanged but also sets the paint colour while drawing and measuring. When
     * matches overlap, their spans pile up on the shared characters.
     */
    private fun doHighlight(span: SpannableString, startIndex: Int, endIndex: Int) {
        //颜色
        span.setSpan(
            ForegroundColorSpan(CDApplication.appContext.resources.getColor(R.color.main_primary_color)),
            startIndex, endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //绘制和测量时也使用高亮颜色
        span.setSpan(object : RelativeSizeSpan(1.0f) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color =
                    CDApplication.appContext.resources.getColor(R.color.main_primary_color)
            }

            override fun updateMeasureState(ds: TextPaint) {
                super.updateMeasureState(ds)
                ds.color =
                    CDApplication.appContext.resources.getColor(R.color.main_primary_color)
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }


    /**
     * 获取相关搜索关键字
     */
    fun getRelatedKeywords(searchKeyword: String) {
        // A Success with a null value posts nothing, so the previous hints stay. An Error posts an
        // empty list.
        launchOnIO {
            val result = repository.getSearchHint(searchKeyword, channel)
            when (result) {
                is RequestResult.Success -> {
                    if (result.value != null) {
                        val hintList = result.value?.hintList ?: arrayListOf()
                        hintList.forEach {
                            // Each hint name is highlighted against the raw keyword, using the
                            // same cascade as the search results.
                            it.hintHighlightStr = highlightKeyword(it.name, searchKeyword)
                        }
                        hintLiveData.postValue(hintList)
                    }
                }
                is RequestResult.Error -> {
                    hintLiveData.postValue(arrayListOf())
                }
            }
        }
    }


    /**
     * 获取热门搜索
     */
    fun getHotList() {
        // A missing resultInfo or hot list at any level posts an empty list, the same as on Error.
        launchOnIO {
            val result = repository.getHotSearch(channel)
            when (result) {
                is RequestResult.Success -> {
                    val list = result.value?.resultInfo?.hotSearchBookList ?: arrayListOf()
                    hotBookLiveData.postValue(list)
                }
                is RequestResult.Error -> {
                    hotBookLiveData.postValue(arrayListOf())
                }
            }
        }
    }


    /**
     * 获取历史搜索
     */
    fun getHistoryList() {
        // The history methods each post the list that the repository returns after the read, clear
        // or add, so historyLiveData always shows the repository's view.
        launchOnIO {
            val list = repository.getSearchHistory()
            historyLiveData.postValue(list)
        }
    }


    /**
     * 清除历史记录
     */
    fun clearHistory() {
        launchOnIO {
            val list = repository.clearSearchHistory()
            historyLiveData.postValue(list)
        }
    }

    /**
     * 添加历史记录
     */
    fun addHistory(searchKeyword: String) {
        launchOnIO {
            val list = repository.addSearchHistory(searchKeyword)
            historyLiveData.postValue(list)
        }
    }

}
