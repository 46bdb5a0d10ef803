/*
 * Shows banner images in a list that appears endless: getItemCount reports Int.MAX_VALUE, and
 * getBanner folds positions onto the banners list with a modulo. setBanners swaps the list and
 * redraws. onBindViewHolder binds the resolved banner's cover image, and a tap anywhere on the
 * item container reaches the listener registered with setOnItemClickListener.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookstoreChannelItemBanner

class BookstoreTypeS5Adapter :
        RecyclerView.Adapter<BookstoreTypeS5Adapter.BookstoreTypeS5ViewHolder>() {
    private var banners = ArrayList<BookstoreChannelItemBanner>()
    private fun getBannerCount(): Int {
        return banners.size
    }

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setBanners(newData: ArrayList<BookstoreChannelItemBanner>?) {
        banners = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookstoreTypeS5ViewHolder {
        return BookstoreTypeS5ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.bookstore_item_type_s5_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BookstoreTypeS5ViewHolder, position: Int) {
        getBanner(position)?.let {
            holder.bind(it)
        }
    }

    // Positions wrap around the data so the list loops endlessly
    fun getBanner(position: Int): BookstoreChannelItemBanner? {
        return try {
            // With 4 banners, position 9 maps to 9 % 4 = 1. An empty list makes the modulo divide
            // by zero, and a position of -1 indexes out of range. Both exceptions come back as
            // null, so nothing is bound.
            banners[position % getBannerCount()]
        } catch (ex: Exception) {
            null
        }
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class BookstoreTypeS5ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.bookContainer)
        val coverView: ImageView = itemView.findViewById(R.id.bookCoverView)

        init {
            // The position passed on is the raw adapter position, not an index into banners.
            // Listeners should map it through getBanner, which also absorbs the -1 given when the
            // holder is not attached.
            container.setOnClickListener {
                itemClickListener?.onItemClick(this@BookstoreTypeS5Adapter, it, adapterPosition)
            }
        }

        fun bind(data: BookstoreChannelItemBanner) {
            itemView.setTag(R.id.view_tag_bookstore_item_type_S5_view_holder,
                    this@BookstoreTypeS5ViewHolder)
            coverView.loadImage(data.coverUrl,
                    R.drawable.default_book_cover_icon)
        }
    }

    /**
     * A plain interface rather than a fun interface, so Kotlin callers implement it with an object
     * expression instead of a lambda.
     */
    interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreTypeS5Adapter, view: View, position: Int)
    }

}
