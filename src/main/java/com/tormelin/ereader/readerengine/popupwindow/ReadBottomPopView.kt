/*
 * Bottom toolbar for the reading screen: a FrameLayout that inflates its layout in init, keeps
 * each child view in a nullable field, and sends its clicks and seek-bar events to one Callback
 * set through setListener. Colours and icons follow ReadBookControl's night-mode flags;
 * updateTheme applies them after inflating, each time the view is shown and after a day/night tap.
 * The remove-ad banner is driven by the ReadPageBookInfo passed to setReadPageBookInfo:
 * updateRemoveAdTip shows or hides it, and hideRemoveAdTip hides it and stops its frame animation.
 * Showing the view hides the progress tip and refreshes the banner and the theme, and hiding it
 * hides the banner.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import com.tormelin.app.ereader.R
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Has only the (Context, AttributeSet) constructor, so it is built from XML. It is its own
 * OnClickListener and sorts clicks by view id in onClick.
 */
class ReadBottomPopView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {

    /**
     * Resolved on first use, which is the updateTheme call at the end of initView. Every theme
     * decision reads its isNightMode, isCurrentNightStyle and previousColorStyle.
     */
    private val readBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * All view fields stay null until initView fills them from the inflated layout. Each use goes
     * through ?. so a missing id silently disables that piece, except for the !! in the seek-bar
     * tip text and in getReadProgressView.
     */
    private var bottomToolbar: View? = null
    private var progressTipGroupView: View? = null
    private var funcGroupView: View? = null
    private var menuRemoveAdGroupView: View? = null
    private var addToBookshelfBtn: ImageView? = null //加入书架按钮
    private var progressChapterNameView: TextView? = null
    private var progressTipView: TextView? = null
    private var backToPreviousPageBtn: ImageView? = null
    private var funcGroupDivider1View: View? = null
    private var funcGroupDivider2View: View? = null
    private var menuRemoveAdDetailView: TextView? = null
    private var previousChapterBtn: TextView? = null
    private var progressSeekBarView: AppCompatSeekBar? = null
    private var nextChapterBtn: TextView? = null
    private var catalogBtn: View? = null
    private var dayNightThemeBtn: View? = null
    private var readSettingsBtn: View? = null

    private var menuRemoveAdRemarkView: TextView? = null
    private var menuRemoveAdAnimView: TextView? = null //移除广告张图
    private var catalogImageView: ImageView? = null
    private var catalogTextView: TextView? = null
    private var dayNightImageView: ImageView? = null
    private var dayNightTextView: TextView? = null
    private var readSettingsImageView: AppCompatImageView? = null
    private var readSettingsTextView: TextView? = null

    /**
     * Null until setListener is called. Every callback call uses ?. so events before then are
     * dropped, although the click tracking in onClick still runs.
     */
    private var listener: Callback? = null
    /**
     * Source of the remove-ad banner texts; while it is null, updateRemoveAdTip hides the banner.
     */
    private var bookInfo: ReadPageBookInfo? = null


    /**
     * Mutates the loaded drawable before changing it, so the mirroring and layout direction set
     * here stay on this instance and not on state shared with other users of the same resource.
     * With isAutoMirrored the arrow flips in right-to-left layouts. If the resource fails to load,
     * the old icon stays.
     */
    private fun setBackToPreviousPageIcon(drawableRes: Int) {
        val drawable = AppCompatResources.getDrawable(context, drawableRes)
        if (drawable != null) {
            drawable.mutate()?.let {
                it.isAutoMirrored = true //设置Drawable支持左右镜像
                val currentLayoutDirection = layoutDirection
                it.setLayoutDirection(currentLayoutDirection)
                backToPreviousPageBtn?.setImageDrawable(it)
            }
        }
    }

    /**
     * Restyles every child from ReadBookControl.isNightMode. The tip and banner texts use
     * hard-coded colours and the rest use resource colours. The night and day branches set the
     * same views, so a change to one must be mirrored in the other. The day/night button label is
     * chosen at the end from separate flags.
     */
    fun updateTheme() {
        if (readBookControl.isNightMode) {
            // 进度箭头
            progressTipGroupView?.setBackgroundResource(R.drawable.read_page_progress_tip_night_bg)
            progressChapterNameView?.setTextColor(Color.parseColor("#59ffffff"))
            progressTipView?.setTextColor(Color.parseColor("#59ffffff"))
            backToPreviousPageBtn?.setBackgroundResource(R.drawable.read_page_progress_tip_back_night_bg)
            setBackToPreviousPageIcon(R.drawable.read_page_back_to_previous_chapter_night_icon)

            // 上下章节
            funcGroupView?.setBackgroundResource(R.color.night_theme_bg_color)
            funcGroupDivider1View?.setBackgroundResource(R.color.divider_night_color)
            funcGroupDivider2View?.setBackgroundResource(R.color.divider_night_color)
            previousChapterBtn?.setTextColor(resources.getColor(R.color.main_text_night_color))
            nextChapterBtn?.setTextColor(resources.getColor(R.color.main_text_night_color))
            progressSeekBarView?.apply {
                setProgressDrawable(resources.getDrawable(R.drawable.seek_bar_layer_progress_night))
                setThumb(resources.getDrawable(R.drawable.seek_bar_thumb_night))
            }
            // 功能按钮
            catalogImageView?.setImageResource(R.drawable.catalog_icon_night)
            catalogTextView?.setTextColor(resources.getColor(R.color.main_text_night_color))
            dayNightTextView?.setTextColor(resources.getColor(R.color.main_text_night_color))
            readSettingsImageView?.setImageResource(R.drawable.read_settings_icon_night)
            readSettingsTextView?.setTextColor(resources.getColor(R.color.main_text_night_color))

            // 移除广告
            menuRemoveAdGroupView?.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_bg_night)
            menuRemoveAdRemarkView?.setTextColor(Color.parseColor("#a19fa6"))
            menuRemoveAdDetailView?.setTextColor(Color.parseColor("#a8977d"))
            // The animated tip icon is only reassigned and started while the banner is shown. When
            // the banner is hidden, the AnimationDrawable already set is just stopped, so it keeps
            // its old mode's icon until updateTheme runs while the banner is visible.
            if (menuRemoveAdGroupView?.visibility == View.VISIBLE) {
                menuRemoveAdAnimView?.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_tip_icon_night)
                if(menuRemoveAdAnimView?.background is AnimationDrawable)
                (menuRemoveAdAnimView?.background as? AnimationDrawable)?.start()
            } else {
                if(menuRemoveAdAnimView?.background is AnimationDrawable)
                (menuRemoveAdAnimView?.background as? AnimationDrawable)?.stop()
            }

            // 加入书架
            addToBookshelfBtn?.setImageResource(R.drawable.read_bottom_toolbar_add_to_bookshelf_icon_night)
        } else {
            // 进度箭头
            progressTipGroupView?.setBackgroundResource(R.drawable.read_page_progress_tip_bg)
            progressChapterNameView?.setTextColor(resources.getColor(R.color.white))
            progressTipView?.setTextColor(Color.parseColor("#f3cecb"))
            backToPreviousPageBtn?.setBackgroundResource(R.drawable.read_page_progress_tip_back_bg)
            setBackToPreviousPageIcon(R.drawable.read_page_back_to_previous_chapter_icon)
            // 上下章节
            funcGroupView?.setBackgroundResource(R.color.white)
            funcGroupDivider1View?.setBackgroundResource(R.color.divider_color)
            funcGroupDivider2View?.setBackgroundResource(R.color.divider_color)
            previousChapterBtn?.setTextColor(resources.getColor(R.color.second_text_color))
            nextChapterBtn?.setTextColor(resources.getColor(R.color.second_text_color))
            progressSeekBarView?.apply {
                setProgressDrawable(resources.getDrawable(R.drawable.seek_bar_layer_progress))
                setThumb(resources.getDrawable(R.drawable.seek_bar_thumb))
            }
            // 功能按钮
            catalogImageView?.setImageResource(R.drawable.catalog_icon)
            catalogTextView?.setTextColor(resources.getColor(R.color.second_text_color))
            dayNightTextView?.setTextColor(resources.getColor(R.color.second_text_color))
            readSettingsImageView?.setImageResource(R.drawable.read_settings_icon)
            readSettingsTextView?.setTextColor(resources.getColor(R.color.second_text_color))

            // 移除广告
            menuRemoveAdGroupView?.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_bg)
            menuRemoveAdRemarkView?.setTextColor(Color.parseColor("#ffffff"))
            menuRemoveAdDetailView?.setTextColor(Color.parseColor("#ffefaf"))
            if (menuRemoveAdGroupView?.visibility == View.VISIBLE) {
                menuRemoveAdAnimView?.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_tip_icon)
                if(menuRemoveAdAnimView?.background is AnimationDrawable)
                (menuRemoveAdAnimView?.background as? AnimationDrawable)?.start()
            } else {
                if(menuRemoveAdAnimView?.background is AnimationDrawable)
                (menuRemoveAdAnimView?.background as? AnimationDrawable)?.stop()
            }
            addToBookshelfBtn?.setImageResource(R.drawable.read_bottom_toolbar_add_to_bookshelf_icon)
        }

        // 日/夜间主题
        if (readBookControl.isCurrentNightStyle) {
            if (readBookControl.previousColorStyle.isNight) {
                dayNightImageView?.setImageResource(R.drawable.night_theme_icon)
                dayNightTextView?.setText(R.string.night_theme)
            } else {
                dayNightImageView?.setImageResource(R.drawable.day_theme_icon)
                dayNightTextView?.setText(R.string.day_theme)
            }
        } else {
            dayNightImageView?.setImageResource(R.drawable.night_theme_icon)
            dayNightTextView?.setText(R.string.night_theme)
        }
    }

    /**
     * Shows the banner with its remark and detail text when menuRemoveAdInfo is valid, and hides
     * it otherwise. apply returns bookInfo itself, so the ?: branch runs only when bookInfo is
     * null. Any exception here is swallowed, leaving the banner as far as it got.
     */
    fun updateRemoveAdTip() {
        try {
            bookInfo?.apply {
                if (menuRemoveAdInfo.isValid()) {
                    menuRemoveAdGroupView?.visibility = View.VISIBLE
                    menuRemoveAdRemarkView?.text = menuRemoveAdInfo.removeAdRemark
                    menuRemoveAdDetailView?.text = menuRemoveAdInfo.removeAdDetail
                    // This brace-less if wraps the whole if/else below, so nothing is started or
                    // stopped unless the tip view's background is already an AnimationDrawable,
                    // which only updateTheme sets.
                    if(menuRemoveAdAnimView?.background is AnimationDrawable)
                    if (visibility == View.VISIBLE) {
                        (menuRemoveAdAnimView?.background as? AnimationDrawable)?.start()
                    } else {
                        (menuRemoveAdAnimView?.background as? AnimationDrawable)?.stop()
                    }
                } else {
                    hideRemoveAdTip()
                }
            } ?: hideRemoveAdTip()
        } catch (e: Exception) {
        }
    }

    /**
     * Runs once, from init. It inflates pop_read_bottom_toolbar into this FrameLayout, binds every
     * field by id and wires the listeners. It ends with updateTheme, so the first frame already
     * matches the current mode.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.pop_read_bottom_toolbar, this)

        bottomToolbar = findViewById(R.id.bottomToolbar)
        progressTipGroupView = findViewById(R.id.progressTipGroupView)
        funcGroupView = findViewById(R.id.funcGroupView)
        menuRemoveAdGroupView = findViewById(R.id.menuRemoveAdGroupView)
        addToBookshelfBtn = findViewById(R.id.addToBookshelfBtn)
        progressChapterNameView = findViewById(R.id.progressChapterNameView)
        progressTipView = findViewById(R.id.progressTipView)
        backToPreviousPageBtn = findViewById(R.id.backToPreviousPageBtn)
        funcGroupDivider1View = findViewById(R.id.funcGroupDivider1View)
        funcGroupDivider2View = findViewById(R.id.funcGroupDivider2View)
        menuRemoveAdDetailView = findViewById(R.id.menuRemoveAdDetailView)
        previousChapterBtn = findViewById(R.id.previousChapterBtn)
        progressSeekBarView = findViewById(R.id.progressSeekBarView)
        nextChapterBtn = findViewById(R.id.nextChapterBtn)
        catalogBtn = findViewById(R.id.catalogBtn)
        dayNightThemeBtn = findViewById(R.id.dayNightThemeBtn)
        readSettingsBtn = findViewById(R.id.readSettingsBtn)
        menuRemoveAdRemarkView = findViewById(R.id.menuRemoveAdRemarkView)
        menuRemoveAdAnimView = findViewById(R.id.menuRemoveAdAnimView)
        catalogImageView = findViewById(R.id.catalogImageView)
        catalogTextView = findViewById(R.id.catalogTextView)
        dayNightImageView = findViewById(R.id.dayNightImageView)
        dayNightTextView = findViewById(R.id.dayNightTextView)
        readSettingsImageView = findViewById(R.id.readSettingsImageView)
        readSettingsTextView = findViewById(R.id.readSettingsTextView)

        previousChapterBtn?.setOnClickListener(this)
        nextChapterBtn?.setOnClickListener(this)
        // A progress change only updates the tip and calls onProgressChanging; the jump itself,
        // through onSeekTo, happens once when the finger lifts.
        progressSeekBarView?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is zero-based, so both numbers get +1: with max 9 and progress 0 the
                // tip reads 1/10, and at progress 9 it reads 10/10. fromUser is ignored, so a
                // setProgress call from code also rewrites the tip and calls onProgressChanging.
                progressTipView?.text = "${progress + 1}/${progressSeekBarView!!.max + 1}"
                listener?.onProgressChanging()
            }

            // Starting a drag swaps the remove-ad banner for the progress tip. The tip is hidden
            // again the next time this view becomes visible.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                hideRemoveAdTip()
                progressTipGroupView?.visibility = View.VISIBLE
            }

            @SensorsDataInstrumented
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Passes the final position in the bar's own zero-based progress units.
                listener?.onSeekTo(seekBar!!.progress)
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }
        })
        catalogBtn?.setOnClickListener(this)
        dayNightThemeBtn?.setOnClickListener(this)
        readSettingsBtn?.setOnClickListener(this)
        backToPreviousPageBtn?.setOnClickListener(this)
        menuRemoveAdGroupView?.setOnClickListener(this)
        addToBookshelfBtn?.setOnClickListener(this)

        updateTheme()
    }

    /**
     * GONE makes the banner give up its layout space. Stopping the frame animation keeps it from
     * running while unseen.
     */
    fun hideRemoveAdTip() {
        menuRemoveAdGroupView?.visibility = View.GONE
        if(menuRemoveAdAnimView?.background is AnimationDrawable)
        (menuRemoveAdAnimView?.background as? AnimationDrawable)?.stop()
    }

    /**
     * Must stay after the property declarations, because Kotlin runs property initializers and
     * init blocks in source order. If it came first, the = null initializers above would run after
     * initView and wipe the bound views.
     */
    init {
        initView(context)
    }

    /**
     * Also returns false when the button was not found in the layout.
     */
    fun getAddToBookshelfBtnVisible() = addToBookshelfBtn?.visibility == View.VISIBLE

    /**
     * Hiding uses GONE rather than INVISIBLE, so the button's space is released.
     */
    fun setAddToBookshelfBtnVisible(visible: Boolean) {
        if (visible) {
            addToBookshelfBtn?.visibility = View.VISIBLE
        } else {
            addToBookshelfBtn?.visibility = View.GONE
        }
    }

    /**
     * Throws NullPointerException if the layout had no progressSeekBarView.
     */
    fun getReadProgressView(): AppCompatSeekBar = progressSeekBarView!!

    /**
     * Receives every user action from the toolbar. onSeekTo gets the zero-based seek-bar progress
     * on release, and onProgressChanging fires on every progress change, whether it comes from a
     * drag or from code.
     */
    interface Callback {
        //添加到书架
        fun onAddToBookshelfClick()

        //返回上一页
        fun onBackToPreviousPage()

        //下一章
        fun onNextChapterClick()

        //上一章
        fun onPreviousChapterClick()

        //跳转到指定progress处
        fun onSeekTo(page: Int)

        //阅读进度改变中
        fun onProgressChanging()

        //移除广告
        fun onRemoveAdClick()

        //点击目录按钮
        fun onCatalogClick()

        //点击日夜间切换按钮
        fun onDayNightThemeChanged()

        //点击阅读设置
        fun onReadSettingsClick()

    }

    /**
     * Sorts clicks by view id, so each button registered in initView needs a branch here. An id
     * with no branch is still tracked but reaches no callback.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.addToBookshelfBtn -> {
                listener?.onAddToBookshelfClick();
            }
            R.id.backToPreviousPageBtn -> {
                listener?.onBackToPreviousPage();
            }
            R.id.previousChapterBtn -> {
                listener?.onPreviousChapterClick();
            }
            R.id.nextChapterBtn -> {
                listener?.onNextChapterClick()
            }
            R.id.catalogBtn -> {
                listener?.onCatalogClick()
            }
            R.id.dayNightThemeBtn -> {
                // The style is refreshed before updateTheme so the repaint reads the new mode. The
                // listener is told only after the toolbar already shows the new colours.
                readBookControl.refreshColorStyle()
                updateTheme()
                listener?.onDayNightThemeChanged()
            }
            R.id.readSettingsBtn -> {
                listener?.onReadSettingsClick()
            }
            R.id.menuRemoveAdGroupView ->  {
                listener?.onRemoveAdClick()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Fires when this view or any ancestor changes visibility, and changedView is not checked, so
     * hiding a parent also hides the banner. On show, the progress tip is reset to hidden and the
     * banner is recomputed before updateTheme, so the theme pass sees the banner's new visibility
     * and picks the animated icon. Exceptions are swallowed.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        try {
            if (visibility == View.VISIBLE) {
                progressTipGroupView?.visibility = View.GONE
                updateRemoveAdTip()
                updateTheme()
            } else {
                hideRemoveAdTip()
            }
        } catch (e: Exception) {
        }
    }

    fun setChapterName(chapterName: String) {
        progressChapterNameView?.text = chapterName
    }

    fun setListener(callback: Callback) {
        this.listener = callback
    }

    fun setNextChapterBtnEnable(enable: Boolean) {
        nextChapterBtn?.isEnabled = enable
    }

    fun setPreviousChapterBtnEnable(enable: Boolean) {
        previousChapterBtn?.isEnabled = enable
    }

    /**
     * Stores the book info and refreshes the banner at once, which can set the banner VISIBLE even
     * while the toolbar itself is hidden.
     */
    fun setReadPageBookInfo(readPageBookInfo: ReadPageBookInfo) {
        bookInfo = readPageBookInfo
        updateRemoveAdTip()
    }
}
