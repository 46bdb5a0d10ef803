/*
 * Asks the bridge listener to show or hide the native title bar and returns its Boolean result.
 */
package com.tormelin.component.webviewcache

/**
 *  描述：根据指定的可见性参数，显示或隐藏本地标题栏。
 */
class NativeTitleBarVisibleCoroutine(
    private val listener: CDWebViewJsBridgeListener, private val visible: Boolean
) {

    operator fun invoke(): Boolean {
        return listener.nativeTitleBarVisible(visible)
    }
}
