/*
 * Shows a flat list of recommended books as rows of three. getItemCount rounds the book count up
 * to whole rows, onBindViewHolder slices out one row's books, and the view holder inflates three
 * fresh cells into a FlexboxLayout on every bind. Cells without a book stay invisible, so a short
 * last row keeps its spacing. A tap on a cell is turned back into the book's index in the flat
 * list and passed, with the book, to the AdapterListener set through setListener. setData replaces
 * the list and redraws everything, and getData returns that same list object.
 */
package com.tormelin.ereader.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookDetailRecommend
import com.google.android.flexbox.FlexboxLayout
import kotlin.math.ceil

class BookDetailRecommendStyleAAdapter :
    RecyclerView.Adapter<BookDetailRecommendStyleAAdapter.BookDetailRecommendViewHolder>() {
    private var listener: AdapterListener? = null

    /**
     * The full flat list, where row r covers indexes 3r to 3r+2.
     */
    private var data = arrayListOf<BookDetailRecommend>()

    /**
     * Keeps the passed list itself rather than a copy, so outside changes to it reach the rows
     * only when they are rebound. A null argument becomes an empty list.
     */
    fun setData(data: ArrayList<BookDetailRecommend>?) {
        this.data = data ?: arrayListOf()
        notifyDataSetChanged()
    }

    fun setListener(listener: AdapterListener) {
        this.listener = listener
    }

    class BookDetailRecommendViewHolder(itemView: View, val adapter: BookDetailRecommendStyleAAdapter) :
        RecyclerView.ViewHolder(itemView) {
        private val flexboxLayout: FlexboxLayout = itemView.findViewById(R.id.bookFlexboxLayout)

        @SuppressLint("SetTextI18n")
        fun bindBooks(bookList: List<BookDetailRecommend>) {
            // Cells from the previous bind are dropped because the holder may be reused for
            // another row, and three new cells are inflated each time.
            flexboxLayout.removeAllViews()

            for (i in 0 until 3) {
                val book = bookList.getOrNull(i)

                val view =
                    LayoutInflater.from(flexboxLayout.context).inflate(
                        R.layout.book_detail_recommend_a_list_sub_item,
                        flexboxLayout,
                        false
                    )
                val bookCoverView: RoundCornerImageView = view.findViewById(R.id.bookCoverView)
                val bookNameView: TextView = view.findViewById(R.id.bookNameView)
                val bookStateView: TextView = view.findViewById(R.id.bookStateView)
                val readingCountView: TextView = view.findViewById(R.id.readingCountView)
                if (book != null) {
                    view.visibility = View.VISIBLE
                    bookCoverView.loadImage(book.imgUrl, R.drawable.default_book_cover_icon)
                    bookNameView.text = book.bookName
                    // A blank read count is made invisible rather than gone, so it still keeps its
                    // space in the cell.
                    if (book.readNum.isNullOrBlank()) {
                        readingCountView.visibility = View.INVISIBLE
                    } else {
                        readingCountView.visibility = View.VISIBLE
                        readingCountView.text = book.readNum
                    }
                    view.setOnClickListener {
                        onBookClick(i, bookList, it)
                    }
                    if (book.cornerMark.text.isNullOrEmpty()) {
                        bookStateView.visibility = View.GONE
                    } else {
                        bookStateView.visibility = View.VISIBLE
                        bookStateView.text = book.cornerMark.text
                        // A malformed colour string makes Color.parseColor throw
                        // IllegalArgumentException, which is caught here. The badge still shows
                        // its text, but the remaining styling steps are skipped.
                        try {
                            if (!book.cornerMark.textColor.isNullOrBlank()) {
                                bookStateView.setTextColor(Color.parseColor(book.cornerMark.textColor))
                            }
                            if (!book.cornerMark.bgColor.isNullOrBlank()) {
                                val cornerRadius = 6.dp
                                val backgroundDrawable = if (!book.cornerMark.endBgColor.isNullOrBlank()) {
                                    ImageUtil.createGradientDrawableCorners(
                                        Color.parseColor(book.cornerMark.bgColor),
                                        Color.parseColor(book.cornerMark.endBgColor),
                                        0f,
                                        cornerRadius,
                                        0f,
                                        cornerRadius,
                                        bookStateView.isConfigurationRtl(),
                                    )
                                } else {
                                    ImageUtil.createGradientDrawableCorners(
                                        Color.parseColor(book.cornerMark.bgColor),
                                        Color.WHITE,
                                        0f,
                                        cornerRadius,
                                        0f,
                                        cornerRadius,
                                        bookStateView.isConfigurationRtl(),
                                    )
                                }
                                bookStateView.background = backgroundDrawable
                            }
                        } catch (e: IllegalArgumentException) {
                        }
                    }
                } else {
                    // An empty slot is still inflated but kept invisible. In a last row with one
                    // book, the two empty slots still take their places.
                    view.visibility = View.INVISIBLE
                }

                flexboxLayout.addView(view)
            }
        }

        private fun onBookClick(
            index: Int,
            bookList: List<BookDetailRecommend>,
            view: View
        ) {
            // The flat index is the row's current adapter position times three plus the slot, so
            // slot 1 in row 2 is book 7.
            adapter.listener?.onItemClick(
                adapter,
                view,
                adapterPosition * 3 + index,
                bookList[index]
            )
        }
    }

    fun getData(): ArrayList<BookDetailRecommend> {
        return data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookDetailRecommendViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.book_detail_recommend_list_item, parent, false)
        return BookDetailRecommendViewHolder(view, this)
    }

    /**
     * For example, with 7 books row 2 gets startIndex 6 and endIndex min(9, 7) = 7, a slice of one
     * book.
     */
    override fun onBindViewHolder(holder: BookDetailRecommendViewHolder, position: Int) {
        val startIndex = position * 3
        val endIndex = kotlin.math.min(startIndex + 3, data.size)
        val bookList = data.subList(startIndex, endIndex)

        // subList is only a view of data. Copying the slice gives the click handlers their own
        // list, not tied to later structural changes of the backing list.
        holder.bindBooks(bookList.toList())
    }

    override fun getItemCount(): Int {
        // Rounds up so a partial last row is counted: 7 books give ceil(7 / 3.0) = 3 rows, and 0
        // books give 0 rows.
        return ceil(data.size.toDouble() / 3).toInt()
    }

    interface AdapterListener {
        fun onItemClick(adapter: BookDetailRecommendStyleAAdapter, view: View, position: Int, book: BookDetailRecommend)
    }

}
