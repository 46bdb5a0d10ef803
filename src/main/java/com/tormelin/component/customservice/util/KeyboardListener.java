/*
 * Callback reporting that the soft keyboard became visible or hidden.
 */
package com.tormelin.component.customservice.util;

/**
 * 软键盘显示或隐藏
 */
public interface KeyboardListener {
    void onKeyboardChanged(boolean visible);
}
