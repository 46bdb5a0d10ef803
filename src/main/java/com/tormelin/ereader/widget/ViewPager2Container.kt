/*
 * Lets a ViewPager2 that sits inside another scrolling parent share drags with it. The container
 * never intercepts touches itself; it only sets the ancestors' disallow-intercept flag as a drag
 * develops. ACTION_DOWN records the start point, and each ACTION_MOVE passes the current point to
 * the horizontal or vertical handler, chosen by the pager's orientation. ACTION_UP and
 * ACTION_CANCEL then clear the flag.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL
import kotlin.math.abs

/**
 * 用于解决ViewPager2滑动冲突
 */
class ViewPager2Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var viewPager2: ViewPager2? = null
    private var mDownX = 0
    private var mDownY = 0
    // 是否允许ViewParent父视图拦截事件
    private var allowParentIntercept = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 遍历查询ViewPager2
        for (i in 0 until childCount) {
            // Only direct children are searched and the first ViewPager2 wins;
            // onInterceptTouchEvent relies on it having been set here.
            if (getChildAt(i) is ViewPager2) {
                viewPager2 = getChildAt(i) as ViewPager2
                break
            }
        }
        // 直接子View中必须包含ViewPager2
        if (viewPager2 == null) {
            throw IllegalStateException("The root child of ViewPager2Container must contains a ViewPager2")
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 不允许事件分发到ViewPager2，原封不动的将事件分发下去
        if (!viewPager2!!.isUserInputEnabled) {
            return super.onInterceptTouchEvent(ev)
        }
        // A null adapter does not return early here, but both handlers then do nothing.
        if (viewPager2!!.adapter != null && viewPager2!!.adapter!!.itemCount <= 1) {
            // 只有一项，也不做处理，原封不动的将事件分发下去
            return super.onInterceptTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x.toInt()
                mDownY = ev.y.toInt()
                // allowParentIntercept keeps its initial true, so each gesture starts with the
                // parent free to intercept.
                parent.requestDisallowInterceptTouchEvent(!allowParentIntercept)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()
                val disX = abs(moveX - mDownX)
                val disY = abs(moveY - mDownY)
                if (viewPager2!!.orientation == ORIENTATION_VERTICAL) { // 垂直方向
                    handleVerticalScroll(moveY, disX, disY)
                } else if (viewPager2!!.orientation == ORIENTATION_HORIZONTAL) { // 水平方向
                    handleHorizontalScroll(moveX, disX, disY)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The default result is returned on every path, so the container itself never takes the
        // gesture.
        return super.onInterceptTouchEvent(ev)
    }

    // 水平方向处理
    private fun handleHorizontalScroll(x: Int, disX: Int, disY: Int) {
        if (viewPager2 != null && viewPager2!!.adapter != null) {
            // When disX equals disY neither branch runs, and the flag keeps its previous value.
            if (disX > disY) {
                val currentItem = viewPager2!!.currentItem
                val count = viewPager2!!.adapter!!.itemCount
                val isRtl = viewPager2?.layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL
                // In RTL layouts the previous page lies to the left, so the sign test is flipped.
                var dragToPrevious = x - mDownX > 0
                if(isRtl){
                    dragToPrevious = x - mDownX < 0
                }
                // On item 0 of 3 in LTR, a rightward drag makes dragToPrevious and firstItem both
                // true, so the flag becomes false and the outer parent may scroll; the same drag
                // on item 1 keeps the parent out.
                val firstItem = currentItem == 0
                val lastItem = currentItem == count - 1
                // 第一项往前拖或最后一项往后拖时，交给父视图处理
                parent.requestDisallowInterceptTouchEvent(
                     !(firstItem && dragToPrevious || lastItem && !dragToPrevious)
                )
            } else if (disY > disX) { // 手指在垂直方向滑动，不对事件进行拦截
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    // 垂直方向处理
    private fun handleVerticalScroll(y: Int, disX: Int, disY: Int) {
        if (viewPager2 != null && viewPager2!!.adapter != null) {
            val currentItem = viewPager2!!.currentItem
            val count = viewPager2!!.adapter!!.itemCount
            if (disY > disX) {
                if (currentItem == 0 && y - mDownY > 0) { // 第一项且手指向下滑动
                    parent.requestDisallowInterceptTouchEvent(false)
                } else { // 其它的情况：包括第一项但手指向上滑动和中间项时的滑动
                    // On the last item an upward drag (y - mDownY < 0) gives false and frees the
                    // parent. Any vertical drag on a middle item keeps it blocked, and so does a
                    // downward drag on the last item.
                    parent.requestDisallowInterceptTouchEvent(
                        currentItem != count - 1 || y - mDownY >= 0
                    )
                }
            } else if (disX > disY) { // 手指在水平方向滑动，不对事件进行拦截
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
    }
}
