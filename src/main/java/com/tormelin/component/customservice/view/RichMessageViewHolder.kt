/*
 * Renders a reply bubble that can combine HTML text, a remote picture and a list of reply links.
 * View type 100 messages with a positive replyId also get helpful/unhelpful vote buttons. bind
 * sets the container padding and picture margins by view type and content, and shows or hides each
 * part. It sizes the picture from a size query parameter in the picture URL and reflects
 * voteStatus in the buttons. Taps go to the adapter's link listener, picture opener or evaluation
 * helper.
 */
package com.tormelin.component.customservice.view

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.CustomServiceUtils

class RichMessageViewHolder(view: View, adapter: ConversationAdapter) :
    BubbleMessageViewHolder(view, adapter) {

    private val contentRoot: ViewGroup = view.findViewById(R.id.contentRootView)

    private val contentText: TextView = view.findViewById(R.id.contentView)

    private val pictureImage: ImageView = view.findViewById(R.id.imageView)

    private val linkText: TextView = view.findViewById(R.id.linkView)

    private val voteDivider: View = view.findViewById(R.id.voteDividerView)

    private val voteGroup: View = view.findViewById(R.id.voteGroupView)

    private val usefulButton: TextView = view.findViewById(R.id.usefulView)

    private val uselessButton: TextView = view.findViewById(R.id.uselessView)

    init {
        // A picture tap follows linkUrl when it is present. Otherwise it opens the picture itself,
        // and it does nothing when both are blank.
        pictureImage.setOnClickListener { view ->
            val msg = adapter.getMessageAt(adapterPosition) ?: return@setOnClickListener
            val link = msg.msg.linkUrl
            if (link.isNullOrBlank()) {
                // 没有链接，点击图片查看大图
                val picture = msg.msg.picture
                if (picture.isNullOrBlank()) {
                    return@setOnClickListener
                } else {
                    adapter.pictureOpener?.openPicture(picture)
                }
            } else {
                // 点击跳转
                adapter.linkListener?.onLinkClick(view, link)
            }
        }
        usefulButton.setOnClickListener {
            val msg = adapter.getMessageAt(adapterPosition) ?: return@setOnClickListener
            val msgStatus = msg.voteStatus
            // Taps are ignored once voteStatus is nonzero, that is, once a vote exists. This
            // mirrors the disabled buttons set in bind.
            if (msgStatus != 0) {
                return@setOnClickListener
            }
            adapter.evaluateHelper?.submitVote(msg, true)
        }
        uselessButton.setOnClickListener {
            val msg = adapter.getMessageAt(adapterPosition) ?: return@setOnClickListener
            val msgStatus = msg.voteStatus
            if (msgStatus != 0) {
                return@setOnClickListener
            }
            adapter.evaluateHelper?.submitVote(msg, false)
        }
    }

    override fun bind(msg: CustomServiceDbMsg) {
        super.bind(msg)
        // 图片
        val picture = msg.msg.picture
        val hasPicture = !picture.isNullOrBlank()
        // 文本和链接
        val content = msg.msg.content
        val link = msg.msg.replyLinkUrl
        // hasLink also counts body text. It is true when there is either text or a non-empty
        // replyLinkUrl, so only a picture-only bubble qualifies for zero padding.
        val hasLink = !content.isNullOrBlank() || !link.isNullOrEmpty()
        val params = pictureImage.layoutParams
        // 类型102/103且只有图片（无文本、无链接）时不需要内边距
        if (itemViewType == 102
            || itemViewType == 103) {
            // For types 102 and 103, a picture with no text and no links fills the bubble edge to
            // edge, with no container padding and no picture margins.
            if (hasPicture && !hasLink) {
                contentRoot.setPadding(0, 0, 0, 0)
                if (params is ViewGroup.MarginLayoutParams) {
                    params.topMargin = 0
                    params.leftMargin = 0
                    params.rightMargin = 0
                }
            } else {
                // This case uses 12dp vertical padding on the container and 12dp top, left and
                // right margins on the picture. The container's horizontal padding stays zero, so
                // the margins supply the side spacing.
                val padding = CustomServiceUtils.dpToPx(contentRoot.context, 12f)

                contentRoot.setPadding(0, padding, 0, padding)
                if (params is ViewGroup.MarginLayoutParams) {
                    params.topMargin = padding
                    params.leftMargin = padding
                    params.rightMargin = padding
                }
            }
        } else {
            val padding = CustomServiceUtils.dpToPx(contentRoot.context, 12f)

            contentRoot.setPadding(0, padding, 0, padding)
            if (params is ViewGroup.MarginLayoutParams) {
                params.topMargin = padding
                params.leftMargin = padding
                params.rightMargin = padding
            }
        }
        // Reassigning layoutParams makes the new margins apply. The same params object is changed
        // again below for width and height.
        pictureImage.layoutParams = params

        if (!content.isNullOrBlank()) {
            contentText.visibility = View.VISIBLE
            val textColor = if (msg.beMyMsgType) {
                // 我发送的需要用白色
                Color.parseColor("#ffffff")
            } else {
                Color.parseColor("#3399ff")
            }
            CustomServiceUtils.setHtmlText(
                contentText,
                content,
                textColor,
                adapter.linkListener
            )
        } else {
            contentText.visibility = View.GONE
            contentText.text = ""
        }

        if (!picture.isNullOrBlank()) {
            pictureImage.visibility = View.VISIBLE
            // 图片宽度自适应，高度根据picture附加参数size动态计算
            SingletonImageLoader.get(pictureImage.context)
                .enqueue(
                    ImageRequest.Builder(pictureImage.context)
                        .data(picture)
                        .target(pictureImage)
                        .build()
                )
            // The width starts as WRAP_CONTENT, so a fixed width from a recycled row does not
            // carry over. The height changes only when a ratio is known.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            var minWidth = 0
            var ratio = 0f
            // size is read from the URL query as "width|height". Any failure, such as a missing
            // second part, a non-number or an unparsable URI, leaves ratio at 0, which skips the
            // resizing.
            try {
                // 这里如果ratio转不过来就是0
                val picUri = Uri.parse(picture)
                val sizeParam = picUri.getQueryParameter("size")
                if (!sizeParam.isNullOrBlank()) {
                    val wh = sizeParam.split("|")
                    minWidth = wh[0].toInt()
                    ratio = wh[0].toFloat() / wh[1].toFloat()
                }
            } catch (e: Throwable) {
                // 解析失败时保持默认值
            }
            // The item is measured at full screen width with unbounded height, so the measured
            // widths used below are current before the layout pass.
            if (ratio > 0f) {
                // 预测量，确保在进行后续计算的时候，itemView尺寸是正确的
                itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        itemView.resources.displayMetrics.widthPixels,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // 去掉padding剩余内容的最大宽度
                var contentWidth = convMsgRootView.measuredWidth
                // The usable width is the bubble root's measured width minus its padding, the
                // container padding and the picture's side margins.
                contentWidth -= convMsgRootView.paddingLeft + convMsgRootView.paddingRight
                contentWidth -= contentRoot.paddingLeft + contentRoot.paddingRight
                if (params is ViewGroup.MarginLayoutParams) {
                    contentWidth -= params.leftMargin + params.rightMargin
                }
                // 取测量宽度与附加参数宽度中较大的那个，且不超过剩余内容的最大宽度
                val width = minOf(
                    contentWidth,
                    maxOf(pictureImage.measuredWidth, minWidth)
                )

                // For example, size=300|200 gives a minWidth of 300 and a ratio of 1.5. With the
                // picture measured at 100px and 500px available, the width is min(500, max(100,
                // 300)) = 300 and the height is 300 / 1.5 = 200.
                params.width = width
                val height = (width / ratio).toInt()
                params.height = height
                pictureImage.layoutParams = params
            }
        } else {
            // Hiding alone would keep the old drawable on a recycled row.
            pictureImage.visibility = View.GONE
            // 清理历史残影
            pictureImage.setImageDrawable(null)
        }

        val content2 = msg.msg.replyLinkUrl
        // The links come from replyLinkUrl, the same field that hasLink counts. setLinkList
        // renders them in the bubble's text colour.
        if (!content2.isNullOrEmpty()) {
            linkText.visibility = View.VISIBLE
            val textColor = if (msg.beMyMsgType) {
                // 我发送的需要用白色
                Color.parseColor("#ffffff")
            } else {
                Color.parseColor("#3399ff")
            }
            CustomServiceUtils.setLinkList(
                linkText,
                content2,
                textColor,
                adapter.linkListener
            )
        } else {
            linkText.visibility = View.GONE
            linkText.text = ""
        }

        // 处理提交vote
        // 条件：只在类型100有，且消息具有replyId
        if (itemViewType != 100 || msg.msg.replyId <= 0) {
            // Rows without voting hide the vote views and drop the minimum width, so a recycled
            // voting row does not keep them.
            voteDivider.visibility = View.GONE
            voteGroup.visibility = View.GONE
            contentRoot.minimumWidth = 0
            return
        }

        voteDivider.visibility = View.VISIBLE
        voteGroup.visibility = View.VISIBLE
        // A bubble with voting is at least 223dp wide.
        contentRoot.minimumWidth =
            CustomServiceUtils.dpToPx(contentRoot.context, 223f)
        // voteStatus > 0 selects helpful and voteStatus < 0 selects unhelpful. Both buttons are
        // disabled once any vote exists, so a vote cannot be changed from this row.
        usefulButton.isSelected = msg.voteStatus > 0
        uselessButton.isSelected = msg.voteStatus < 0
        usefulButton.isEnabled = msg.voteStatus == 0
        uselessButton.isEnabled = msg.voteStatus == 0
    }

}
