/*
 * Shows bookstore books as an endlessly scrolling list: getItemCount reports Int.MAX_VALUE and
 * getBook maps each position back onto books with a modulo. setData swaps in a new list and
 * rebinds, and each holder loads the cover, dims it in night mode and styles an optional corner
 * badge. Clicks report the raw position, so a listener has to resolve the book through getBook.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook

/*
    This adapter is used for h5 items in the bookstore
 */
class BookstoreTypeH5Adapter(val isNightThemeMode: Boolean) :
    RecyclerView.Adapter<BookstoreTypeH5Adapter.BookstoreIndexTypeH5ViewHolder>() {

    var books: ArrayList<BookstoreChannelItemBook> = ArrayList()
        private set

    private fun dataCount() = books.size

    var onItemClickListener: OnItemClickListener? = null

    /**
     * A null argument becomes an empty list, so getBook then returns null for every position and
     * nothing binds; notifyDataSetChanged rebinds all visible rows.
     */
    fun setData(newData: ArrayList<BookstoreChannelItemBook>?) {
        this.books = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BookstoreIndexTypeH5ViewHolder {
        return BookstoreIndexTypeH5ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.bookstore_item_type_h5_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BookstoreTypeH5Adapter.BookstoreIndexTypeH5ViewHolder, position: Int) {
        // Any position with no book, such as every position while the list is empty, leaves the
        // holder unbound.
        val book = getBook(position) ?: return

        holder.bind(book)
    }

    // Positions wrap around the data; an empty list yields null
    fun getBook(position: Int) = try {
        // For example, with 5 books position 12 maps to index 2; an empty list divides by zero and
        // position -1 gives index -1, and both exceptions are caught below.
        books[position % dataCount()]
    } catch (e: Exception) {
        null
    }

    // Items repeat endlessly, see getBook
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class BookstoreIndexTypeH5ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val bookContainer: ViewGroup = itemView.findViewById(R.id.bookContainer)
        val bookCoverView: RoundCornerImageView = itemView.findViewById(R.id.bookCoverView)
        val bookStateView: TextView = itemView.findViewById(R.id.bookStateView)

        init {
            bookContainer.setOnClickListener {
                // adapterPosition is passed unwrapped and can be huge or -1 (no position), so the
                // listener should map it through getBook.
                onItemClickListener?.onItemClick(this@BookstoreTypeH5Adapter, it, adapterPosition)
            }
        }

        fun bind(item: BookstoreChannelItemBook) {
            // Stores this holder on the item view under a dedicated tag id, so code that has only
            // the view can fetch it with getTag.
            itemView.setTag(R.id.view_tag_bookstore_item_type_h5_view_holder, this)

            // Night mode draws a translucent dark foreground over the cover, and day mode clears
            // it.
            bookCoverView.foregroundColor =
                if (isNightThemeMode) Color.parseColor("#80000000") else Color.TRANSPARENT
            bookCoverView.loadImage(item.coverUrl, R.drawable.default_book_cover_icon)

            if (item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.apply {
                    visibility = View.VISIBLE
                    text = item.cornerMark.text

                    // Each of the three colors comes from the night variant when isNightThemeMode
                    // is set.
                    val bgColor = if (isNightThemeMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
                    val endBgColor = if (isNightThemeMode) item.cornerMark.endBgNightColor else item.cornerMark.endBgColor
                    val textColor = if (isNightThemeMode) item.cornerMark.textNightColor else item.cornerMark.textColor

                    // A malformed color string makes Color.parseColor throw
                    // IllegalArgumentException, and the empty catch leaves the badge's current
                    // background unchanged.
                    if (!bgColor.isNullOrEmpty()) try {
                        val rt = getDpFloat(4)
                        // Builds a 4 dp radius gradient from bgColor to endBgColor, or to white
                        // when endBgColor is blank, and passes the view's RTL flag to ImageUtil.
                        background = if (!endBgColor.isNullOrBlank()) {
                            ImageUtil.createGradientDrawable(
                                Color.parseColor(bgColor),
                                Color.parseColor(endBgColor),
                                rt,
                                bookStateView.isConfigurationRtl()
                            )
                        } else {
                            ImageUtil.createGradientDrawable(
                                Color.parseColor(bgColor),
                                Color.WHITE,
                                rt,
                                bookStateView.isConfigurationRtl()
                            )
                        }
                    } catch (e: Exception) {
                    }
                    // An unparseable text color is likewise ignored, and the current text color
                    // stays.
                    if (!textColor.isNullOrEmpty()) try {
                        setTextColor(Color.parseColor(textColor))
                    } catch (e: Exception) {
                    }
                }
            }

        }

    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreTypeH5Adapter, view: View, position: Int)
    }

}
