/*
 * Shows a chapter-end flag icon whose drawable follows the reader's night-mode setting.
 * Construction inflates the layout into this view and picks the icon. bind only picks the icon
 * again. The view reports no clickable area, and its update, show and hide callbacks do nothing.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo

class ReadPageChapterEndFlagView : AdditionalTxtLineView {
    private lateinit var iconView: ImageView
    /**
     * The singleton is fetched on the first initView call, which happens during construction.
     */
    private val readBookControlLazy = lazy { obtainReadBookControl() }

    private fun obtainReadBookControl(): ReadBookControl {
        return ReadBookControl.getInstance()
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // The layout is attached to this view, and the child with id lineView is kept as the
        // ImageView.
        iconView = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_flag_view, this).findViewById(R.id.lineView)
        initView()
    }

    private val mReadBookControl: ReadBookControl
        get() = readBookControlLazy.value

    /**
     * None of the arguments are read. Calling this re-picks the icon so a night-mode change since
     * construction is shown.
     */
    fun bind(
        pageLoaderContext: Context,
        readPageBookInfo: ReadPageBookInfo,
        readPageChapterInfo: ReadPageChapterInfo
    ) {
        initView()
    }


    /**
     * An empty list, so no part of this view is reported as clickable.
     */
    override fun getClickableView(): ArrayList<View> {
        return ArrayList()
    }

    /**
     * Called from the constructor and from bind so the icon follows the current night mode.
     */
    override fun initView() {
        val readBookControl = mReadBookControl
        if (readBookControl.isNightMode) {
            iconView.setImageResource(R.drawable.read_page_chapter_end_flag_icon_night)
        } else {
            iconView.setImageResource(R.drawable.read_page_chapter_end_flag_icon)
        }
    }

    /**
     * Update, show and hide do nothing here. The icon changes only through bind or initView.
     */
    override fun updateView() {
    }

    override fun onPageShow() {
    }

    override fun onPageHide() {
    }
}
