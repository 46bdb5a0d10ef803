/*
 * Renders a chat bubble whose content is either the path of a locally cached image or, when no
 * such file exists, HTML text. bind chooses the mode by checking that the content lies inside the
 * cache directory and that the file exists. It then resets the views of the other mode, so a
 * recycled holder shows nothing left over from a previous row. Tapping the picture passes the
 * message content to the adapter's picture opener, if one is set.
 */
package com.tormelin.component.customservice.view

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.CacheDirProvider
import com.tormelin.component.customservice.util.CustomServiceUtils
import java.io.File

class ImageMessageViewHolder(view: View, adapter: ConversationAdapter) :
    BubbleMessageViewHolder(view, adapter) {

    private val rootLayout: ViewGroup = view.findViewById(R.id.rootView)

    private val pictureView: RoundCornerImageView = view.findViewById(R.id.imageView)

    private val contentText: TextView = view.findViewById(R.id.contentView)

    init {
        // adapterPosition is read when the tap happens, so the message matches the row bound at
        // that moment. A null opener, a missing message or blank content does nothing.
        pictureView.setOnClickListener { view ->
            adapter.pictureOpener?.let { opener ->
                adapter.getMessageAt(adapterPosition)?.let { msg ->
                    val content = msg.msg.content
                    if (content == null || content.isBlank()) {
                        return@setOnClickListener
                    }
                    opener.openPicture(content)
                }
            }
        }
    }

    override fun bind(msg: CustomServiceDbMsg) {
        super.bind(msg)
        // 渲染图片
        val picturesDir = CacheDirProvider.getCacheDir(rootLayout.context)
        // Text mode applies when the cache directory is blank, the content does not start with it,
        // or the file is missing. A null content also fails the startsWith check.
        if (picturesDir.isBlank()
            || msg.msg.content?.startsWith(picturesDir) != true
            || !File(msg.msg.content).exists()) {
            // 本地图片文件不存在，按文本展示
            val padding = CustomServiceUtils.dpToPx(rootLayout.context, 12f)
            // Text mode restores 12dp padding and clears the picture and its radius, so a row
            // recycled from image mode looks like a normal text bubble.
            rootLayout.setPadding(padding, padding, padding, padding)
            pictureView.visibility = View.GONE
            pictureView.setImageDrawable(null)
            pictureView.radius = 0f
            val content = msg.msg.content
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
                if (msg.beMyMsgType) {
                    // 我发送的文字需要用白色
                    contentText.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    contentText.setTextColor(Color.parseColor("#3399ff"))
                }
            } else {
                contentText.visibility = View.GONE
                contentText.text = ""
            }
            return
        }
        // Image mode removes the padding and the bubble background so the rounded picture fills
        // the bubble.
        rootLayout.setPadding(0, 0, 0, 0)
        convMsgContainerView.background = null
        // 圆角4dp
        val radius = CustomServiceUtils.dpToPx(itemView.context, 4f)
        pictureView.radius = radius.toFloat()
        // 显示图片
        pictureView.visibility = View.VISIBLE
        // 读取图片的wh
        // 图片高度动态调整
        val params = pictureView.layoutParams
        // The height follows the image ratio only when the width is a fixed pixel size.
        // MATCH_PARENT and WRAP_CONTENT are negative and leave the height unchanged.
        if (params.width > 0) {
            val options = BitmapFactory.Options().apply {
                // Bounds-only decoding reads the image size without loading its pixels.
                // Non-positive sizes, such as those from a failed decode, skip the resize.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(msg.msg.content, options)
            val bitmapWidth = options.outWidth
            val bitmapHeight = options.outHeight
            // For example, a 600px width and a 1200x800 image give a height of 600*800/1200 = 400.
            // Multiplying before dividing keeps integer precision.
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                // 根据实际图片比例计算图片高度
                params.height =
                    View.MeasureSpec.getSize(params.width) * bitmapHeight / bitmapWidth
            }
        }
        // Coil loads the file asynchronously into pictureView.
        SingletonImageLoader.get(pictureView.context)
            .enqueue(
                ImageRequest.Builder(pictureView.context)
                    .data(msg.msg.content)
                    .target(pictureView)
                    .build()
            )
        contentText.visibility = View.GONE
        contentText.text = ""
    }

}
