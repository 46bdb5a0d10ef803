package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.tormelin.ereader.model.LocalReadPagePayHintNdAction
import com.jeremyliao.liveeventbus.LiveEventBus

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

    /**
     * Both offsets are always stored; the result only reports whether either one differed from the
     * previous value, so callers can skip relayout when it is false.
     */
    fun updateOffset(offsetX: Float, offsetY: Float): Boolean {
        val changed = this.offsetX != offsetX || this.offsetY != offsetY
        this.offsetX = offsetX
        this.offsetY = offsetY

        return changed
    }

    /**
     * 触摸点击进行中的 view
     */
    var mTouchedView: View? = null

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
     * Posts the action on the "readPagePayHintHandleNdAction" bus channel; -1 and an empty
     * pageSource are passed through as the defaults.
     */
    fun handleNdAction(
        ndAction: String,
        rechargeTarget: Int = -1,
        pageSource: String = ""
    ) {
        LiveEventBus.get("readPagePayHintHandleNdAction").post(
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

    /**
     * initView runs only when the view is inflated from XML, so it is not called if the view is
     * built in code.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()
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
