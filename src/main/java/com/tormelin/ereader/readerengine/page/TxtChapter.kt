package com.tormelin.ereader.readerengine.page

/**
 * A chapter laid out in pages, with its load status and the running totals of its paragraph and
 * page lengths.
 */
class TxtChapter(val chapterIndex: Int) {
    enum class Status { LOADING, FINISH, ERROR, EMPTY, CATEGORY_EMPTY }

    /**
     * A new chapter is LOADING until its status is set.
     */
    var status = Status.LOADING
    var errorMessage: String? = null
    val pages = ArrayList<TxtPage>()
    val lineOffsets = ArrayList<Int>()
    val charOffsets = ArrayList<Int>()
    private var hasFooterAd = false

    val pageCount: Int
        get() = pages.size

    /** Null when the chapter has no page at [index]. */
    fun getPage(index: Int): TxtPage? = pages.getOrNull(index)

    fun addPage(page: TxtPage) {
        pages.add(page)
    }

    fun setHasFooterAd(hasFooterAd: Boolean) {
        this.hasFooterAd = hasFooterAd
    }

    fun isFooterAd() = hasFooterAd

    fun appendLineOffset(offset: Int) {
        lineOffsets.add(offset)
    }

    fun appendCharOffset(offset: Int) {
        charOffsets.add(offset)
    }

    /**
     * Only the layout is dropped. status, errorMessage and the footer-ad flag stay as they are.
     */
    fun clearContent() {
        pages.clear()
        lineOffsets.clear()
        charOffsets.clear()
    }
}
