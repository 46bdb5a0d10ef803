/*
 * Drives a looping book carousel. getItemCount reports Int.MAX_VALUE and getItem folds any
 * position onto items with a modulo, so a few entries can be scrolled endlessly. Holders bind the
 * cover and name in the night or day style captured when the adapter is created. Container clicks
 * go to listener along with the virtual adapter position.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.EndBookRecommendBookInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import java.util.ArrayList

class EndBookRecommendBookListAdapter : RecyclerView.Adapter<EndBookRecommendBookListAdapter.EndBookRecommendBookListViewHolder>() {
    /**
     * Public and mutable; the adapter itself calls no notify method when this list changes.
     */
    val items = ArrayList<EndBookRecommendBookInfo>()
    /**
     * Read once at construction, so a later night-mode switch only shows up in a new adapter.
     */
    private val nightMode = ReadBookControl.getInstance().isNightMode
    var listener: OnItemClickListener? = null

    private val dataCount: Int
        get() = items.size

    override fun getItemCount(): Int {
        // 设置超大数量，模拟无限轮播
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EndBookRecommendBookListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.end_book_recommend_book_list_item, parent, false)
        return EndBookRecommendBookListViewHolder(view)
    }

    override fun onBindViewHolder(holder: EndBookRecommendBookListViewHolder, position: Int) {
        // Null when items is empty, in which case the holder keeps its previous content.
        val item = getItem(position)
        item?.let { holder.bind(it) }
    }

    fun getItem(position: Int): EndBookRecommendBookInfo? {
        return try {
            // E.g. 3 items and position 7 give index 1; with no items, the modulo by zero throws
            // and the catch returns null.
            items[position % dataCount]
        } catch (e: Exception) {
            null
        }
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: EndBookRecommendBookListAdapter, view: View, position: Int)
    }

    inner class EndBookRecommendBookListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.bookContainer)
        val coverView: ImageView = itemView.findViewById(R.id.bookCoverView)
        val nameView: TextView = itemView.findViewById(R.id.bookNameView)

        init {
            // The position passed on is the virtual one, possibly far above items.size, so a
            // listener has to map it through getItem.
            container.setOnClickListener { v: View ->
                if (null != listener) listener!!.onItemClick(this@EndBookRecommendBookListAdapter, v, this.adapterPosition)
            }
        }

        fun bind(item: EndBookRecommendBookInfo) {
            // Stores the holder on its item view under this tag id, so code that has only the view
            // can reach the holder.
            itemView.setTag(R.id.view_tag_end_book_recommend_view_holder, this)
            nameView.text = item.bookName

            // Night mode uses the night placeholder cover, 0.9 alpha and grey text. Day mode
            // restores full alpha and dark text, which matters because holders are reused.
            if (nightMode) {
                coverView.loadImage(item.imgUrl, R.drawable.default_book_cover_night_icon)
                coverView.alpha = 0.9f
                nameView.setTextColor(Color.parseColor("#8c8c8c"))
            } else {
                coverView.loadImage(item.imgUrl, R.drawable.default_book_cover_icon)
                coverView.alpha = 1f
                nameView.setTextColor(Color.parseColor("#333333"))
            }
        }
    }
}
