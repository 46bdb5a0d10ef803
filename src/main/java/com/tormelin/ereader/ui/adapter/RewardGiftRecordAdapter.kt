/*
 * Shows reward gift records as a list that loops without end: it reports Integer.MAX_VALUE items
 * and maps each position back onto the records with modulo. setRecords swaps in the whole list and
 * rebinds it, getRecord does the wrap-around, and the inner view holder looks up its child views
 * once and fills them in bind.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.RewardGiftRecordInfo

class RewardGiftRecordAdapter :
    RecyclerView.Adapter<RewardGiftRecordAdapter.RewardGiftRecordViewHolder>() {

    /**
     * Replaced as a whole by setRecords, not edited in place.
     */
    private var records = ArrayList<RewardGiftRecordInfo>()

    private fun getRecordCount() = records.size

    /**
     * Null becomes an empty list, so records is never null.
     */
    fun setRecords(newData: ArrayList<RewardGiftRecordInfo>?) {
        records = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RewardGiftRecordViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.reward_gift_record_list_item,
                parent,
                false
            )
        return RewardGiftRecordViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RewardGiftRecordViewHolder, position: Int) {
        val item = getRecord(position)
        // When getRecord gives null, for example with no records, the holder is not bound.
        item?.let { holder.bind(it) }
    }

    // Wraps around the records so the list can scroll endlessly
    fun getRecord(position: Int) =
        try {
            // With 3 records, position 7 maps to 7 % 3 = 1; with no records the modulo by zero
            // throws, and the catch turns that into null.
            records[position % getRecordCount()]
        } catch (e: Exception) {
            null
        }

    override fun getItemCount(): Int {
        // Reporting the largest Int as the count means the list never reaches an end while the
        // records repeat.
        return Integer.MAX_VALUE
    }

    inner class RewardGiftRecordViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        val headView: ImageView = itemView.findViewById(R.id.headView)
        val nickNameView: TextView = itemView.findViewById(R.id.nickNameView)
        val sentView: TextView = itemView.findViewById(R.id.sentView)
        val giftView: ImageView = itemView.findViewById(R.id.giftView)
        val countView: TextView = itemView.findViewById(R.id.countView)

        fun bind(item: RewardGiftRecordInfo) {
            // Alpha is set to fully opaque on every bind, so a recycled row never keeps some other
            // alpha.
            itemView.alpha = 1f
            headView.loadImage(item.userImg, R.drawable.default_user_head)

            nickNameView.text = item.nick
            sentView.text = item.sentStr
            giftView.loadImage(
                item.giftIcon,
            )
            countView.text = item.sentCount
        }
    }
}
