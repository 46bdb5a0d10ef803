/*
 * Binds one banner page from a BookDetailBannerItem: it loads the cover, then fills the name,
 * author, category, remark, age tag and corner-mark badge, and hides each text view whose value is
 * null or blank. The banner library calls bindData for each page, using the layout from
 * getLayoutId, and the whole binding runs inside one try block. Only the category view reacts to
 * taps. Its clicks go through onItemClick to the listener set with setOnItemClickListener, which
 * receives the tapped view's id and the page position.
 */
package com.tormelin.ereader.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.util.AppBizUtils
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BookDetailBannerBAdapter : BaseBannerAdapter<BookDetailBannerItem>()  {

    /**
     * Null until setOnItemClickListener is called, and while it is null, category taps do nothing.
     */
    private var itemClickListener: OnItemClickListener? = null
    @SuppressLint("SetTextI18n")
    override fun bindData(
        holder: BaseViewHolder<BookDetailBannerItem>,
        data: BookDetailBannerItem,
        position: Int,
        pageSize: Int
    ) {
        // Any exception here ends binding at that step and is ignored, for example
        // Color.parseColor failing on a malformed colour string. Views handled after that step
        // keep whatever they showed before.
        try {
            val bookCoverView = holder.itemView.findViewById<ImageView>(R.id.bookCoverView)
            bookCoverView.loadImage(data.bookCoverUrl, R.drawable.default_book_cover_icon)

            val bookNameView = holder.itemView.findViewById<TextView>(R.id.bookNameView)
            val authorNameView = holder.itemView.findViewById<TextView>(R.id.authorNameView)
            val bookCategoryView = holder.itemView.findViewById<TextView>(R.id.bookCategoryView)
            val bookRemarkView = holder.itemView.findViewById<TextView>(R.id.bookRemarkView)
            // The click listener is set again on every bind, so a reused view always reports the
            // position of the page it currently shows.
            bookCategoryView.setOnClickListener {
               onItemClick(position, it)
            }
            val ageTagView = holder.itemView.findViewById<TextView>(R.id.ageTagView)

            // 显示信息
            if (!data.bookName.isNullOrBlank()) {
                bookNameView.visible()
                bookNameView.text = data.bookName
            } else {
                bookNameView.gone()
            }
            if (!data.bookAuthorName.isNullOrBlank()) {
                authorNameView.visible()
                authorNameView.text =
                    AppBizUtils.getFormattedString(CDApplication.appContext, R.string.book_author_with_placeholder, data.bookAuthorName)
            } else {
                authorNameView.gone()
            }
            if (!data.bookCategory.isNullOrBlank()) {
                bookCategoryView.text =
                    AppBizUtils.getFormattedString(CDApplication.appContext, R.string.book_category_with_placeholder, data.bookCategory)
                bookCategoryView.visible()
            } else {
                bookCategoryView.gone()
            }
            // When a category is also present, the remark gets a leading bullet so it reads as a
            // continuation of the category text. With a category shown, a remark "Completed"
            // becomes " • Completed"; without one it stays "Completed".
            if (!data.bookRemark.isNullOrBlank()) {
                if (!data.bookCategory.isNullOrBlank()) {
                    bookRemarkView.text = " • ${data.bookRemark}"
                } else {
                    bookRemarkView.text = data.bookRemark
                }
                bookRemarkView.visible()
            } else {
                bookRemarkView.gone()
            }
            if (!data.bookAgeTag.isNullOrBlank()) {
                ageTagView.visible()
                ageTagView.text = data.bookAgeTag
            } else {
                ageTagView.gone()
            }
            val bookStateView = holder.itemView.findViewById<TextView>(R.id.bookStateView)
            if (!data.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = data.cornerMark.text
                // A blank bgColor leaves the badge's existing background in place, and a blank
                // textColor likewise leaves the text colour unchanged.
                if (!data.cornerMark.bgColor.isNullOrBlank()) {
                    val cornerRadius = 6.dp
                    // An endBgColor makes a gradient from bgColor to that colour; without one the
                    // gradient runs from bgColor to white. The 6 dp radius goes to the second and
                    // fourth corner arguments and zero to the others. The view's right-to-left
                    // setting is passed along.
                    val backgroundDrawable = if (!data.cornerMark.endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawableCorners(
                            Color.parseColor(data.cornerMark.bgColor),
                            Color.parseColor(data.cornerMark.endBgColor),
                            0f,
                            cornerRadius,
                            0f,
                            cornerRadius,
                            bookStateView.isConfigurationRtl(),
                        )
                    } else {
                        ImageUtil.createGradientDrawableCorners(
                            Color.parseColor(data.cornerMark.bgColor),
                            Color.WHITE,
                            0f,
                            cornerRadius,
                            0f,
                            cornerRadius,
                            bookStateView.isConfigurationRtl(),
                        )
                    }
                    bookStateView.background = backgroundDrawable
                }
                if (!data.cornerMark.textColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(data.cornerMark.textColor))
                }
            } else {
                bookStateView.visibility = View.GONE
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Every page uses the same layout, whatever viewType is.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.book_detail_banner_b_item
    }

    /**
     * Reports the clicked view's id, not the view itself, together with the banner position.
     */
    private fun onItemClick(position: Int, it: View) {
        itemClickListener?.onItemClick(it.id, position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?){
        itemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(viewId: Int, position: Int)
    }

}
