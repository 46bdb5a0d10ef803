/*
 * A ViewPager whose swipe paging can be switched off and whose programmatic page changes use a
 * configurable smooth-scroll flag. With paging disabled, both touch handlers return false, so the
 * pager neither intercepts nor consumes touches and children or parents get them.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollableViewPager(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {
    // true-开启手势分页 false-关闭手势分页
    private var gesturePagingEnable: Boolean = true

    // true-平滑过渡 false-无平滑过渡
    private var smoothScroll: Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return try {
            if (gesturePagingEnable) {
                return super.onInterceptTouchEvent(event)
            }
            false
        } catch (ex: Exception) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return try {
            if (gesturePagingEnable) {
                return super.onTouchEvent(event)
            }
            false
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * The one-argument form is redirected so callers get the smoothScroll setting instead of the
     * default.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, smoothScroll)
    }

    fun setIsGesturePagingEnable(enable: Boolean) {
        gesturePagingEnable = enable
    }

    fun setIsSmoothScroll(smoothScroll: Boolean) {
        this.smoothScroll = smoothScroll
    }
}
