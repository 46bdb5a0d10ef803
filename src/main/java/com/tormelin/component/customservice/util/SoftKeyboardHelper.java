/*
 * Detects the soft keyboard being shown or hidden by comparing the window's visible height across
 * global layout passes of an activity's decor view. The constructor registers the helper with the
 * activity lifecycle. ON_START attaches the layout listener and ON_STOP detaches it, so heights
 * are sampled only while the activity is started. A change of more than 200 pixels from the
 * recorded height notifies the listener and updates keyboardShown.
 */
package com.tormelin.component.customservice.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * 软键盘显示隐藏监听
 */
public class SoftKeyboardHelper implements LifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {

    public boolean keyboardShown = false;                       //软键盘是否显示
    public int previousHeight;                                  //屏幕可见高度
    public final View decorView;                                //Activity的顶级布局
    public final FragmentActivity activity;
    public final KeyboardListener listener;

    /**
     * 构造方法
     *
     * @param activity 该监听所在的Activity
     */
    public SoftKeyboardHelper(FragmentActivity activity, KeyboardListener listener) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        this.listener = listener;
        activity.getLifecycle().addObserver(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {

    }

    @Override
    public final void onGlobalLayout() {
        //获取当前窗口可视区域大小
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        //计算可视区域高度
        int visibleHeight = r.height();
        // The first sample only sets the baseline, because there is no earlier height to compare
        // it with.
        if (previousHeight == 0) {
            previousHeight = visibleHeight;
            return;
        }
        if (previousHeight == visibleHeight) {  //前后高度相等的情况下直接跳过
            return;
        }
        // Example: a baseline of 1920 and a visible height of 1100 give 820, which is over 200, so
        // the keyboard counts as shown. A change of 200 or less keeps the old baseline, so later
        // heights are still measured against it.
        if (previousHeight - visibleHeight > 200) {  //可视区域高度变小超过200时，可判断为软键盘显示了
            if (listener != null) {
                keyboardShown = true;
                listener.onKeyboardChanged(true);  //通知软键盘显示状态
            }
            // The baseline moves even when listener is null, but keyboardShown is then left
            // unchanged.
            previousHeight = visibleHeight;  //重新赋值
            return;
        }
        if (visibleHeight - previousHeight > 200) {  //可视区域高度变大超过200时，可判断为软键盘隐藏了
            if (listener != null) {
                keyboardShown = false;
                listener.onKeyboardChanged(false);  //通知软键盘显示状态
            }
            previousHeight = visibleHeight;  //重新赋值
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        ViewTreeObserver mViewTreeObserver = decorView.getViewTreeObserver();
        //添加布局改变监听
        if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
            mViewTreeObserver.addOnGlobalLayoutListener(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        activity.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        ViewTreeObserver mViewTreeObserver = decorView.getViewTreeObserver();
        // Any exception from removal, such as one from an observer that is no longer alive, is
        // swallowed so that onStop never throws.
        try {
            mViewTreeObserver.removeOnGlobalLayoutListener(this);
        } catch (Exception e) {
        }
    }
}
