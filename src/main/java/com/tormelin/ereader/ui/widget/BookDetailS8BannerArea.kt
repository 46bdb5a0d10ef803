/*
 * Shows a book's name, author, category, remark and age tag in a banner inflated once during
 * construction, and turns a tap on the category into a link event. bindBookInfo stores the book in
 * currentBookInfo and fills the views. onClick later reads that stored book, so a tap before any
 * bind only reaches the tracker. Blank optional fields hide their views.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.BookDetailInfo
import com.tormelin.ereader.util.AppBizUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class BookDetailS8BannerArea @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BookDetailAreaBase(context, attrs), View.OnClickListener {

    var currentBookInfo: BookDetailInfo? = null

    val nameView: TextView
    val authorView: TextView
    val categoryView: TextView
    val remarkView: TextView
    val ageTagView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.book_detail_s8_banner_area, this)
        nameView = findViewById(R.id.bookNameView)
        authorView = findViewById(R.id.bookAuthorView)
        categoryView = findViewById(R.id.bookCategoryView)
        // This view registers itself as the listener on the category view only.
        categoryView.setOnClickListener(this)
        remarkView = findViewById(R.id.bookRemarkView)
        ageTagView = findViewById(R.id.ageTagView)
    }

    fun bindBookInfo(bookInfo: BookDetailInfo) {
        currentBookInfo = bookInfo

        nameView.text = bookInfo.name
        authorView.text = AppBizUtils.getFormattedString(
            context, R.string.book_author_with_placeholder, bookInfo.authorName
        )
        if (bookInfo.category.isNullOrBlank()) {
            categoryView.gone()
        } else {
            categoryView.text = AppBizUtils.getFormattedString(
                context, R.string.book_category_with_placeholder, bookInfo.category
            )
            categoryView.visible()
        }
        if (bookInfo.bookRemark.isNullOrBlank()) {
            remarkView.gone()
        } else {
            // The bullet prefix is added only when a category is shown, for example category
            // present and remark "Completed" gives " • Completed".
            remarkView.text = if (bookInfo.category.isNullOrBlank()) {
                bookInfo.bookRemark
            } else {
                " • ${bookInfo.bookRemark}"
            }
            remarkView.visible()
        }
        if (bookInfo.ageTag.isNullOrBlank()) {
            ageTagView.gone()
        } else {
            ageTagView.text = bookInfo.ageTag
            ageTagView.visible()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (v.id == R.id.bookCategoryView) {
            currentBookInfo?.apply {
                // Uses the book from the last bind, so the link matches the category currently
                // shown.
                mListener?.onLinkClick(categoryLink)
            }
        }
        // Runs for every click that reaches this listener, after the category check.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
