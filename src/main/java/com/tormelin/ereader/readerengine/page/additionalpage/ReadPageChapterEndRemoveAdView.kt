/*
 * Chapter-end line that shows a "remove ads" hint and, when tapped, posts the bound URL on the
 * readPageChapterEndRemoveAdHandleNdAction event bus channel. The layout is inflated during
 * construction, bind fills the text and click handling from the book info, and initView picks the
 * text color and side icons from the reader's night mode. Only the hint view is reported as
 * clickable.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 章节结束发“去广告”入口
 */
class ReadPageChapterEndRemoveAdView(
    context: Context
) : AdditionalTxtLineView(context) {

    private lateinit var hintView: TextView

    /**
     * Resolved from the ReadBookControl singleton on first use, which happens during construction
     * because initLayout calls initView.
     */
    private val mReadBookControl: ReadBookControl by lazy { createReadBookControl() }

    private var removeAdUrl: String = ""

    init {
        initLayout(context)
    }

    private fun initLayout(context: Context) {
        hintView = LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_remove_ad_view, this).findViewById(R.id.chapterEndRemoveAdHintView)
        initView()
    }

    fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        // A null or blank chapter book id leaves the view as it was, so the text, URL and click
        // handler keep their earlier values.
        if (readPageChapterInfo.bookId.isNullOrBlank()) {
            return
        }
        removeAdUrl = readPageBookInfo.chapterEndRemoveAdInfo.removeAdUrl
        hintView.text = readPageBookInfo.chapterEndRemoveAdInfo.removeAdRemark
        // The handler reads removeAdUrl when it is tapped, so it posts whatever value the field
        // holds at that moment.
        hintView.throttleClick {
            LiveEventBus.get<String>("readPageChapterEndRemoveAdHandleNdAction").post(removeAdUrl)
        }
        // Reapplies the day or night styling after each successful bind.
        initView()
    }

    override fun initView() {
        if (mReadBookControl.isNightMode) {
            hintView.setTextColor(Color.parseColor("#895e2b"))
            hintView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.read_page_chapter_end_remove_ad_left_icon_night, 0, R.drawable.read_page_chapter_end_remove_ad_right_icon_night, 0)
        } else {
            hintView.setTextColor(Color.parseColor("#cb8d44"))
            hintView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.read_page_chapter_end_remove_ad_left_icon, 0, R.drawable.read_page_chapter_end_remove_ad_right_icon, 0)
        }
    }

    override fun updateView() {

    }

    override fun onPageShow() {

    }

    override fun onPageHide() {
    }

    override fun getClickableView(): ArrayList<View> {
        return arrayListOf<View>(hintView)
    }

    companion object {

        private fun createReadBookControl(): ReadBookControl {
            return ReadBookControl.getInstance()
        }
    }
}
