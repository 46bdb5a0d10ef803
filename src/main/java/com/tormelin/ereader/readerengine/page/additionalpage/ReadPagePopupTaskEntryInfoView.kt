/*
 * Shows a task entry on the reading page: an icon loaded from a day or night URL, and a hint text
 * styled for the current night mode. Touches are not delivered through the normal view tree. The
 * host forwards them to dispatchTouch, with offsets set by updateOffset. A press that ends without
 * moving past the touch slop clicks this view. The icon that setData loads is only stored, and a
 * redraw event is posted. updateIcon must then run to show the icon and to show or hide the hint.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil3.Image
import coil3.asDrawable
import coil3.size.ViewSizeResolver
import coil3.target.Target
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.abs

/**
 * 阅读页弹框入口任务View
 */
class ReadPagePopupTaskEntryInfoView(context: Context) : FrameLayout(context) {

    private lateinit var hintView: TextView
    private lateinit var iconView: ImageView
    private var iconDrawable: Drawable? = null
    /**
     * Set only on ACTION_DOWN when the touch lands inside a clickable view. It is cleared by a
     * move past the slop, by cancel, by up, or by clearClickedView.
     */
    private var clickedView: View? = null // 按下的view
    /**
     * True while a down that hit this view has not yet moved too far, been cancelled or been
     * released. dispatchTouch returns it for events it does not finish.
     */
    private var pressing: Boolean = false
    /**
     * Added to the top of the global visible rect when dispatchTouch hit-tests a down event.
     */
    var offsetY: Float = 0f
    var offsetX: Float = 0f
    private var touchDown = PointF()
    private val readBookControlLazy = lazy {
        ReadBookControl.getInstance()
    }

    /**
     * Only this view is hit-tested, so a touch anywhere inside its box presses the whole entry.
     */
    private fun getClickableView(): ArrayList<View> {
        return arrayListOf(this)
    }

    private val mReadBookControl: ReadBookControl
        get() = readBookControlLazy.value

    private var iconDayUrl = ""
    private var iconNightUrl = ""

    init {
        initView(context)
    }

    /**
     * 主题更新
     */
    fun updateTheme() {
        val isNightMode = mReadBookControl.isNightMode
        if (isNightMode) {
            hintView.setTextColor(Color.parseColor("#484848"))
            hintView.setBackgroundResource(R.drawable.read_page_popup_task_entry_info_hint_night_bg)
        } else {
            hintView.setTextColor(Color.parseColor("#666666"))
            hintView.setBackgroundResource(R.drawable.read_page_popup_task_entry_info_hint_bg)
        }
    }

    fun updateIcon() {
        iconView.setImageDrawable(iconDrawable)
        // Without an icon the hint is hidden, so calling clearIconDrawable and then this method
        // hides the entry's text as well.
        if (iconDrawable == null) {
            hintView.visibility = GONE
        } else {
            hintView.visibility = VISIBLE
        }
    }

    fun onRecycle() {

    }

    /**
     * 触摸坐标相对本View的偏移
     */
    fun updateOffset(offsetX: Float, offsetY: Float) {
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    fun clearIconDrawable() {
        iconDrawable = null
    }

    /** Forgets the view pressed down, so a release never clicks it. */
    fun clearClickedView() {
        clickedView = null
    }

    fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_popup_task_entry_info_view, this)
        hintView = view.findViewById(R.id.hintView)
        iconView = view.findViewById(R.id.iconView)
        updateTheme()
    }

    fun dispatchTouch(
        x: Float,
        y: Float,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressing = false
                clickedView = null
                touchDown = PointF(x, y)
                for (temp in getClickableView()) {
                    val array = IntArray(2)
                    val rect = Rect()
                    temp.getGlobalVisibleRect(rect)
                    array[0] = rect.left
                    array[1] = rect.top
                    val viewRect = Rect()
                    // For example, a visible rect starting at (100, 500) with offsets (0, 20) and
                    // a 200x80 size gives the box 100..300 by 520..600, so a touch at (150, 550)
                    // presses it. The box uses the view's full width and height, not the visible
                    // rect's size.
                    viewRect.left = array[0] + offsetX.toInt()
                    viewRect.top = array[1] + offsetY.toInt()
                    viewRect.right = viewRect.left + temp.width
                    viewRect.bottom = viewRect.top + temp.height
                    if (viewRect.contains(x.toInt(), y.toInt())) {
                        clickedView = temp
                        pressing = true
                        break
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val config: ViewConfiguration = ViewConfiguration.get(context)
                val touchBuffer = config.scaledTouchSlop
                // Moving more than the scaled touch slop on either axis from the down point drops
                // the press, so a drag never clicks.
                if (abs(x - touchDown.x) > touchBuffer || abs(y - touchDown.y) > touchBuffer) {
                    pressing = false
                    clickedView = null
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // Reports whether a press was active, but never clicks.
                val result = pressing
                pressing = false
                clickedView = null
                return result
            }

            MotionEvent.ACTION_UP -> {
                val result = pressing
                // The click fires only if the press survived every move since the down.
                if (pressing) {
                    clickedView?.performClick()
                }
                pressing = false
                clickedView = null
                return result
            }
        }
        // Other action values fall through and report the current press state. Because
        // event.action is not masked, this includes values that carry a pointer index.
        return pressing
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateTheme()
    }

    fun setData(readPageBookInfo: ReadPageBookInfo) {
        iconDayUrl = readPageBookInfo.popupTaskEntryInfo.iconDayUrl
        iconNightUrl = readPageBookInfo.popupTaskEntryInfo.iconNightUrl
        // The URL is picked once per setData call. updateTheme changes only the hint, so the icon
        // keeps the mode that was active when the data was set.
        val mIconUrl = if (mReadBookControl.isNightMode) {
            iconNightUrl
        } else {
            iconDayUrl
        }

        CDImageLoader.enqueue(
            iconView.context,
            mIconUrl,
            sizeSolver = ViewSizeResolver(iconView),
            target = object : Target {
                // The drawable is only stored here. The posted event asks the page to redraw, and
                // updateIcon must run to put the drawable in the icon view. runCatching swallows
                // any failure in the conversion or the post.
                override fun onSuccess(result: Image) {
                    runCatching {
                        iconDrawable = result.asDrawable(iconView.context.resources)
                        LiveEventBus.get<Unit>("readPageInvalidate").post(Unit)
                    }
                }
            }
        )
        // Called on this view with an action that posts the entry click event. It runs again on
        // every setData call.
        throttleClick({
            LiveEventBus.get<Unit>("readPagePopupTaskEntryInfoClick").post(Unit)
        })
        hintView.text = readPageBookInfo.popupTaskEntryInfo.info

        updateTheme()
    }
}
