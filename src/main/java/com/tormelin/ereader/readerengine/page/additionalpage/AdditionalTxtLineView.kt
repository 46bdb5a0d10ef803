/*
 * A FrameLayout base for views drawn inside page text: they receive touches in page coordinates
 * and shift their hit tests by offsetX and offsetY. dispatchTouch hands each event to onTouchAt
 * first. It then tracks a press from DOWN through MOVE to UP and clicks the pressed clickable
 * view, with mTouch, mTouchedView and mFirstPoint carrying that state between calls. Subclasses
 * supply getClickableView, initView (run after inflation) and the page show, hide and update
 * hooks. handleNdAction posts an action to a LiveEventBus channel.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.tormelin.ereader.model.LocalReadPagePayHintNdAction
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.abs

/**
 * 插入到正文中的自定义行 View
 */
abstract class AdditionalTxtLineView @JvmOverloads constructor(context: Context) :
    FrameLayout(context) {

    /**
     * 用作 tag
     */
    val viewTag: String
        get() = this.hashCode().toString()

    /**
     * Y 轴方向偏移
     */
    var offsetY: Float = 0f

    /**
     * X 轴方向偏移
     */
    var offsetX: Float = 0f

    fun updateOffset(offsetX: Float, offsetY: Float): Boolean {
        // Compared before assigning, so the result reports whether either offset differed; e.g.
        // moving from (0,0) to (0,12) returns true, and repeating (0,12) returns false.
        val changed = this.offsetX != offsetX || this.offsetY != offsetY
        this.offsetX = offsetX
        this.offsetY = offsetY

        return changed
    }

    /**
     * 触摸点击进行中的 view
     */
    var mTouchedView: View? = null

    /**
     * True while a press that began on a clickable view has not moved past the slop; it is also
     * what dispatchTouch returns for DOWN and MOVE.
     */
    var mTouch = false

    var mFirstPoint: PointF = PointF()

    var mLastPoint: PointF = PointF()

    /**
     * 点击事件监听
     * @return 是否断开类似点击处理逻辑
     */
    open fun onTouchAt(x: Float, y: Float, event: MotionEvent): Boolean {
        return false
    }

    /**
     * Passes the touch to onTouchAt first, then hit-tests the clickable views shifted by the
     * offsets; the view pressed on DOWN is clicked on UP unless the finger moved past the slop.
     */
    fun dispatchTouch(x: Float, y: Float, event: MotionEvent): Boolean {
        if (onTouchAt(x, y, event)) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouch = false
                mTouchedView = null
                mFirstPoint = PointF(x, y)
                // The first clickable view whose area contains the point wins, so list order
                // decides overlaps.
                for (view in getClickableView()) {
                    val rect = Rect()
                    view.getGlobalVisibleRect(rect)
                    val left = rect.left + offsetX
                    val top = rect.top + offsetY
                    // Uses the view's global visible left and top shifted by the offsets, plus its
                    // full width and height; the left and top edges are inclusive and the right
                    // and bottom edges exclusive.
                    if (x >= left && x < left + view.width && y >= top && y < top + view.height) {
                        mTouchedView = view
                        mTouch = true
                        break
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                mLastPoint = PointF(x, y)
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                // Movement beyond the system touch slop on either axis cancels the press, so a
                // drag across a button never clicks it; e.g. with a slop of 8, a 10-pixel
                // horizontal move clears mTouch.
                if (abs(x - mFirstPoint.x) > slop || abs(y - mFirstPoint.y) > slop) {
                    mTouch = false
                    mTouchedView = null
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val result = mTouch
                // CANCEL still returns the press state but never clicks, and both cases reset the
                // state for the next DOWN.
                if (mTouch && event.action == MotionEvent.ACTION_UP) {
                    mTouchedView?.performClick()
                }
                mTouch = false
                mTouchedView = null
                return result
            }
        }
        return mTouch
    }

    fun handleNdAction(
        ndAction: String,
        rechargeTarget: Int = -1,
        pageSource: String = ""
    ) {
        // Posts under the key readPagePayHintHandleNdAction, passing the defaults of -1 and an
        // empty pageSource unchanged.
        LiveEventBus.get<LocalReadPagePayHintNdAction>("readPagePayHintHandleNdAction").post(
            LocalReadPagePayHintNdAction(
                ndAction = ndAction,
                rechargeTarget = rechargeTarget,
                pageSource = pageSource
            )
        )
    }

    /**
     * 获取当前可点击的 View 列表
     */
    abstract fun getClickableView(): ArrayList<View>

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // initView runs only once inflation has finished, so subclasses can reach their inflated
        // child views there.
        initView()
    }

    abstract fun initView()

    open fun onReset() {

    }

    /**
     * check & update
     *
     */
    abstract fun updateView()

    /**
     * 存在于可视页面中时触发
     */
    abstract fun onPageShow()

    /**
     * 不再存在于可视页面时触发
     */
    abstract fun onPageHide()
}
