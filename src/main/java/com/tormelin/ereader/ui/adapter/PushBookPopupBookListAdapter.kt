/*
 * Drives a seemingly endless carousel of book covers. The adapter reports Int.MAX_VALUE items and
 * maps every position back onto the real list with a modulo, so scrolling wraps around. Hosts call
 * setData, scroll to getStartPosition, and resolve clicked positions through getBook.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.PushBookPopupBook

class PushBookPopupBookListAdapter :
    RecyclerView.Adapter<PushBookPopupBookListAdapter.PushBookPopupBookListViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var books: ArrayList<PushBookPopupBook> = ArrayList()
    private val bookCount
        get() = books.size

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setData(newData: ArrayList<PushBookPopupBook>?) {
        this.books = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PushBookPopupBookListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.push_book_popup_type2_book_list_item, parent, false)
        return PushBookPopupBookListViewHolder(view)
    }

    override fun onBindViewHolder(holder: PushBookPopupBookListViewHolder, position: Int) {
        getBook(position)?.let { holder.bind(it) }
    }

    // 循环列表中间附近、对齐到第一本书的起始位置
    fun getStartPosition(): Int {
        // Example: Int.MAX_VALUE / 2 is 1073741823. With 5 books the remainder 3 is subtracted,
        // giving 1073741820, which maps to book 0. An empty list makes this divide by zero.
        return Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % bookCount
    }

    fun getBook(position: Int): PushBookPopupBook? {
        // Exceptions, such as the modulo by zero when the list is empty, yield null.
        // onBindViewHolder then leaves the row unbound.
        return try {
            books[position % bookCount]
        } catch (e: Exception) {
            null
        }
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class PushBookPopupBookListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val container: View = itemView.findViewById(R.id.bookContainer)
        val coverView: ImageView = itemView.findViewById(R.id.bookCoverView)

        init {
            container.setOnClickListener {
                // The position passed on is the raw looped adapterPosition, not a list index, so
                // callers map it with getBook.
                onItemClickListener?.onItemClick(
                    this@PushBookPopupBookListAdapter,
                    it,
                    adapterPosition
                )
            }
        }

        fun bind(item: PushBookPopupBook) {
            // Tags the item view with its holder, so code that only has the view can reach it.
            itemView.setTag(R.id.view_tag_push_book_popup_view_holder, this)
            coverView.loadImage(item.bookCoverUrl, placeholder = R.drawable.default_book_cover_icon)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: PushBookPopupBookListAdapter, view: View, position: Int)
    }
}
