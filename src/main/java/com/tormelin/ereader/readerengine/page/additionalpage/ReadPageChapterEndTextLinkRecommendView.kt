/*
 * Chapter-end recommendation row with a title and a button label; tapping anywhere on the row
 * posts the recommendation's ndAction string on the readPageChapterEndTextLinkRecommendClick event
 * bus channel. Construction inflates the layout and caches the three views. bind copies the
 * recommendation from the chapter's end push page, and initView sets the backgrounds, gift icon
 * and colors for day or night mode from ReadBookControl. The root view is what getClickableView
 * reports.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 非书籍推荐章末推荐视图
 */
class ReadPageChapterEndTextLinkRecommendView(
    context: Context
) : AdditionalTxtLineView(context) {

    private lateinit var rootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var buttonView: TextView

    private val mReadBookControl: ReadBookControl by lazy { createReadBookControl() }

    /**
     * This holds the recommendation from the last successful bind, and the click handler reads it
     * when tapped.
     */
    private var recommendInfo: ChapterEndRecommendInfo? = null
    private var bookId: String = ""

    init {
        initLayout(context)
    }

    private fun initLayout(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_text_link_recommend_view, this)
        rootView = view.findViewById(R.id.chapterEndTextLinkRecommendRootView)
        titleView = view.findViewById(R.id.chapterEndTextLinkRecommendTitleView)
        buttonView = view.findViewById(R.id.chapterEndTextLinkRecommendBtn)
        initView()
    }

    fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        if (readPageChapterInfo.bookId.isNullOrBlank()) {
            return
        }
        // Binding needs both a non-blank chapter book id and a chapter end push page; if either is
        // missing, the method returns early and keeps the earlier state.
        val pushPage = readPageChapterInfo.chapterEndPushPage ?: return
        bookId = readPageBookInfo.id
        val chapterEndRecommendInfo = pushPage.chapterEndRecommendInfo
        // This is stored even when null, so after a bind without a recommendation, an earlier
        // click handler still fires but posts nothing.
        recommendInfo = chapterEndRecommendInfo
        // Only a present recommendation installs the handler and replaces the title and button
        // text; otherwise the old text stays.
        if (chapterEndRecommendInfo != null) {
            rootView.throttleClick {
                recommendInfo?.let { info ->
                    LiveEventBus.get<String>("readPageChapterEndTextLinkRecommendClick").post(info.ndAction)
                }
            }
            titleView.text = chapterEndRecommendInfo.title
            buttonView.text = chapterEndRecommendInfo.buttonText
        }
        // Styling is reapplied only when binding gets past both early returns.
        initView()
    }

    override fun initView() {
        // The night branch swaps in night drawables and colors; in both modes the title gets only
        // a start-side icon.
        if (mReadBookControl.isNightMode) {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_book_recommend_bg_night)
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.read_page_chapter_end_text_link_recommend_gift_icon_night, 0, 0, 0)
            titleView.setTextColor(Color.parseColor("#deffffff"))
            buttonView.setTextColor(Color.parseColor("#976c39"))
            buttonView.setBackgroundResource(R.drawable.chapter_end_text_link_recommend_btn_bg_night)
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_book_recommend_bg)
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.read_page_chapter_end_text_link_recommend_gift_icon, 0, 0, 0)
            titleView.setTextColor(Color.parseColor("#333333"))
            buttonView.setTextColor(Color.parseColor("#cb8d44"))
            buttonView.setBackgroundResource(R.drawable.chapter_end_text_link_recommend_btn_bg)
        }
    }

    override fun updateView() {

    }

    override fun onPageShow() {

    }

    override fun onPageHide() {
    }

    override fun onReset() {
    }

    override fun getClickableView(): ArrayList<View> {
        return arrayListOf<View>(rootView)
    }

    companion object {

        private fun createReadBookControl(): ReadBookControl {
            return ReadBookControl.getInstance()
        }
    }

}
