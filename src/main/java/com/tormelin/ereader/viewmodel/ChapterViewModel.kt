/*
 * Loads a book's chapter list in pages of 50, caches each page by its page number, and publishes
 * the current page, its pagination and its chapters through LiveData. A chapter index set by
 * setChapterIndex decides the starting page, and prevPage, nextPage and jumpToPage then move
 * between pages once a pagination has been published. Purchased-chapter info is fetched into two
 * separate LiveData, and buyFullBook buys the whole book, marks the visible chapters as owned and
 * refetches ownership. The work runs inside launchOnIO blocks, and results go out through
 * postValue.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.Pagination
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.biz.ReadBookDataManager

class ChapterViewModel(mBookId: String, mBookName: String, mBookAuthor: String,mCoverUrl:String) : BaseViewModel() {

    private val bookId: String = mBookId
    private val bookName :String = mBookName
    private val bookAuthor :String = mBookAuthor
    private val coverUrl:String = mCoverUrl
    /**
     * Lazy, so a BookRepository is built only when a method first needs the network.
     */
    private val bookRepository by lazy { newBookRepository() }

    /**
     * Filled by getPurchasedChapterInfo and buyFullBook, and extended in place by
     * addPurchasedChapter; refreshPurchasedChapterInfo fills mPurchasedChapterList instead.
     */
    val ownedChapterList: MutableLiveData<ArrayList<LocalPurchasedChapterInfo>> by lazy {
        newOwnedChapterListLiveData()
    }

    /**
     * Keyed by page number; entries are only added, never replaced or removed, so a page fetched
     * once is served from here from then on.
     */
    private val pageCache = HashMap<Int, ChapterListPage>()

    val pageResultLiveData: MutableLiveData<ViewResult<ChapterListPage>> by lazy { newPageResultLiveData() }

    val chapterListLiveData: MutableLiveData<ArrayList<Chapter>> by lazy { newChapterListLiveData() }

    /**
     * 分页数据
     */
    val paginationLiveData: MutableLiveData<Pagination> by lazy { newPaginationLiveData() }

    /**
     * 已购章节列表
     */
    val mPurchasedChapterList:MutableLiveData<ArrayList<LocalPurchasedChapterInfo>> by lazy {
        newPurchasedChapterListLiveData()
    }

    /**
     * intention数据
     */
    val readIntentionLiveData: MutableLiveData<ReadIntentionData> by lazy {
        newReadIntentionLiveData()
    }

    /**
     * 购买结果
     */
    val buyResultLiveData: MutableLiveData<ViewResult<FullBook>> by lazy {
        newBuyResultLiveData()
    }

    /**
     * Absolute chapter index as passed to setChapterIndex.
     */
    private var chapterIndex: Int = 0
    /**
     * One-based page number of chapterIndex.
     */
    private var chapterPageIndex: Int = 0

    /**
     * 页面状态变化
     */
    val pageStatusLiveData: MutableLiveData<Boolean> by lazy {
        newPageStatusLiveData()
    }


    /**
     * Page currently shown; it stays 0 until setChapterIndex or a successful load sets it, so an
     * early getChapterListPage() with no argument requests page 0.
     */
    private var currentPageIndex: Int = 0

    fun getChapterIndex(): Int {
        // Returns the page number, not the chapter index.
        return chapterPageIndex
    }

    fun getChapterIndexInPage():Int{
        // Position inside its page of 50, e.g. chapter 120 gives 20.
        return chapterIndex % 50
    }

    fun setChapterIndex(chapterIndex: Int) {
        this.chapterIndex = chapterIndex
        // Integer division gives a one-based page, e.g. 0..49 give page 1 and 120 gives 120/50+1 =
        // 3.
        chapterPageIndex = chapterIndex / 50 + 1
        currentPageIndex = chapterPageIndex
    }

    /**
     * 刷新已购章节
     */
    fun refreshPurchasedChapterInfo() {
        launchOnIO {
            // Only the cached current page is rechecked; if that page has not been loaded yet, the
            // check is skipped.
            val chapterList = pageCache[currentPageIndex]?.chapterList
            if (chapterList?.isNotEmpty() == true) {
                chapterList.forEach {
                    it.checkFileExist(bookId)
                }
            }

            val purchasedChapters = bookRepository.fetchPurchasedChapterInfoFromNetwork(bookId)
            when (purchasedChapters) {
                is RequestResult.Success -> {
                    // A successful result with a null value is posted as an empty list, and an
                    // error also ends as an empty list, so observers never receive null from this
                    // method.
                    mPurchasedChapterList.postValue(purchasedChapters.value ?: ArrayList())
                }

                is RequestResult.Error -> {
                    mPurchasedChapterList.postValue(arrayListOf())
                }
            }


        }

    }

    fun refreshCurrentPageStatus() {
        launchOnIO {
            val chapterList = pageCache[currentPageIndex]?.chapterList
            if (chapterList?.isNotEmpty() == true) {
                chapterList.forEach {
                    it.checkFileExist(bookId)
                }
            }
            // The value is always true; observers use it only as a signal that the file checks
            // have finished.
            pageStatusLiveData.postValue(true)
        }
    }

    fun prevPage() {
        // Returns without paging until a page load has published a pagination.
        val pageIndex = paginationLiveData.value ?:return
        if(currentPageIndex > 1){
            getChapterListPage(currentPageIndex - 1)
        }
    }

    fun nextPage(){
        val requestPageIndex = paginationLiveData.value ?:return
        // pageNum is the last valid page, so the request stops there.
        if(currentPageIndex < requestPageIndex.pageNum){
            getChapterListPage(currentPageIndex + 1)
        }
    }

    fun jumpToPage(pageIndex: Int){
        val requestPageIndex = paginationLiveData.value ?:return
        // Ignores the page already shown and any page outside 1..pageNum, e.g. with pageNum 4,
        // jumpToPage(5) and jumpToPage(0) do nothing.
        if(pageIndex == currentPageIndex || pageIndex<=0 || pageIndex > requestPageIndex.pageNum){
            return
        }
        getChapterListPage(pageIndex)
    }

    fun handleReadData(chapterIndex: Int) {
        launchOnIO {
            val readBookLocalRecord = ReadBookDataManager.getReadRecordFromDB(bookId)
            // The saved position inside the chapter is reused only when the local record is for
            // this same chapter; otherwise reading starts at position 0.
            val readIntentionData = if (readBookLocalRecord?.chapterIndex == chapterIndex) {
                ReadIntentionData(
                    bookId, bookName, chapterIndex,
                    readBookLocalRecord.chapterPageIndex
                )
            } else {
                ReadIntentionData(bookId, bookName, chapterIndex, 0)
            }
            readIntentionLiveData.postValue(readIntentionData)
        }
    }

    //预加载已购章节信息
    fun getPurchasedChapterInfo(){
        launchOnIO {
            val purchasedChapters = bookRepository.fetchPurchasedChapterInfoFromNetwork(bookId)
            when (purchasedChapters) {
                is RequestResult.Success -> {
                    ownedChapterList.postValue(purchasedChapters.value ?: ArrayList())
                }

                is RequestResult.Error -> {
                    ownedChapterList.postValue(arrayListOf())
                }
            }
        }
    }

    /**
     * 加载分页数据
     */
    fun getChapterListPage(requestPageIndex: Int = currentPageIndex) {
        launchOnIO {
            // The request is dropped if the last successful result already shows this page; a
            // Loading or Error value does not block it.
            val oldPageInfo = (pageResultLiveData.value as? ViewResult.Success)?.data
            if (oldPageInfo != null) {
                if (oldPageInfo.pagination.pageIndex == requestPageIndex) {
                    return@launchOnIO
                }
            }

            var page = pageCache[requestPageIndex]
            if (page == null) {
                // Loading is posted only on a cache miss, so cached pages switch without a loading
                // state.
                pageResultLiveData.postValue(ViewResult.Loading())
                val pageResult = bookRepository.fetchChapterListPageFromNetwork(
                    bookId, requestPageIndex, 50
                )
                when (pageResult) {
                    is RequestResult.Success -> {
                        page = pageResult.value
                    }
                    is RequestResult.Error -> {
                        // On failure, currentPageIndex and the cache stay as they were, so the
                        // next request for this page goes to the network again.
                        pageResultLiveData.postValue(ViewResult.Error(pageResult.exception))
                        return@launchOnIO
                    }
                }
            }

            if (null != page) {
                if (!pageCache.containsKey(requestPageIndex)) {
                    pageCache[requestPageIndex] = page
                }
                // The current page comes from the returned pagination, not from requestPageIndex.
                currentPageIndex = page.pagination.pageIndex
                pageResultLiveData.postValue(ViewResult.Success(page))
                paginationLiveData.postValue(page.pagination)

                // apply returns the same list, so each chapter's file state is updated before the
                // list is posted.
                val chapterList = page.chapterList.apply {
                    this.forEach {
                        it.checkFileExist(bookId)
                    }
                }
                chapterListLiveData.postValue(chapterList)
            }
        }
    }


    /**
     * 全书购买章节
     */
    fun buyFullBook(fullBook: FullBook) {
        launchOnIO {
            // On failure, Error is posted and nothing is marked as owned.
            val buyResult = bookRepository.buyFullBook(bookId)
            when (buyResult) {
                is RequestResult.Success -> {

                }
                is RequestResult.Error -> {
                    buyResultLiveData.postValue(ViewResult.Error(buyResult.exception))
                    return@launchOnIO
                }
            }

            // 本地先把当前列表中的章节标记为已购
            try {
                // Only chapters of the page currently in chapterListLiveData are marked; chapters
                // on other pages appear as owned only after the refetch below.
                chapterListLiveData.value?.let {
                    if (it.isNotEmpty()) {
                        it?.forEach {
                            addPurchasedChapter(it.id)
                        }
                    }
                }

            } catch (e: Exception) {
                // An exception while marking is printed and swallowed, so the refetch and the
                // Success post still happen.
                e.printStackTrace()
            }

            val purchasedChapters = bookRepository.fetchPurchasedChapterInfoFromNetwork(bookId)
            // A failed refetch is ignored, and ownedChapterList keeps the locally added entries.
            if (purchasedChapters is RequestResult.Success) {
                ownedChapterList.postValue(purchasedChapters.value ?: ArrayList())
            }

            // Success carries the caller's FullBook argument, not data from the buy response.
            buyResultLiveData.postValue(ViewResult.Success(fullBook))
        }
    }

    /**
     * Synchronized on this instance, so concurrent calls do not interleave the duplicate check and
     * the add on the same list.
     */
    @Synchronized
    private fun addPurchasedChapter(chapterId: String) {
        var localList = ownedChapterList.value

        if (localList == null) {
            localList = ArrayList()
            // The list is posted only when it is created here; an existing list is changed in
            // place without a new post.
            ownedChapterList.postValue(localList)
        }
        for (localPurchasedChapter in localList) {
            // Skips chapter ids already present, so marking the same chapter twice adds one entry.
            if (localPurchasedChapter.chapterId == chapterId) {
                return
            }
        }
        localList.add(LocalPurchasedChapterInfo(chapterId, 0, true))
    }

    /**
     * Each factory returns a new instance, and the lazy properties above call them on first
     * access.
     */
    companion object {

        private fun newBookRepository(): BookRepository {
            return BookRepository()
        }

        private fun newPurchasedChapterListLiveData(): MutableLiveData<ArrayList<LocalPurchasedChapterInfo>> {
            return MutableLiveData<ArrayList<LocalPurchasedChapterInfo>>()
        }

        private fun newOwnedChapterListLiveData(): MutableLiveData<ArrayList<LocalPurchasedChapterInfo>> {
            return MutableLiveData<ArrayList<LocalPurchasedChapterInfo>>()
        }

        private fun newChapterListLiveData(): MutableLiveData<ArrayList<Chapter>> {
            return MutableLiveData<ArrayList<Chapter>>()
        }

        private fun newPageResultLiveData(): MutableLiveData<ViewResult<ChapterListPage>> {
            return MutableLiveData<ViewResult<ChapterListPage>>()
        }

        private fun newPaginationLiveData(): MutableLiveData<Pagination> {
            return MutableLiveData<Pagination>()
        }
        private fun newPageStatusLiveData(): MutableLiveData<Boolean> {
            return MutableLiveData<Boolean>()
        }

        private fun newBuyResultLiveData(): MutableLiveData<ViewResult<FullBook>> {
            return MutableLiveData<ViewResult<FullBook>>()
        }

        private fun newReadIntentionLiveData(): MutableLiveData<ReadIntentionData> {
            return MutableLiveData<ReadIntentionData>()
        }
    }

}
