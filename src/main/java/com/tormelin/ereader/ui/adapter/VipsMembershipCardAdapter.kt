/*
 * Shows VIP and SVIP membership cards through a plain RecyclerView adapter that keeps its own
 * list. setData replaces the list and redraws. onCreateViewHolder inflates a card and hands this
 * adapter to the holder, whose bind styles the card by type and wires the open button to the
 * adapter's click listener. Taps do nothing until setOnItemClickListener has been called.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.VipsMembershipVipInfo
import de.hdodenhof.circleimageview.CircleImageView

/**
 * VIP/SVIP会员卡片列表适配器
 */
class VipsMembershipCardAdapter : RecyclerView.Adapter<VipsMembershipCardAdapter.VipsMembershipCardAdapterViewHolder>() {
    /**
     * This is assigned in onCreateViewHolder from the parent, so reading it before the first
     * holder exists throws for an uninitialized lateinit property.
     */
    lateinit var context: Context

    private var data = ArrayList<VipsMembershipVipInfo>()
    /**
     * Returns the live list, not a copy. Edits made through it change what binds next but trigger
     * no redraw.
     */
    fun getData(): ArrayList<VipsMembershipVipInfo> {
        return data
    }

    /**
     * An index outside the list returns null instead of throwing; for example, getItem(3) on a
     * three item list gives null.
     */
    fun getItem(position: Int): VipsMembershipVipInfo? {
        return try {
            data[position]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The given list is kept by reference. A null list becomes a new empty list, so getItemCount
     * returns 0.
     */
    fun setData(newData: ArrayList<VipsMembershipVipInfo>?) {
        data = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipsMembershipCardAdapterViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.vips_membership_card_list_item, parent, false)
        return VipsMembershipCardAdapterViewHolder(itemView, this)
    }

    override fun onBindViewHolder(holder: VipsMembershipCardAdapterViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holds the card's child views, looked up once when the holder is created. It also keeps the
     * adapter so the open button can reach the adapter's listener.
     */
    class VipsMembershipCardAdapterViewHolder(itemView: View, val adapter: VipsMembershipCardAdapter) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.rootView)
        val cornerView: ImageView = itemView.findViewById(R.id.cornerView)
        val headView: CircleImageView = itemView.findViewById(R.id.headView)
        val headFrameView: ImageView = itemView.findViewById(R.id.headFrameView)
        val nicknameView: TextView = itemView.findViewById(R.id.nicknameView)
        val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)
        val openImmediatelyBtn: TextView = itemView.findViewById(R.id.openImmediatelyBtn)
        val expireTimeView: TextView = itemView.findViewById(R.id.expireTimeView)

        fun bind(item: VipsMembershipVipInfo, position: Int) {
            headView.loadImage(item?.headImgUrl, R.drawable.default_user_head)
            // The frame is cleared first so a recycled holder never shows the previous card's
            // frame, whether this card has no frame or its frame is still loading.
            headFrameView.setImageDrawable(null)
            // With no frame, the avatar gets a 2dp border. With a frame, the border drops to 0 and
            // the frame view is shown and loaded.
            if (item?.headFrameUrl.isNullOrBlank()) {
                headView.borderWidth = DisplayUtil.dpToPx(CDApplication.appContext, 2f)
                headFrameView.visibility = View.GONE
            } else {
                headView.borderWidth = DisplayUtil.dpToPx(CDApplication.appContext, 0f)
                headFrameView.visibility = View.VISIBLE
                headFrameView.loadImage(item?.headFrameUrl)
            }

            nicknameView.text = item?.nickname
            subTitleView.text = item?.subTitle
            if (item.isShowVipBtn) {
                openImmediatelyBtn.visibility = View.VISIBLE
                expireTimeView.gravity = Gravity.END
            } else {
                openImmediatelyBtn.visibility = View.GONE
                expireTimeView.gravity = Gravity.START
            }

            openImmediatelyBtn.text = item?.btnTitle
            // The click reports the position passed to this bind. The listener is read from the
            // adapter on each tap, so a listener set after binding still receives clicks.
            openImmediatelyBtn.setOnClickListener {
                adapter.onItemClickListener?.onItemClick(adapter, it, position)
            }
            // Types 0 and 1 each set the background, corner icon, expiry visibility and text
            // colours. Any other type leaves these views as the holder's previous bind set them.
            if (item?.type == 0) {
                rootView.setBackgroundResource(R.drawable.vips_membership_vip_card_bg)
                cornerView.setImageResource(R.drawable.vips_membership_vip_corner_icon)
                if (item.expireTimeStr.isNullOrBlank()) {
                    expireTimeView.visibility = View.GONE
                } else {
                    expireTimeView.visibility = View.VISIBLE
                    expireTimeView.text = item.expireTimeStr
                }
                nicknameView.setTextColor(Color.parseColor("#ffe6bb"))
                subTitleView.setTextColor(Color.parseColor("#ffe6bb"))
                openImmediatelyBtn.setBackgroundResource(R.drawable.vips_membership_card_open_vip_immediately_btn_bg)
                openImmediatelyBtn.setTextColor(Color.parseColor("#503b21"))
                expireTimeView.setTextColor(Color.parseColor("#ffe6bb"))
            } else if (item?.type == 1) {
                rootView.setBackgroundResource(R.drawable.vips_membership_svip_card_bg)
                cornerView.setImageResource(R.drawable.vips_membership_svip_corner_icon)
                if (item.expireTimeStr.isNullOrBlank()) {
                    expireTimeView.visibility = View.GONE
                } else {
                    expireTimeView.visibility = View.VISIBLE
                    expireTimeView.text = item.expireTimeStr
                }
                nicknameView.setTextColor(Color.parseColor("#502b13"))
                subTitleView.setTextColor(Color.parseColor("#502b13"))
                openImmediatelyBtn.setBackgroundResource(R.drawable.vips_membership_card_open_svip_immediately_btn_bg)
                openImmediatelyBtn.setTextColor(Color.parseColor("#ffe6bb"))
                expireTimeView.setTextColor(Color.parseColor("#502b13"))
            }
        }
    }

    /**
     * Receives the adapter, the tapped button and the bound position. Because it is a fun
     * interface, it can be passed as a Kotlin lambda.
     */
    fun interface OnItemClickListener {
        fun onItemClick(adapter: VipsMembershipCardAdapter, view: View, position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
