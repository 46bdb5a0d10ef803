/*
 * Plain RecyclerView adapter over a list of extra card rewards. It inflates one gift item layout
 * per row, and each GiftViewHolder gets a reference to this adapter.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ExtCardRewards

class DailyCoinsBundleExtGiftAdapter(
    val enableNightTheme: Boolean,
) : androidx.recyclerview.widget.RecyclerView.Adapter<GiftViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    var context: Context? = null

    private var rewardList: List<ExtCardRewards> = listOf()

    fun setRewardList(
        newData: List<ExtCardRewards>?,
    ) {
        // A null list becomes empty, and the full refresh redraws every row.
        rewardList = newData.orEmpty()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GiftViewHolder {
        context = parent.context
        return GiftViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.daily_coins_bundle_gift_list_item,
                    parent,
                    false,
                ),
            this
        )
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        // Passes both the reward and its position to the holder.
        holder.bindData(rewardList[position], position)
    }

    override fun getItemCount(): Int {
        return rewardList.size
    }

}
