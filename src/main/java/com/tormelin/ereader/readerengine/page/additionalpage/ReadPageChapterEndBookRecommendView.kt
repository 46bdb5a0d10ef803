/*
 * Renders a chapter-end book recommendation card and themes it for day or night reading.
 * Construction inflates the layout into this view, caches its children and applies the theme. bind
 * then copies the chapter's recommendation into the views, rebuilds the tag chips and applies the
 * theme again so the new chips are coloured. A tap on the card posts the recommendation's ndAction
 * to the LiveEventBus channel "readPageChapterEndBookRecommendClick". The night-mode flag comes
 * from the ReadBookControl singleton, fetched lazily on first use.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndBookRecommendInfoInfoTag
import com.tormelin.ereader.model.ChapterEndRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageChapterEndBookRecommendView : AdditionalTxtLineView {

    /**
     * This constructor delegates straight to super, so its body runs after every property
     * initializer. tagViews and the lazy holder therefore already exist when initViews reaches
     * initView.
     */
    constructor(context: Context) : super(context) {
        initViews(context)
    }

    private lateinit var readButton: TextView
    private lateinit var tagGroup: FlexboxLayout
    private lateinit var bookDescView: TextView
    private lateinit var bookNameView: TextView
    private lateinit var coverView: RoundCornerImageView
    private lateinit var titleView: TextView
    private lateinit var rootView: ViewGroup

    private var recommendInfo: ChapterEndRecommendInfo? = null

    /**
     * Fetched on the first initView call, not at construction time.
     */
    private val readBookControlLazy = lazy { obtainReadBookControl() }

    private fun obtainReadBookControl(): ReadBookControl {
        return ReadBookControl.getInstance()
    }

    private fun initViews(context: Context) {
        // Passing this as root attaches the inflated layout to this view and returns this view, so
        // the lookups below search its new children.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_book_recommend_view, this)
        rootView = view.findViewById(R.id.chapterEndBookRecommendRootView)
        titleView = view.findViewById(R.id.chapterEndBookRecommendTitleView)
        coverView = view.findViewById(R.id.chapterEndBookRecommendBookCoverView)
        bookNameView = view.findViewById(R.id.chapterEndBookRecommendBookNameView)
        bookDescView = view.findViewById(R.id.chapterEndBookRecommendBookDescView)
        tagGroup = view.findViewById(R.id.chapterEndBookRecommendTagGroup)
        readButton = view.findViewById(R.id.chapterEndBookRecommendReadBtn)
        initView()
    }

    private val mReadBookControl: ReadBookControl
        get() = readBookControlLazy.value

    /**
     * Reads recommendInfo when the tap happens, so it posts the most recently bound
     * recommendation. It posts nothing while recommendInfo is null.
     */
    private fun onRecommendClick(view: ReadPageChapterEndBookRecommendView, it: View) {
        recommendInfo?.let {
            LiveEventBus.get<Any>("readPageChapterEndBookRecommendClick").post(it.ndAction)
        }
    }

    private var bookId: String = ""

    /**
     * Holds the tag views currently in tagGroup so initView can recolour them. Each bind clears
     * and refills it.
     */
    private val tagViews: ArrayList<View> = ArrayList()
    /**
     * Inflates with attachToRoot false so the item gets parent's layout params, but adding it to
     * parent is left to the caller.
     */
    fun createTagView(parent: ViewGroup, tag: ChapterEndBookRecommendInfoInfoTag):View{
        val tagView = LayoutInflater.from(parent.context)
            .inflate(R.layout.chapter_end_book_recommend_tag_list_item, parent, false)
        tagView.findViewById<TextView>(R.id.nameView).text = tag.tagName
        return tagView
    }
    fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        // Returns early when the chapter has no book id or no recommendation, so views and the
        // click keep whatever an earlier bind set.
        if (readPageChapterInfo.bookId.isNullOrBlank() || readPageChapterInfo.chapterEndPushPage?.chapterEndRecommendInfo == null) {
            return
        }
        this.bookId = readPageBookInfo.id

        recommendInfo = readPageChapterInfo.chapterEndPushPage?.chapterEndRecommendInfo
        recommendInfo?.let {
            // The click is registered again on every bind. The handler reads recommendInfo at tap
            // time rather than capturing this value.
            rootView.throttleClick({ onRecommendClick(this, it) })
            titleView.text = it.title
            coverView.loadImage(it.coverUrl, placeholder = R.drawable.default_book_cover_icon)
            bookNameView.text = it.bookName
            bookDescView.text = it.bookDesc
            // Clearing both tagGroup and tagViews keeps the list in step with the children on
            // screen. For example, binding 3 tags and then 2 leaves 2 chips, not 5.
            tagGroup.removeAllViews()
            tagViews.clear()
            it.tagList.forEach {
                val tagView = createTagView(tagGroup, it)
                tagGroup.addView(tagView)
                tagViews.add(tagView)
            }
            readButton.text = it.buttonText
        }

        // Freshly inflated tag views have only their layout's styling until this call recolours
        // them for the current mode.
        initView()
    }

    /**
     * Chooses one of two fixed colour and background sets from isNightMode and applies it to the
     * card, texts, button and every view in tagViews. At construction tagViews is empty, so only
     * the fixed views change.
     */
    override fun initView() {
        val readBookControl = mReadBookControl
        if (readBookControl.isNightMode) {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_book_recommend_bg_night)
            titleView.setTextColor(Color.parseColor("#80ffffff"))
            bookNameView.setTextColor(Color.parseColor("#deffffff"))
            bookDescView.setTextColor(Color.parseColor("#61ffffff"))
            readButton.setTextColor(Color.parseColor("#976c39"))
            readButton.setBackgroundResource(R.drawable.chapter_end_book_recommend_read_btn_bg_night)
            tagViews.forEach {
                val tagTextView = it.findViewById<TextView>(R.id.nameView)
                tagTextView.setTextColor(Color.parseColor("#61ffffff"))
                tagTextView.setBackgroundResource(R.drawable.chapter_end_book_recommend_read_tag_bg_night)
            }
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_book_recommend_bg)
            titleView.setTextColor(Color.parseColor("#666666"))
            bookNameView.setTextColor(Color.parseColor("#333333"))
            bookDescView.setTextColor(Color.parseColor("#999999"))
            readButton.setTextColor(Color.parseColor("#cb8d44"))
            readButton.setBackgroundResource(R.drawable.chapter_end_book_recommend_read_btn_bg)
            tagViews.forEach {
                val tagTextView = it.findViewById<TextView>(R.id.nameView)
                tagTextView.setTextColor(Color.parseColor("#666666"))
                tagTextView.setBackgroundResource(R.drawable.chapter_end_book_recommend_read_tag_bg)
            }
        }
    }

    /**
     * Update, show, hide and reset do nothing here. The card changes only through bind and
     * initView.
     */
    override fun updateView() {
    }

    override fun onPageShow() {
    }

    override fun onPageHide() {
    }

    override fun onReset() {
    }

    /**
     * rootView is the only area reported, the same view that bind gives the click handler.
     */
    override fun getClickableView(): ArrayList<View> {
        return arrayListOf(rootView)
    }
}
