/*
 * Binds each ReadHistoryData row to its item views: the cover image, the book name, the chapter
 * title with its leading tag stripped and trimmed, a relative read time, and an add-to-bookshelf
 * button that shows only for books not yet in the bookshelf. Clicks on the row, the delete button
 * and the add button are registered as child clicks, so the host screen handles all three through
 * the adapter's item-child-click listener.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.ReadHistoryData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.AppBizUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * 阅读历史列表适配器
 */
class ReadHistoryAdapter : BaseQuickAdapter<ReadHistoryData, BaseViewHolder>(R.layout.read_history_list_item) {


    /**
     * Counts whole 24-hour blocks since the parsed moment, cut toward zero, and maps 0 to today, 1
     * to yesterday and anything else to the prefix-day string. For example, 23 hours ago gives 0
     * (today), 30 hours ago gives 1 (yesterday), and 75 hours ago gives 3, which fills the
     * prefix-day string with "3".
     */
    fun formatRelativeTime(context: Context, utcDateTimeStr: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // parse throws ParseException when the text does not match the pattern, and neither this
        // method nor convert catches it.
        val targetDate : Date = inputFormat.parse(utcDateTimeStr)

        val currentCalendar: Calendar = Calendar.getInstance() // 默认就是用户时区

        val targetCalendar: Calendar = Calendar.getInstance()
        targetCalendar.timeInMillis = targetDate.time

        val diff: Long = currentCalendar.getTimeInMillis() - targetCalendar.getTimeInMillis()
        val diffDays: Int = TimeUnit.MILLISECONDS.toDays(diff).toInt()
        return when (diffDays) {
            0 -> context.resources.getString(R.string.read_history_today)
            1 -> context.resources.getString(R.string.read_history_yesterday)
            else -> AppBizUtils.getFormattedString(context, R.string.read_history_prefix_day, diffDays.toString())
        }
    }

    override fun convert(
        helper: BaseViewHolder,
        item: ReadHistoryData,
    ) {


        val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
        bookCoverView.loadImage(item.bookCover, R.drawable.default_book_cover_icon)

        helper.addOnClickListener(R.id.rootView)
        helper.addOnClickListener(R.id.deleteBtn)
        helper.addOnClickListener(R.id.addToBookshelfBtn)

        // The second argument of setGone is visibility, so the add button is removed for books
        // already in the bookshelf and shown otherwise; both branches set it because holders are
        // recycled between rows.
        if (AppBizDataManager.isInBookshelf(item.bookId)) {
            helper.setGone(R.id.addToBookshelfBtn, false)
        } else {
            helper.setGone(R.id.addToBookshelfBtn, true)
        }

        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.bookChapterView, BookChapterManager.stripLeadingTag(item.bookChapter).trim())
        helper.setText(R.id.addToBookshelfBtn, helper.itemView.context.resources.getString(R.string.read_history_add_to_bookshelf))
        helper.setText(R.id.readHistoryTimeView, formatRelativeTime(helper.itemView.context, item.updateTime))
    }


}
