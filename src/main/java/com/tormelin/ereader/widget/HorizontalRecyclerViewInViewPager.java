/*
 * A horizontal RecyclerView that stops an enclosing ViewPager2 from paging while a horizontal drag
 * is in progress. On every dispatched touch event, it finds the nearest ViewPager2 ancestor if one
 * is not already known. It switches the pager's user input off at touch-down and back to its
 * earlier setting once the drag turns mostly vertical or the gesture ends. The shared fields carry
 * the pager, its earlier input setting and the touch-down point from one event to the next.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * 嵌套在 ViewPager2 中的横向 RecyclerView，处理两者左右滑动事件冲突
 */
public class HorizontalRecyclerViewInViewPager extends RecyclerView {

    /**
     * Found lazily on the first touch, since the view may not be attached yet when constructed.
     */
    public ViewPager2 viewPager;
    /**
     * The pager's setting captured at touch-down; every restore writes this value back.
     */
    public boolean wasUserInputEnabled;
    public float startX;
    public float startY;


    public HorizontalRecyclerViewInViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void findViewPager() {
        // 找到父级的viewpager2
        ViewParent p = getParent();
        // Walks up the whole parent chain and keeps the nearest ViewPager2.
        while (p != null) {
            if (p instanceof ViewPager2) {
                viewPager = (ViewPager2) p;
                return;
            }
            p = p.getParent();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (viewPager == null) {
            findViewPager();
        }
        if (viewPager == null) {
            // With no ViewPager2 ancestor, touches are handled normally and the search repeats on
            // the next event.
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                //当按下的时候设置不能左右滑动
                wasUserInputEnabled = viewPager.isUserInputEnabled();
                viewPager.setUserInputEnabled(false);
                break;

            case MotionEvent.ACTION_MOVE:
                float endX = ev.getX();
                float endY = ev.getY();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // Down at (100,100) and move to (110,130) gives dx 10 and dy 30, so the pager gets
                // its input back. Later moves keep comparing against the same start point.
                if (distanceY > distanceX) {
                    //恢复原始状态
                    viewPager.setUserInputEnabled(wasUserInputEnabled);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Resetting the start point keeps stale coordinates out of the next gesture, which
                // sets them again at touch-down.
                startX = 0f;
                startY = 0f;
                //再次设置为原始状态
                viewPager.setUserInputEnabled(wasUserInputEnabled);
                break;
            case MotionEvent.ACTION_UP:
                startX = 0f;
                startY = 0f;
                //再次设置为原始状态
                viewPager.setUserInputEnabled(wasUserInputEnabled);
                break;
        }


        return super.dispatchTouchEvent(ev);
    }
}
