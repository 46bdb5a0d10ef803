/*
 * Shows app-rating tags as a selectable list, optionally preceded by a refresh item. setData
 * replaces the tags and redraws every row. View type 0 marks the refresh slot and type 1 a tag,
 * and tag positions map back to list indexes through refreshOffset. Selection is kept in
 * selectedIds rather than in the views: tag holders read it on bind and update it on click, and
 * the listener hears of both tag clicks and refresh clicks.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.AppRatingTag

class AppRatingTagAdapter(val enableNightTheme: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: OnItemClickListener? = null
    val tags: ArrayList<AppRatingTag> = ArrayList()

    /**
     * Ids of the selected tags. setData does not clear this set, so a tag whose id reappears after
     * a reload shows as selected again.
     */
    val selectedIds: MutableSet<Long> = LinkedHashSet()

    /**
     * Changing this does not notify the list, so item count and positions only follow it after the
     * next full refresh, such as setData.
     */
    var showRefresh = true

    // The refresh item takes position 0, so tag positions are shifted by one while it is shown
    val refreshOffset get() = if (showRefresh) -1 else 0

    fun setData(data: List<AppRatingTag>) {
        tags.clear()
        tags.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * With the refresh item shown, 3 tags give 4 items; with it hidden, 3 tags give 3 items.
     */
    override fun getItemCount() = tags.size + (if (showRefresh) 1 else 0)

    override fun getItemViewType(position: Int): Int {
        if (position == 0 && showRefresh) {
            return 0
        }
        return 1
    }

    /**
     * The refresh holder has nothing to bind. With the refresh item shown, a tag holder at
     * position 2 gets the tag at index 1, and getOrNull skips out-of-range positions instead of
     * throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TagAdapterViewHolder) {
            tags.getOrNull(position + refreshOffset)?.apply {
                holder.bind(this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.app_rating_refresh_list_item, parent, false)
            return RefreshAdapterViewHolder(view, this)
        } else {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.app_rating_tag_list_item, parent, false)
            return TagAdapterViewHolder(view, this)
        }
    }
    interface OnItemClickListener {
        fun onItemClick(appRatingTag: AppRatingTag)
        fun onRefresh()
    }

    inner class RefreshAdapterViewHolder(itemView: View, val owner: AppRatingTagAdapter) : RecyclerView.ViewHolder(itemView) {
        val refreshButton: ImageView = itemView.findViewById(R.id.refreshBtn)

        init {
            val context = itemView.context
            if (enableNightTheme) {
                refreshButton.setImageDrawable(context?.getDrawable(R.drawable.app_rating_tag_refresh_icon_night))
                refreshButton.setBackground(itemView.resources.getDrawable(R.drawable.app_rating_tag_bg_night))
            } else {
                refreshButton.setImageDrawable(context?.getDrawable(R.drawable.app_rating_tag_refresh_icon))
                refreshButton.setBackground(itemView.resources.getDrawable(R.drawable.app_rating_tag_bg))
            }

            itemView.setOnClickListener {
                owner.listener?.onRefresh()
            }
        }
    }

    inner class TagAdapterViewHolder(itemView: View, val owner: AppRatingTagAdapter) : RecyclerView.ViewHolder(itemView)
    {
        val tagView = itemView.findViewById(R.id.tagView) as TextView
        init {
            if (enableNightTheme) {
                tagView.setBackground(itemView.resources.getDrawable(R.drawable.app_rating_tag_bg_night))
                tagView.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.app_rating_tag_text_color_night))
            } else {
                tagView.setBackground(itemView.resources.getDrawable(R.drawable.app_rating_tag_bg))
                tagView.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.app_rating_tag_text_color))
            }

            // The click flips the view's selected state first and then mirrors it into
            // selectedIds, so a later bind restores the same state.
            tagView.setOnClickListener {
                tagView.isSelected = !tagView.isSelected
                // An unbound holder yields no tag here, so the click ends without touching the set
                // or calling the listener.
                val tag = owner.tags.getOrNull(position + refreshOffset) ?: return@setOnClickListener
                if (tagView.isSelected) {
                    owner.selectedIds.add(tag.id)
                } else {
                    owner.selectedIds.remove(tag.id)
                }
                owner.listener?.onItemClick(tag)
            }
        }

        fun bind(item: AppRatingTag) {
            tagView.text = item.label
            // Selection is read from selectedIds rather than kept from the recycled view, so a
            // reused row does not keep the previous tag's state.
            tagView.isSelected = owner.selectedIds.contains(item.id)
        }
    }

}
