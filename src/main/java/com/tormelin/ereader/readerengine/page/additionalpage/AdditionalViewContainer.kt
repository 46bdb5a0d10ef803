/*
 * Keeps an absolute-position layer of inserted line views in step with a target list, wrapping
 * each view in an AdditionalViewDecoration placed at its offsetX and offsetY. updateViews matches
 * children to targets by viewTag, removes children with no match and adds a decoration for each
 * new target. updateChildOffsets later moves existing decorations when offsets change. Every
 * removal path empties the decoration first, detaching the wrapped view, because addView throws
 * for a view that already has a parent. Each decoration paints the reader background behind its
 * wrapped view: the shared bitmap in container coordinates, or else the current style's colour.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tormelin.ereader.core.widget.AbsoluteLayout
import com.tormelin.ereader.readerengine.ReadBookControl

class AdditionalViewContainer @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
    AbsoluteLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        init()
    }

    /**
     * Copies each wrapped view's offsets, truncated to Int, into its decoration's layout params;
     * assigning layoutParams again requests a layout so the move takes effect, e.g. offsetY 340.6
     * becomes y 340.
     */
    fun updateChildOffsets() {
        for (index in 0 until childCount) {
            val childView = getChildAt(index)

            if (childView is AdditionalViewDecoration) {
                if (childView.childCount > 0) {
                    val childContentView = childView.getChildAt(0)

                    val layoutParams = childView.layoutParams

                    if (layoutParams is LayoutParams && childContentView is AdditionalTxtLineView) {

                        layoutParams.x = (childContentView.offsetX).toInt()
                        layoutParams.y = (childContentView.offsetY).toInt()

                        childView.layoutParams = layoutParams
                    }
                }
            }
        }
    }

    /**
     * Invalidates each decoration so its onDraw repaints the background.
     */
    fun invalidateChildren() {
        for (index in 0 until childCount) {
            val childView = getChildAt(index)

            childView.invalidate()
        }
    }

    fun updateViews(targetViewList: ArrayList<AdditionalTxtLineView>) {

        // An empty target list clears everything through the overridden removeAllViews, which also
        // empties each decoration.
        if (targetViewList.size == 0) {
            if (childCount > 0) {
                removeAllViews()
            }

            return
        }

        val needRemoveViewList = ArrayList<View>()
        val needAddViewList = ArrayList<AdditionalTxtLineView>()

        // childCount is read once, before anything is removed or added, so both scans see the same
        // children.
        val count = childCount

        // First pass: a target whose viewTag matches no decoration's targetViewTag goes into
        // needAddViewList; return@loop leaves the run block early and skips the add.
        targetViewList.forEach { targetView ->

            run loop@{
                for (index in 0 until count) {
                    val childView = getChildAt(index)
                    if (childView is AdditionalViewDecoration) {
                        if (childView.targetViewTag == targetView.viewTag) {
                            // 已经存在
                            return@loop
                        }
                    }
                }

                // 不存在，需要添加
                needAddViewList.add(targetView)
            }
        }

        // Second pass: a decoration whose tag matches no target, or any child that is not a
        // decoration, goes into needRemoveViewList. E.g. children tagged A and B with targets B
        // and C remove A, add C and leave B in place.
        for (index in 0 until count) {
            val childView = getChildAt(index)
            if (childView is AdditionalViewDecoration) {
                run loop@{
                    targetViewList.forEach { targetView ->
                        if (childView.targetViewTag == targetView.viewTag) {
                            // 已经存在
                            return@loop
                        }
                    }

                    // 需要删除
                    needRemoveViewList.add(childView)
                }
            } else {
                // 异常的不可能类型，需要移除
                needRemoveViewList.add(childView)
            }
        }

        // Removal waits until both scans finish, because removing inside the index loops would
        // shift later children; removals run before additions.
        needRemoveViewList.forEach { removeView(it) }

        needAddViewList.forEach { addTargetView(it) }
    }

    fun init() {
    }

    fun addTargetView(targetView: AdditionalTxtLineView) {

        // Full width, height from content, placed at the offsets truncated to Int.
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            (targetView.offsetX).toInt(),
            targetView.offsetY.toInt()
        )

        val decorationView = AdditionalViewDecoration(context, targetView)

        addView(decorationView, layoutParams)
    }

    override fun removeAllViews() {
        val count = childCount

        for (index in 0 until count) {
            val childView = getChildAt(index)
            if (childView is AdditionalViewDecoration) {
                // Emptying the decoration and clearing its tag releases the wrapped view for reuse
                // before the base call drops the decorations themselves.
                childView.removeAllViews()
                childView.targetViewTag = ""
            }
        }

        super.removeAllViews()
    }

    override fun removeAllViewsInLayout() {
        val count = childCount

        for (index in 0 until count) {
            val childView = getChildAt(index)
            if (childView is AdditionalViewDecoration) {
                childView.removeAllViews()
                childView.targetViewTag = ""
            }
        }

        super.removeAllViewsInLayout()
    }

    /**
     * Single removals also empty the decoration to release its wrapped view, but they leave its
     * tag as it is.
     */
    override fun removeView(view: View?) {
        if (view is AdditionalViewDecoration) {
            view.removeAllViews()
        }

        super.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        val childView = getChildAt(index)

        if (childView is AdditionalViewDecoration) {
            childView.removeAllViews()
        }

        super.removeViewAt(index)
    }

    override fun removeViewInLayout(view: View?) {
        if (view is AdditionalViewDecoration) {
            view.removeAllViews()
        }

        super.removeViewInLayout(view)
    }

    override fun removeViews(start: Int, count: Int) {
        // getChildAt returns null past the last child, which fails the type check; any exception
        // from this pre-pass is swallowed so the base removal still runs.
        try {
            for (index in start until start + count) {

                val childView = getChildAt(index)

                if (childView is AdditionalViewDecoration) {
                    childView.removeAllViews()
                }
            }
        } catch (e: java.lang.Exception) {
        }

        super.removeViews(start, count)
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        try {
            for (index in start until start + count) {

                val childView = getChildAt(index)

                if (childView is AdditionalViewDecoration) {
                    childView.removeAllViews()
                }
            }
        } catch (e: java.lang.Exception) {
        }

        super.removeViewsInLayout(start, count)
    }

    /**
     * 装饰层，用来标识当前是用来填充插入内容背景色和内容区 View 的
     */
    class AdditionalViewDecoration(context: Context, targetView: AdditionalTxtLineView) :
        FrameLayout(context) {

        /**
         * Copy of the wrapped view's viewTag, used by updateViews for matching; bulk removals
         * clear it to an empty string.
         */
        var targetViewTag: String

        /**
         * ReadBookControl is fetched on first access, which happens in onDraw, and then reused by
         * this decoration.
         */
        private val readBookControlLazy:Lazy<ReadBookControl> = lazy {
            obtainReadBookControl()
        }

        private val mReadBookControl: ReadBookControl
            get() = readBookControlLazy.value

        companion object{
            fun obtainReadBookControl():ReadBookControl{
                return ReadBookControl.getInstance()
            }
        }

        /**
         * Looked up on each bitmap draw until the parent is found to be an
         * AdditionalViewContainer; while it stays null, the colour is drawn instead.
         */
        private var parentContainer: AdditionalViewContainer? = null

        init {
            // ViewGroups skip onDraw by default; this enables it so the background gets painted.
            setWillNotDraw(false)

            addView(targetView)

            targetViewTag = targetView.viewTag
        }

        public override fun onDraw(canvas: Canvas) {

            // The bitmap is drawn only when a bitmap background is set, the bitmap exists and is
            // not recycled, and the parent container is known; every other case fills with the
            // current style's bgColor.
            if (mReadBookControl.hasBitmapBackground()) {
                mReadBookControl.backgroundBitmap?.let { cachedBitmap ->
                    if (!cachedBitmap.isRecycled) {

                        if (parentContainer == null) {
                            parentContainer = parent as? AdditionalViewContainer
                        }

                        val container = parentContainer

                        if (container != null) {

                            val width = container.width
                            val height = container.height

                            // restoreToCount later drops this layer together with the translation,
                            // so super.onDraw and the child draw with the canvas unshifted.
                            val layerCount = canvas.saveLayer(
                                0F,
                                0F,
                                width.toFloat(),
                                height.toFloat(),
                                null
                            )

                            // TXT 背景移到容器坐标系上
                            canvas.translate(0f, -top.toFloat())
                            // Stretches the whole bitmap over the container's width and height;
                            // with the canvas shifted up by this decoration's top, only the slice
                            // behind it lands in view, e.g. a top of 600 shows container rows from
                            // 600 down.
                            canvas.drawBitmap(
                                cachedBitmap, null,
                                Rect(0, 0, width, height),
                                null
                            )
                            canvas.restoreToCount(layerCount)
                        } else {

                            canvas.drawColor(mReadBookControl.currentColorStyle.bgColor)
                        }
                    } else {
                        canvas.drawColor(mReadBookControl.currentColorStyle.bgColor)
                    }
                } ?: kotlin.run {
                    canvas.drawColor(mReadBookControl.currentColorStyle.bgColor)
                }
            } else {
                canvas.drawColor(mReadBookControl.currentColorStyle.bgColor)
            }

            // The background is painted first, so the wrapped child view draws on top of it.
            super.onDraw(canvas)
        }
    }
}
