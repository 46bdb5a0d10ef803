/*
 * Lets the host intercept taps on links inside chat message text.
 */
package com.tormelin.component.customservice.util

import android.view.View

/** 消息中链接的点击；返回 true 表示已处理 */
fun interface CustomLinkListener {
    fun onLinkClick(view: View, link: String): Boolean
}
