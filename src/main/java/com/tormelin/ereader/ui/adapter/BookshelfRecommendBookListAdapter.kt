/*
 * Feeds a RecyclerView with the covers of top recommended books and makes the list look endless.
 * getItemCount reports Integer.MAX_VALUE whenever data exists, and getItem folds any position back
 * onto the real list with modulo. getMiddlePosition gives a start position that maps to the first
 * real item, so the list can scroll both ways. Clicks on the book container pass the raw adapter
 * position to an optional listener, which can map it with getItem.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookshelfTopRecommendBook

class BookshelfRecommendBookListAdapter :
    RecyclerView.Adapter<BookshelfRecommendBookListAdapter.BookshelfRecommendBookListViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    private var dataList = arrayListOf<BookshelfTopRecommendBook>()
    /**
     * A null list becomes empty, which makes getItemCount return 0.
     */
    fun setData(newData: ArrayList<BookshelfTopRecommendBook>?) {
        dataList = newData ?: arrayListOf()
        notifyDataSetChanged()
    }

    inner class BookshelfRecommendBookListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val bookContainer: View

        init {
            bookContainer = itemView.findViewById(R.id.bookContainer)
            // The listener is read at click time, so one set after holders exist still fires.
            bookContainer.setOnClickListener {
                onItemClickListener?.onItemClick(
                    this@BookshelfRecommendBookListAdapter, it, adapterPosition
                )
            }

        }

        private val bookCoverView: ImageView = itemView.findViewById(R.id.bookCoverView)
        val maskView: View = itemView.findViewById(R.id.maskView)

        fun bind(item: BookshelfTopRecommendBook) {
            // The holder is stored on its itemView, so code that has only the view can reach the
            // holder, for example its maskView.
            itemView.setTag(R.id.view_tag_bookshelf_recommend_view_holder, this)
            bookCoverView.loadImage(item.coverImgUrl, R.drawable.default_book_cover_icon)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BookshelfRecommendBookListViewHolder {
        return BookshelfRecommendBookListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.bookshelf_recommend_book_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BookshelfRecommendBookListViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    private fun getRealItemCount(): Int {
        return dataList.size
    }

    /**
     * Rounds half of MAX_VALUE down to a multiple of the real count, so that position % count is
     * 0. With 4 items: 1073741823 - 3 = 1073741820. With no data, % 0 throws ArithmeticException,
     * so call this only after setData with items.
     */
    fun getMiddlePosition(): Int {
        return Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % getRealItemCount()
    }

    override fun getItemCount(): Int {
        // Effectively endless so the list can loop over the real items
        return if (getRealItemCount() == 0) 0 else Integer.MAX_VALUE
    }

    fun getItem(position: Int): BookshelfTopRecommendBook? {
        return try {
            // The catch turns an out-of-range index or a division by zero on empty data into null,
            // and onBindViewHolder skips null.
            dataList[position % getRealItemCount()]
        } catch (e: Exception) {
            null
        }
    }

    interface OnItemClickListener {
        fun onItemClick(
            adapter: BookshelfRecommendBookListAdapter, itemView: View, pos: Int
        )
    }
}
