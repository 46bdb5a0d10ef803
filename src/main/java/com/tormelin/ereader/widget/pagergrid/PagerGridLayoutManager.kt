/*
 * Pages a RecyclerView as a grid: each page holds rows times columns items and is as large as the
 * view. A single offset, in pixels along the paging axis, is the only scroll state. Layout and
 * scrolling both clamp it to the pages that exist, then call fill, which lays out the page at the
 * offset and the page after it. notifyPage reports the page whose midpoint has been passed.
 * scrollToPosition before the first sizing stores the page in pendingPage, and onLayoutChildren
 * turns it into an offset once the width or height is known.
 */
package com.tormelin.ereader.widget.pagergrid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in pages of [rows] x [columns] cells, filled row by row, the pages side by side
 * ([orientation] [HORIZONTAL]) or one under the other ([VERTICAL]); every page is as big as the
 * RecyclerView (a wrap_content height takes one page's rows).
 */
class PagerGridLayoutManager(private val rows: Int, private val columns: Int, private val orientation: Int) :
    RecyclerView.LayoutManager() {

    interface PageListener {
        fun onPageChanged(pageIndex: Int)
    }

    private var pageListener: PageListener? = null
    /**
     * Measured from the start of the first page; its range is 0 to maxOffset.
     */
    private var offset = 0
    /**
     * Starts at -1, so the first notifyPage always reports a page.
     */
    private var currentPage = -1
    private var pendingPage = -1
    private val pageSize get() = rows * columns
    private val pageLength get() = if (orientation == HORIZONTAL) width else height

    /**
     * Rounds up: 7 items on 2 by 2 pages give (7 + 3) / 4 = 2 pages.
     */
    val totalPageCount: Int get() = (itemCount + pageSize - 1) / pageSize

    fun setPageListener(listener: PageListener?) {
        pageListener = listener
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT
    )

    /** A height left open (wrap_content) takes the [rows] of a page, each as tall as an item laid in a cell's width. */
    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        // An exact height, or no item to measure, falls back to the default measuring.
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY || state.itemCount == 0) {
            return super.onMeasure(recycler, state, widthSpec, heightSpec)
        }
        // Measures item 0 at the cell width with an open height. A 400 pixel width without padding
        // and 4 columns gives 100 pixel cells; an item 120 tall with 2 rows gives a 240 pixel
        // page.
        val cell = recycler.getViewForPosition(0)
        val cellWidth = (View.MeasureSpec.getSize(widthSpec) - paddingLeft - paddingRight) / columns
        cell.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val pageHeight = rows * cell.measuredHeight + paddingTop + paddingBottom
        recycler.recycleView(cell)
        setMeasuredDimension(chooseSize(widthSpec, paddingLeft + paddingRight, minimumWidth), chooseSize(heightSpec, pageHeight, minimumHeight))
    }

    override fun canScrollHorizontally() = orientation == HORIZONTAL

    override fun canScrollVertically() = orientation == VERTICAL

    /** The cell of item [position], in content coordinates (scroll offset not applied). */
    private fun cellOf(position: Int): Rect {
        // Position 8 on 2 by 3 pages (pageSize 6) is on page 1, row (8 % 6) / 3 = 0, column 8 % 3
        // = 2.
        val page = position / pageSize
        val row = position % pageSize / columns
        val column = position % columns
        // Integer division, so pixels left over when the size does not divide evenly stay empty at
        // the right or bottom.
        val w = width / columns
        val h = height / rows
        val dx = if (orientation == HORIZONTAL) page * width else 0
        val dy = if (orientation == VERTICAL) page * height else 0
        return Rect(dx + column * w, dy + row * h, dx + (column + 1) * w, dy + (row + 1) * h)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0
            return
        }
        // A page requested before the view had a size is applied once here, then cleared.
        if (pendingPage >= 0 && pageLength > 0) {
            offset = pendingPage * pageLength
            pendingPage = -1
        }
        // Clamped again because the item count may have shrunk since the last layout.
        offset = offset.coerceIn(0, maxOffset())
        fill(recycler)
        notifyPage()
    }

    /**
     * The start of the last page: 3 pages 500 pixels long give 1000.
     */
    private fun maxOffset() = ((totalPageCount - 1) * pageLength).coerceAtLeast(0)

    /** Lays out the items of the pages that show at the current offset, recycling the others. */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        if (pageLength == 0) return
        // Two pages are laid out because a partly scrolled list shows parts of both. With an
        // offset of 750, a page length of 500 and 4 items per page, positions 4 up to 11 (or fewer
        // at the end) are laid out.
        val first = offset / pageLength * pageSize
        val last = minOf(itemCount, (offset / pageLength + 2) * pageSize) - 1
        for (position in first..last) {
            val cell = cellOf(position)
            val view = recycler.getViewForPosition(position)
            addView(view)
            // Measured to the whole cell it is laid out in (a size measured for a smaller page would stay otherwise).
            view.measure(View.MeasureSpec.makeMeasureSpec(cell.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(cell.height(), View.MeasureSpec.EXACTLY))
            // Shifts the content coordinates back by the offset, along the paging axis only.
            val x = if (orientation == HORIZONTAL) offset else 0
            val y = if (orientation == VERTICAL) offset else 0
            layoutDecoratedWithMargins(view, cell.left - x, cell.top - y, cell.right - x, cell.bottom - y)
        }
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        // Returns only the part of the scroll that was used. With an offset of 900, a maximum of
        // 1000 and a requested 300, 100 is consumed, which tells the RecyclerView that the edge
        // was reached.
        val consumed = (offset + delta).coerceIn(0, maxOffset()) - offset
        offset += consumed
        fill(recycler)
        notifyPage()
        return consumed
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy, recycler)

    /** Shows the page that holds [position]. */
    override fun scrollToPosition(position: Int) {
        // Before the first sizing, pageLength is 0, so the offset becomes 0 and the page is kept
        // in pendingPage; otherwise the offset is set directly.
        pendingPage = if (pageLength == 0) position / pageSize else -1
        offset = position / pageSize * pageLength
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // Scrolls by the pixel distance to the target page's start, and the RecyclerView feeds it
        // back through scrollBy.
        val target = position / pageSize * pageLength
        if (orientation == HORIZONTAL) recyclerView.smoothScrollBy(target - offset, 0) else recyclerView.smoothScrollBy(0, target - offset)
    }

    private fun notifyPage() {
        if (pageLength == 0) return
        // Rounds to the nearest page: an offset of 260 on 500 pixel pages gives (260 + 250) / 500
        // = 1.
        val page = (offset + pageLength / 2) / pageLength
        if (page != currentPage) {
            currentPage = page
            pageListener?.onPageChanged(page)
        }
    }

    /**
     * Distance to scroll to the page nearest to the current offset ([direction] 0), or to the
     * next (1) or previous (-1) page from where the list stands.
     */
    internal fun distanceToPage(direction: Int): Int {
        if (pageLength == 0) return 0
        // With 500 pixel pages and an offset of 700, direction 1 targets page 2, -1 targets page 1
        // because the offset is between pages, and 0 targets page (700 + 250) / 500 = 1, which
        // returns -200. At an offset of exactly 1000, -1 targets page 1.
        val floor = offset / pageLength
        val page = when {
            direction > 0 -> floor + 1
            direction < 0 -> if (offset % pageLength == 0) floor - 1 else floor
            else -> (offset + pageLength / 2) / pageLength
        }.coerceIn(0, (totalPageCount - 1).coerceAtLeast(0))
        return page * pageLength - offset
    }

    /**
     * Counts an item as visible when any part of it overlaps the view, so a partly scrolled-in
     * item is included.
     */
    fun findFirstVisibleItemPosition(): Int = if (childCount == 0) RecyclerView.NO_POSITION else (0 until childCount)
        .mapNotNull { getChildAt(it) }.filter { isVisible(it) }.minOfOrNull { getPosition(it) } ?: RecyclerView.NO_POSITION

    fun findLastVisibleItemPosition(): Int = if (childCount == 0) RecyclerView.NO_POSITION else (0 until childCount)
        .mapNotNull { getChildAt(it) }.filter { isVisible(it) }.maxOfOrNull { getPosition(it) } ?: RecyclerView.NO_POSITION

    /**
     * Compares against the whole view, padding included.
     */
    private fun isVisible(view: android.view.View) =
        getDecoratedRight(view) > 0 && getDecoratedLeft(view) < width && getDecoratedBottom(view) > 0 && getDecoratedTop(view) < height

    companion object {
        const val VERTICAL = 0
        const val HORIZONTAL = 1
    }
}
