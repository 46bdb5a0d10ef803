/*
 * Shows the reader's settings panel: brightness, text size, Chinese script conversion, typeface,
 * page background and page-turn mode. Each control reads its state from, and writes changes to,
 * the ReadBookControl instance from getInstance. A user action goes the same way each time: store
 * the new value, refresh the affected controls, then tell the host through Callback, which does
 * the actual reader-side work. Brightness is the exception, since the view applies it to the bound
 * Activity's window itself through DisplayUtil. The host must call bind after construction,
 * because window brightness and every notification need the activity and callback it stores.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

/**
 * 通过把具体业务的处理交给宿主类处理
 */
class ReadSettingsPopView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), View.OnClickListener {
    /**
     * These view fields are lateinit and are assigned only in initView, which the init block runs,
     * so reading one before construction finishes throws.
     */
    lateinit var readSettingsGroupView: View
    lateinit var brightnessHintView: TextView
    lateinit var brightnessView: AppCompatSeekBar
    lateinit var useSystemBrightnessBtn: TextView
    lateinit var textSizeHintView: TextView
    lateinit var reduceTextSizeBtn: ImageView
    lateinit var textSizeView: TextView
    lateinit var increaseTextSizeBtn: ImageView
    lateinit var textConvertBtn: TextView
    lateinit var typefaceView: ImageView
    lateinit var backgroundHintView: TextView
    /**  背景列表  */
    lateinit var backgroundListView: RecyclerView
    lateinit var backgroundMoreBtn: FrameLayout
    lateinit var backgroundMoreIcon: CircleImageView
    lateinit var pageModeHintView: TextView
    lateinit var pageModeSimulationBtn: TextView
    lateinit var pageModeCoverBtn: TextView
    lateinit var pageModeSlideBtn: TextView

    /**
     * This must stay above the init block: Kotlin runs property initializers and init blocks in
     * source order, so initView would find this adapter and readBookControlLazy unset if either
     * moved below it.
     */
    val backgroundAdapter: ReadSettingsBackgroundListAdapter = ReadSettingsBackgroundListAdapter()
    /**
     * The control is fetched on first use, and every read of mReadBookControl goes through this
     * one lazy value, so the whole view works on a single instance.
     */
    val readBookControlLazy = lazy {
        ReadBookControl.getInstance()
    }
    private val mReadBookControl: ReadBookControl
        get() = readBookControlLazy.value

    /**
     * Both stay null until bind. Every use guards with ?. or a null check, so actions taken before
     * bind still change stored settings but neither touch the window nor notify the host.
     */
    var activity: Activity? = null
    var callback: Callback? = null

    init {
        initView(context)
    }

    /**
     * Page modes are 0 for cover, 1 for simulation and 2 for slide, the same mapping that onClick
     * and updatePageModeButtons use. The mode is stored before the buttons are re-selected from
     * it, and only then is the host notified.
     */
    private fun setPageMode(pageMode: Int) {
        mReadBookControl.setPageMode(pageMode)
        updatePageModeButtons()
        if (callback != null) {
            callback!!.onPageModeChanged()
        }
    }

    fun initView(context: Context) {
        inflate(context, R.layout.pop_read_settings, this)
        readSettingsGroupView = findViewById(R.id.readSettingsGroupView)
        brightnessHintView = findViewById(R.id.brightnessHintView)
        brightnessView = findViewById(R.id.brightnessView)
        useSystemBrightnessBtn = findViewById(R.id.useSystemBrightnessBtn)
        textSizeHintView = findViewById(R.id.textSizeHintView)
        reduceTextSizeBtn = findViewById(R.id.reduceTextSizeBtn)
        textSizeView = findViewById(R.id.textSizeView)
        increaseTextSizeBtn = findViewById(R.id.increaseTextSizeBtn)
        textConvertBtn = findViewById(R.id.textConvertBtn)
        typefaceView = findViewById(R.id.typefaceView)
        backgroundHintView = findViewById(R.id.backgroundHintView)
        backgroundListView = findViewById(R.id.backgroundListView)
        backgroundMoreBtn = findViewById(R.id.backgroundMoreBtn)
        pageModeHintView = findViewById(R.id.pageModeHintView)
        pageModeSimulationBtn = findViewById(R.id.pageModeSimulationBtn)
        pageModeCoverBtn = findViewById(R.id.pageModeCoverBtn)
        pageModeSlideBtn = findViewById(R.id.pageModeSlideBtn)
        backgroundMoreIcon = findViewById<CircleImageView>(R.id.backgroundMoreIconView)

        // A tapped background item hands its adapter position to setReadBackground, which looks
        // the style up again in the adapter.
        backgroundAdapter.setItemClickListener(object :
            ReadSettingsBackgroundListAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: ReadSettingsBackgroundListAdapter,
                view: View,
                position: Int
            ) {
                setReadBackground(position)
            }
        })
        // The list starts from the control's colorStyles, but refreshAll just below replaces it
        // with ReadBookDataManager.getAllColorStyles through updateBackgroundList.
        backgroundAdapter.setStyles(mReadBookControl.colorStyles)
        backgroundListView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = backgroundAdapter
        }
        // This runs before bind, so activity is still null. The bar and the system-brightness
        // button are set, but the window is left unchanged until bind calls updateBrightness
        // again.
        refreshAll()
        useSystemBrightnessBtn.setOnClickListener(this)
        // The bar's progress goes unchanged to both setBrightness calls, so stored and window
        // brightness are in the range 0 to 255.
        brightnessView.max = 255
        brightnessView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // A change the user makes switches off system brightness and applies the value to the
            // window. The programmatic one in updateBrightness is skipped, so refreshing the bar
            // keeps the user's setting.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                mReadBookControl.setUseSystemBrightness(false)
                useSystemBrightnessBtn.setSelected(false)
                mReadBookControl.setBrightness(progress)
                activity?.let {
                    DisplayUtil.setBrightness(it, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Only the end of a drag is reported to analytics, not each intermediate progress
            // step.
            @SensorsDataInstrumented
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }
        })
        // All remaining buttons share this view's onClick, which dispatches on the view id.
        reduceTextSizeBtn.setOnClickListener(this)
        increaseTextSizeBtn.setOnClickListener(this)
        textConvertBtn.setOnClickListener(this)
        typefaceView.setOnClickListener(this)
        backgroundMoreBtn.setOnClickListener(this)
        pageModeSimulationBtn.setOnClickListener(this)
        pageModeCoverBtn.setOnClickListener(this)
        pageModeSlideBtn.setOnClickListener(this)
    }

    /**
     * Rebuilds every control from stored settings and is called once at creation.
     * onVisibilityChanged refreshes only theme, brightness and background list, so text size, page
     * mode and the convert label stay correct only because onClick updates them when they change.
     */
    fun refreshAll() {
        updateThemeColors()
        updateBrightness()
        updateTextSizeView()
        updateTextSizeButtons()
        updateBackgroundList()
        updatePageModeButtons()
        updateTextConvertBtn()
    }

    /**
     * 更新修改字号相关按钮的状态(无灰色字母，可点击等
     */
    fun updateTextSizeButtons() {
        // These bounds match the clamps in onClick. For example, at size 10 only increase is
        // enabled, at 29 both are, and at 30 only reduce is.
        reduceTextSizeBtn.isEnabled = (mReadBookControl.textSize > 10)
        increaseTextSizeBtn.isEnabled = (mReadBookControl.textSize < 30)
    }

    fun updateTextSizeView() {
        // Locale.US keeps the number in Western digits whatever the device locale is.
        textSizeView.text = String.format(Locale.US, "%s", mReadBookControl.textSize)
    }

    fun updateTextConvertBtn() {
        // The button is shown only when CDConfigs.isTraditionalChinese returns true, and onClick
        // ignores taps on it otherwise.
        if (CDConfigs.isTraditionalChinese()) {
            textConvertBtn.visibility = View.VISIBLE
            if (mReadBookControl.textConvert == 1) {
                // 意思是转化为简体字
                textConvertBtn.setText(R.string.simplified_chinese)
            } else {
                textConvertBtn.setText(R.string.traditional_chinese)
            }
        } else {
            textConvertBtn.visibility = View.GONE
        }
    }

    fun updateBackgroundList() {
        // The full style list is read again on each call. This happens at creation, after a
        // background is picked and whenever the panel becomes visible.
        val styles: ArrayList<ReadPageColorStyle> = ReadBookDataManager.getAllColorStyles()
        backgroundAdapter.setStyles(styles)
    }

    fun updatePageModeButtons() {
        // Any value other than 0, 1 or 2 leaves all three buttons' selection as it was.
        when (mReadBookControl.pageMode) {
            0 -> {
                pageModeCoverBtn.isSelected = true
                pageModeSimulationBtn.isSelected = false
                pageModeSlideBtn.isSelected = false
            }

            1 -> {
                pageModeSimulationBtn.isSelected = true
                pageModeCoverBtn.isSelected = false
                pageModeSlideBtn.isSelected = false
            }

            2 -> {
                pageModeSlideBtn.isSelected = true
                pageModeCoverBtn.isSelected = false
                pageModeSimulationBtn.isSelected = false
            }
        }
    }

    /**
     * Each time the panel is shown, night mode, brightness and the style list are re-read from
     * stored settings before the user sees them.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            updateThemeColors()
            updateBrightness()
            updateBackgroundList()
        }
    }

    fun updateThemeColors() {
        // Both branches style the same set of views, so any control added to the layout has to be
        // styled in both or it keeps the other theme's look after a switch.
        if (mReadBookControl.isNightMode) {
            readSettingsGroupView.setBackgroundResource(R.color.night_theme_bg_color)
            brightnessHintView.setTextColor(resources.getColor(R.color.second_text_night_color))
            brightnessView.apply {
                progressDrawable = resources.getDrawable(R.drawable.seek_bar_layer_progress_night)
                thumb = resources.getDrawable(R.drawable.seek_bar_thumb_night)
            }
            useSystemBrightnessBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            useSystemBrightnessBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            textSizeHintView.setTextColor(resources.getColor(R.color.second_text_night_color))
            reduceTextSizeBtn.setBackgroundResource(R.drawable.reduce_text_size_btn_night_bg)
            increaseTextSizeBtn.setBackgroundResource(R.drawable.increase_text_size_btn_night_bg)
            textSizeView.setTextColor(resources.getColor(R.color.main_text_night_color))
            textConvertBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            textConvertBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            typefaceView.setBackgroundResource(R.drawable.read_settings_pop_item_typeface_select_btn_night_bg)
            typefaceView.setImageResource(R.drawable.read_settings_typeface_night_icon)
            backgroundHintView.setTextColor(resources.getColor(R.color.second_text_night_color))
            backgroundMoreIcon.setImageResource(R.drawable.read_settings_background_more_icon_night)
            pageModeHintView.setTextColor(resources.getColor(R.color.second_text_night_color))
            pageModeSimulationBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            pageModeSimulationBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            pageModeCoverBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            pageModeCoverBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            pageModeSlideBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            pageModeSlideBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
        } else {
            readSettingsGroupView.setBackgroundResource(R.color.white)
            brightnessHintView.setTextColor(resources.getColor(R.color.second_text_color))
            brightnessView.apply {
                progressDrawable = resources.getDrawable(R.drawable.seek_bar_layer_progress)
                thumb = resources.getDrawable(R.drawable.seek_bar_thumb)
            }
            useSystemBrightnessBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            useSystemBrightnessBtn.setTextColor(resources.getColor(R.color.main_text_color))
            textSizeHintView.setTextColor(resources.getColor(R.color.second_text_color))
            reduceTextSizeBtn.setBackgroundResource(R.drawable.reduce_text_size_btn_bg)
            increaseTextSizeBtn.setBackgroundResource(R.drawable.increase_text_size_btn_bg)
            textSizeView.setTextColor(resources.getColor(R.color.main_text_color))
            textConvertBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            textConvertBtn.setTextColor(resources.getColor(R.color.main_text_color))
            typefaceView.setBackgroundResource(R.drawable.read_settings_pop_item_typeface_select_btn_bg)
            typefaceView.setImageResource(R.drawable.read_settings_typeface_icon)
            backgroundHintView.setTextColor(resources.getColor(R.color.second_text_color))
            backgroundMoreIcon.setImageResource(R.drawable.read_settings_background_more_icon)
            pageModeHintView.setTextColor(resources.getColor(R.color.second_text_color))
            pageModeSimulationBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            pageModeSimulationBtn.setTextColor(resources.getColor(R.color.main_text_color))
            pageModeCoverBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            pageModeCoverBtn.setTextColor(resources.getColor(R.color.main_text_color))
            pageModeSlideBtn.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            pageModeSlideBtn.setTextColor(resources.getColor(R.color.main_text_color))
        }
    }

    private fun setReadBackground(styleIndex: Int) {
        // When the adapter returns null for the position, nothing is stored and the host is not
        // notified. Otherwise the theme colors and list are re-read from the newly stored settings
        // before the callback fires.
        val style = backgroundAdapter.getStyle(styleIndex)
        if (style != null) {
            mReadBookControl.setCurrentColorStyle(style)
            updateThemeColors()
            updateBackgroundList()
            if (callback != null) {
                callback!!.onBackgroundChanged()
            }
        }
    }

    /**
     * Setting progress here also triggers onProgressChanged, which ignores a change that the user
     * did not make.
     */
    fun updateBrightness() {
        brightnessView.progress = mReadBookControl.brightness
        useSystemBrightnessBtn.isSelected = mReadBookControl.useSystemBrightness
        // With system brightness on, the window is left alone here. Only switching it on in
        // onClick calls setAutoBrightness.
        if (!mReadBookControl.useSystemBrightness) {
            activity?.let {
                DisplayUtil.setBrightness(it, mReadBookControl.brightness)
            }

        }
    }

    /**
     * Stores the host activity and callback, then re-applies stored brightness now that a window
     * exists to apply it to. Before this call, changes are saved but have no effect outside the
     * view.
     */
    fun bind(activity: Activity, callback: Callback) {
        this.activity = activity
        this.callback = callback
        updateBrightness()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.reduceTextSizeBtn) {
            // Example: at size 10 this gives 9, which is clamped back to 10. That equals the
            // current size, so nothing is stored and no callback fires. The early return skips the
            // tracking call at the end, so tracking happens here instead.
            var newTextSize: Int = mReadBookControl.textSize - 1
            if (newTextSize < 10) {
                newTextSize = 10
            }
            if (newTextSize == mReadBookControl.textSize) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            mReadBookControl.setTextSize(newTextSize)
            updateTextSizeView()
            updateTextSizeButtons()
            callback?.onTextSizeChanged()
        } else if (id == R.id.increaseTextSizeBtn) {
            // Example: at size 30 this gives 31, which is clamped to 30, so the click is tracked
            // and returns with nothing changed.
            var newTextSize: Int = mReadBookControl.textSize + 1
            if (newTextSize > 30) {
                newTextSize = 30
            }
            if (newTextSize == mReadBookControl.textSize) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            mReadBookControl.setTextSize(newTextSize)
            updateTextSizeView()
            updateTextSizeButtons()
            callback?.onTextSizeChanged()
        } else if (id == R.id.textConvertBtn) {
            if (CDConfigs.isTraditionalChinese()) {
                // Toggles textConvert between 1 and 0 and sets the label the same way
                // updateTextConvertBtn does, so 1 shows simplified_chinese and 0 shows
                // traditional_chinese.
                if (mReadBookControl.textConvert == 1) {
                    textConvertBtn.setText(R.string.traditional_chinese)
                    mReadBookControl.setTextConvert(0)
                } else {
                    textConvertBtn.setText(R.string.simplified_chinese)
                    mReadBookControl.setTextConvert(1)
                }
                callback?.onTextConvertClick()
            }
        } else if (id == R.id.typefaceView) {
            callback?.onTypefaceClick()
        } else if (id == R.id.backgroundMoreBtn) {
            callback?.onBackgroundMoreClick()
        } else if (id == R.id.useSystemBrightnessBtn) {
            // Toggles the stored flag. Turning it on hands the window to automatic brightness, and
            // turning it off re-applies the stored value. The bar's progress stays the same either
            // way.
            mReadBookControl.setUseSystemBrightness(!mReadBookControl.useSystemBrightness)
            useSystemBrightnessBtn.isSelected = mReadBookControl.useSystemBrightness
            if (mReadBookControl.useSystemBrightness) {
                activity?.let {
                    DisplayUtil.setAutoBrightness(it)
                }
            } else {
                activity?.let {
                    DisplayUtil.setBrightness(it, mReadBookControl.brightness)
                }
            }
        } else if (id == R.id.pageModeSimulationBtn) {
            setPageMode(1)
        } else if (id == R.id.pageModeCoverBtn) {
            setPageMode(0)
        } else if (id == R.id.pageModeSlideBtn) {
            setPageMode(2)
        }
        // Every branch ends here except the two early returns in the text-size cases, which track
        // the click themselves.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Implemented by the host. The view only stores settings and refreshes its own controls, then
     * calls these so the host can act. onTypefaceClick and onBackgroundMoreClick fire without any
     * setting being changed by this view.
     */
    interface Callback {
        /**
         * 背景改变之后的处理
         */
        fun onBackgroundChanged()
        fun onTextSizeChanged()

        /**
         * 弹出更多背景选项
         */
        fun onBackgroundMoreClick()

        fun onTextConvertClick()
        fun onTypefaceClick()
        fun onPageModeChanged()
    }
}
