/*
 * Feeds a RecyclerView of book covers that appears endless: getItemCount reports Int.MAX_VALUE,
 * and getBook folds any position back onto the books list with a modulo. setBooks replaces the
 * whole list and redraws. onBindViewHolder resolves each book through getBook, and the holder's
 * bind styles the cover and the optional corner badge using the night-mode flag fixed at
 * construction. A click on a cover goes to the listener registered with setOnItemClickListener and
 * carries the raw, unwrapped position.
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
import com.tormelin.ereader.core.kt.dpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeH7Adapter(private val nightThemeMode: Boolean) :
    RecyclerView.Adapter<BookstoreTypeH7Adapter.BookstoreIndexTypeH7ViewHolder>() {
    /**
     * Holds the data that positions wrap over; setBooks replaces it as a whole, and nothing here
     * edits it in place.
     */
    private var books = ArrayList<BookstoreChannelItemBook>()
    private fun getBookCount(): Int {
        return books.size
    }

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * A null argument becomes an empty list, and notifyDataSetChanged rebinds every visible holder
     * because no finer change information is tracked.
     */
    fun setBooks(newData: ArrayList<BookstoreChannelItemBook>?) {
        books = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookstoreIndexTypeH7ViewHolder {
        return BookstoreIndexTypeH7ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.bookstore_item_type_h7_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BookstoreIndexTypeH7ViewHolder, position: Int) {
        getBook(position)?.let {
            holder.bind(it)
        }
    }

    fun isNightThemeMode(): Boolean {
        return nightThemeMode
    }

    // Positions wrap around the data so the list loops endlessly
    fun getBook(position: Int): BookstoreChannelItemBook? {
        return try {
            // With 3 books, position 7 gives 7 % 3 = 1, the second book. With no books the modulo
            // divides by zero, and the ArithmeticException becomes null. A position of -1 also
            // gives -1 % 3 = -1, which is out of range and becomes null, so callers must handle
            // null.
            books[position % getBookCount()]
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Reports the largest int so scrolling practically never reaches the end; the real size comes
     * from getBookCount. When books is empty every bind is skipped, because getBook returns null.
     */
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class BookstoreIndexTypeH7ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.bookContainer)
        val coverView: RoundCornerImageView = itemView.findViewById(R.id.bookCoverView)
        val stateView: TextView = itemView.findViewById(R.id.bookStateView)

        init {
            // The listener gets adapterPosition unchanged, which can be far larger than the list
            // size, or -1 while the holder is detached. Listeners should resolve it through
            // getBook rather than index books directly.
            coverView.setOnClickListener {
                itemClickListener?.onItemClick(
                    this@BookstoreTypeH7Adapter,
                    it,
                    adapterPosition
                )
            }
        }

        fun bind(data: BookstoreChannelItemBook) {
            itemView.setTag(
                R.id.view_tag_bookstore_item_type_h5_view_holder,
                this@BookstoreIndexTypeH7ViewHolder
            )
            // The cover foreground is set on every bind, to a parsed fixed color in night mode and
            // 0 otherwise, so a recycled holder gets the previous value overwritten.
            val color = if (isNightThemeMode()) {
                Color.parseColor("#80000000")
            } else {
                0
            }
            coverView.foregroundColor = color
            coverView.loadImage(
                data.coverUrl,
                R.drawable.default_book_cover_icon
            )
            // Visibility is set in both branches because holders are recycled, so a holder that
            // showed a badge must hide it for a book without one.
            if (data.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = data.cornerMark.text
                val bgColor = if (isNightThemeMode()) {
                    data.cornerMark.bgNightColor
                } else {
                    data.cornerMark.bgColor
                }
                val bgColorEnd = if (isNightThemeMode()) {
                    data.cornerMark.endBgNightColor
                } else {
                    data.cornerMark.endBgColor
                }
                val textColor = if (isNightThemeMode()) {
                    data.cornerMark.textNightColor
                } else {
                    data.cornerMark.textColor
                }
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // The catch drops the rest of the badge styling, so a bad background color also
                // skips the text color.
                try {
                    if (!bgColor.isNullOrEmpty()) {
                        stateView.background =
                            if (!bgColorEnd.isNullOrBlank()) {
                                ImageUtil.createGradientDrawable(
                                    Color.parseColor(bgColor),
                                    Color.parseColor(bgColorEnd),
                                    4.dpFloat,
                                    stateView.isConfigurationRtl()
                                )
                            } else {
                                ImageUtil.createGradientDrawable(
                                    Color.parseColor(bgColor),
                                    Color.WHITE,
                                    4.dpFloat,
                                    stateView.isConfigurationRtl()
                                )
                            }
                    }
                    if (!textColor.isNullOrEmpty()) {
                        stateView.setTextColor(Color.parseColor(textColor))
                    }
                } catch (ex: IllegalArgumentException) {
                }
            }
        }
    }

    /**
     * Declared as a fun interface, so Kotlin callers can register it with a lambda.
     */
    fun interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreTypeH7Adapter, view: View, position: Int)
    }

}
