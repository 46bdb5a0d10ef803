/*
 * Shows one circular icon for each page colour style in a RecyclerView. The icon is either a solid
 * colour or a thumbnail loaded from a URL. Each bind reads the global ReadBookControl to decide
 * which icon gets a highlight border. A tap on a row is routed from the view holder back through
 * the adapter to a single item-click listener, along with the row's position.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle

import de.hdodenhof.circleimageview.CircleImageView

class ReadSettingsBackgroundListAdapter : RecyclerView.Adapter<ReadSettingsBackgroundListAdapter.BackgroundListViewHolder>() {
    private var itemClickListener: OnItemClickListener? = null
    /**
     * The list passed to setStyles is stored as a reference, not copied, so changing it later
     * without notifying the adapter makes the shown rows stale.
     */
    private var styles = ArrayList<ReadPageColorStyle>()

    var selectedPosition = -1

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setStyles(newData: ArrayList<ReadPageColorStyle>?) {
        styles = newData ?: ArrayList()
        // Every row is rebound, so each one re-reads the current style to set its border.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.pop_read_settings_choose_bg_list_item,
            parent,
            false
        )
        // The adapter is handed to the holder so its click handler can reach the private
        // itemClickListener when the tap happens.
        return BackgroundListViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: BackgroundListViewHolder, position: Int) {
        // getOrNull returns null for an out-of-range position, and the holder then keeps whatever
        // it last showed.
        getStyle(position)?.let {
            holder.bind(it)
        }
    }

    fun getStyle(position: Int): ReadPageColorStyle? {
        return styles.getOrNull(position)
    }

    override fun getItemCount() = styles.size

    class BackgroundListViewHolder(itemView: View, adapter: ReadSettingsBackgroundListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        private val iconView = itemView.findViewById<CircleImageView>(R.id.iconView)

        fun bind(item: ReadPageColorStyle) {
            // Holders are recycled, so the old image is cleared first; otherwise the previous
            // style's icon shows until the new one loads.
            iconView.setImageDrawable(null)
            if (item.bgIsColor()) {
                iconView.loadImage(ColorDrawable(item.bgColor))
            } else {
                iconView.loadImage(item.thumbnailImgUrl)
            }

            val bookViewControl = ReadBookControl.getInstance()

            // The night check comes first, so in night mode no icon is highlighted, even the one
            // matching the current style.
            when {
                bookViewControl.isCurrentNightStyle -> {
                    iconView.borderColor =
                        itemView.context.resources.getColor(R.color.transparent)
                }
                // Matching is by fullId. Only the style equal to the current colour style gets the
                // primary-colour border.
                bookViewControl.currentColorStyle.fullId == item.fullId -> {
                    iconView.borderColor =
                        itemView.context.resources.getColor(R.color.main_primary_color)
                }
                else -> {
                    iconView.borderColor =
                        itemView.context.resources.getColor(R.color.transparent)
                }
            }
        }

        init {
            // adapterPosition can be -1 when the holder is being removed, and that value reaches
            // the listener unchanged.
            itemView.setOnClickListener {
                adapter.itemClickListener?.onItemClick(
                    adapter,
                    itemView,
                    adapterPosition
                )
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(
            adapter: ReadSettingsBackgroundListAdapter,
            itemView: View,
            position: Int
        )
    }
}
